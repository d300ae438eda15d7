/*
 * Checks BluetoothMatch's match setup and data link against Robolectric's Bluetooth shadows, with
 * the native callbacks recorded by the NativeLibrary shadows. Before each test the default adapter
 * is on, discoverable and paired with one device named Peer. start asks to enable the adapter and
 * then to make it discoverable, through activity requests that the tests answer with
 * receiveResult. It then leaves a BluetoothService listening and requests DeviceListActivity.
 * Tapping a listed device connects the service, and bytes then travel over the shadow socket until
 * the peer's stream closes; connection work runs on other threads, so tests poll with waitFor.
 */
package com.obtelin.nba.bluetooth;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;

import com.gartarel.nba2klive.GameHarness;
import com.gartarel.nba2klive.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.NativeLibrary;

public class BluetoothMatchTest extends GameHarness {
	private BluetoothAdapter adapter;
	private BluetoothDevice peer;

	@Before
	public void pairedAdapterOnAndDiscoverable() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		peer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(peer).setName("Peer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
	}

	/**
	 * Runs pending work, then takes the next activity request made for a result, which the test
	 * can answer with receiveResult.
	 */
	private IntentForResult nextRequest() {
		idle();
		return shadowOf(app).getNextStartedActivityForResult();
	}

	/**
	 * Robolectric only records the requested DeviceListActivity, so the test builds one itself;
	 * position 0 is the single paired device, Peer.
	 */
	private DeviceListActivity startAndTapThePeer() {
		BluetoothMatch.instance().start();
		idle();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.getListView().performItemClick(null, 0, 0);
		return list;
	}

	@Test
	public void withoutAdapterStartToastsAndFinishes() {
		// With Bluetooth unsupported, getDefaultAdapter gives null, so start fails before making
		// any request.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertFalse(BluetoothMatch.instance().start());
		idle();
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		// The list holds exactly this call, so nothing else reached the native side.
		assertEquals(asList("BluetoothMatch.finishDeviceListActivity"), NativeLibrary.CALLS);
	}

	@Test
	public void adapterOffIsEnabledThenMadeDiscoverableThenListens() {
		adapter.setName("Court");
		shadowOf(adapter).setEnabled(false);
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		assertTrue(BluetoothMatch.instance().start());
		// The adapter's name reaches the native side at once, before either request is answered.
		assertEquals(asList("BluetoothMatch.setSelfDeviceName Court"), NativeLibrary.CALLS);

		IntentForResult enable = nextRequest();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		shadowOf(app).receiveResult(enable.intent, Activity.RESULT_OK, null);
		IntentForResult discoverable = nextRequest();
		assertEquals(300, discoverable.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// A discoverable request reports success with the granted duration as its result code,
		// here the 300 seconds that were asked for.
		shadowOf(app).receiveResult(discoverable.intent, 300, null);

		// Only after both answers does start request the device list and leave the service
		// listening.
		assertEquals(DeviceListActivity.class.getName(), nextRequest().intent.getComponent().getClassName());
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());
	}

	@Test
	public void refusedEnableToastsAndFinishes() {
		shadowOf(adapter).setEnabled(false);
		BluetoothMatch.instance().start();
		shadowOf(app).receiveResult(nextRequest().intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(app.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(NativeLibrary.CALLS.contains("BluetoothMatch.finishDeviceListActivity"));
		// The refusal leaves the state at -1, not STATE_LISTEN.
		assertEquals(-1, BluetoothMatch.instance().getServiceState());
	}

	@Test
	public void adapterReadyListensAndListsDevices() {
		BluetoothMatch.instance().start();
		assertEquals(DeviceListActivity.class.getName(), nextRequest().intent.getComponent().getClassName());
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());
	}

	@Test
	public void startingAgainStopsTheServiceOfTheFirstStart() throws Exception {
		BluetoothMatch.instance().start();
		// The field is private, so reflection is used to keep the first service; the second start
		// replaces it, and the test checks that the first one stopped.
		Field service = BluetoothMatch.class.getDeclaredField("mBluetoothService");
		service.setAccessible(true);
		BluetoothService first = (BluetoothService) service.get(BluetoothMatch.instance());
		BluetoothMatch.instance().start();
		assertEquals(BluetoothService.STATE_NONE, first.getState());
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());
	}

