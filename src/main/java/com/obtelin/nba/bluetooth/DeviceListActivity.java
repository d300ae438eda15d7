package com.obtelin.nba.bluetooth;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired devices and those that discovery finds, each as its name over its address.
 * Tapping one asks BluetoothMatch to connect to it; BluetoothMatch finishes this activity once
 * connected.
 */
public class DeviceListActivity extends ListActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private static ProgressDialog sProgressDialog = null;

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(mDevices);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            addDevice(device);
        }
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBtAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        String entry = device.getName() + "\n" + device.getAddress();
        if (mDevices.getPosition(entry) < 0) mDevices.add(entry);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        mBtAdapter.cancelDiscovery();
        String entry = mDevices.getItem(position);
        String address = entry.substring(entry.lastIndexOf('\n') + 1);

        sProgressDialog = ProgressDialog.show(this, null, "Connecting...");
        BluetoothMatch.instance().connectDevice(new Intent().putExtra(EXTRA_DEVICE_ADDRESS, address), true);
    }

    @Override
    protected void onDestroy() {
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
        closeProgessDialog();
        super.onDestroy();
    }

    /**
     * Dismisses the connecting dialog so the player can choose again.
     */
    public static void closeProgessDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }
}