	@Test
	public void tappedDeviceConnects() throws Exception {
		DeviceListActivity list = startAndTapThePeer();
		waitFor(() -> NativeLibrary.CALLS.contains("BluetoothMatch.onBluetoothConnected"));
		assertEquals("connected", ShadowToast.getTextOfLatestToast());
		assertTrue(NativeLibrary.CALLS.contains("BluetoothMatch.setConnectedDeviceName Peer"));
		assertEquals(BluetoothService.STATE_CONNECTED, BluetoothMatch.instance().getServiceState());

		// Discovery adds what it finds, once each
		BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		// The list starts with the bonded Peer, and the other device is added once; Peer and the
		// repeat of the other device are skipped, which gives 2.
		for (BluetoothDevice found : new BluetoothDevice[] { other, peer, other })
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		idle();
		assertEquals(2, list.getListAdapter().getCount());
	}

	@Test
	public void failedConnectLetsThePlayerChooseAgainAndEmptyAddressDoesNothing() throws Exception {
		// The peer refuses: its socket is closed
		peer.createRfcommSocketToServiceRecord(null).close();
		startAndTapThePeer();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		// After the failure the service goes back to listening, so another device can be chosen.
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());

		NativeLibrary.CALLS.clear();
		// An empty address is ignored: the state stays the same and no native call is made.
		BluetoothMatch.instance().connectDevice(new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ""), true);
		idle();
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());
		assertTrue(NativeLibrary.CALLS.isEmpty());
	}

	@Test
	public void connectionCarriesBytesUntilThePeerLeaves() throws Exception {
		// Taken before the connection, this is the socket the service connects with, so its sink
		// holds what sendData writes.
		ShadowBluetoothSocket socket = shadowOf(peer.createRfcommSocketToServiceRecord(null));
		startAndTapThePeer();
		waitFor(() -> BluetoothMatch.instance().getServiceState() == BluetoothService.STATE_CONNECTED);
		BluetoothMatch.instance().sendData(new byte[] { 1, 2, 3 });
		byte[] sent = new byte[3];
		// readFully blocks until all 3 bytes have arrived.
		new DataInputStream(socket.getOutputStreamSink()).readFully(sent);
		assertArrayEquals(new byte[] { 1, 2, 3 }, sent);

		// Ending the peer's stream makes the service's read fail, so the service reports the loss
		// and goes back to listening.
		socket.getInputStreamFeeder().close();
		waitFor(() -> NativeLibrary.CALLS.contains("BluetoothMatch.onBluetoothConnectLost"));
		assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
		assertEquals(BluetoothService.STATE_LISTEN, BluetoothMatch.instance().getServiceState());
		BluetoothMatch.instance().stop();
		assertEquals(BluetoothService.STATE_NONE, BluetoothMatch.instance().getServiceState());
	}

	@Test
	public void peerConnectingInIsConnectedAndItsBytesAreRead() throws Exception {
		final List<Message> messages = new ArrayList<Message>();
		// The service is built here with its own handler, which copies each message with
		// Message.obtain because the looper recycles a message after dispatch.
		BluetoothService service = new BluetoothService(app, new BluetoothMatch.BluetoothHandler() {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
				super.handleMessage(msg);
			}
		});
		service.start();
		ShadowBluetoothSocket socket = shadowOf(
				shadowOf(((BluetoothService.AcceptThread) service.mThread).mServerSocket).deviceConnected(peer));
		waitFor(() -> NativeLibrary.CALLS.contains("BluetoothMatch.onBluetoothConnected"));
		assertTrue(NativeLibrary.CALLS.contains("BluetoothMatch.setConnectedDeviceName Peer"));

		socket.getInputStreamFeeder().write(new byte[] { 7, 8 });
		waitFor(() -> messages.get(messages.size() - 1).what == BluetoothMatch.MESSAGE_READ);
		Message read = messages.get(messages.size() - 1);
		// arg1 counts the bytes read, 2 here, and obj carries them.
		assertEquals(2, read.arg1);
		assertArrayEquals(new byte[] { 7, 8 }, (byte[]) read.obj);
		service.stop();
	}
}
