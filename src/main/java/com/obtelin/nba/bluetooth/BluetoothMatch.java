/*
 * Runs the Bluetooth setup for a match through a lazily created shared instance. start looks up
 * the default adapter, asks the user to turn Bluetooth on and then to make the device
 * discoverable, and only then creates a BluetoothService and opens DeviceListActivity to pick a
 * peer. The results of those system dialogs come back through onBluetoothActivityResult, which the
 * host activity must forward, and it continues the same sequence. initContext must run before
 * start, because every UI step goes through the stored Activity. BluetoothHandler turns service
 * messages into toasts and into calls to the native methods.
 */
package com.obtelin.nba.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.gartarel.nba2klive.GlobalApplication;
import com.gartarel.nba2klive.R;

public class BluetoothMatch {
    static {
        // The native methods declared below are bound from this library, so it is loaded when the
        // class is first initialized.
        System.loadLibrary("NBA_OPT");
    }

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * BluetoothHandler switches on these codes; it has no case for MESSAGE_READ or MESSAGE_WRITE,
     * so those messages do nothing there.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECT_LOST = 6;
    public static final int MESSAGE_CONNECT_FAILED = 7;
    
    
	//  Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    
    /**
     * Request codes for startActivityForResult; onBluetoothActivityResult dispatches on them, and
     * REQUEST_CONNECT_DEVICE_SECURE also identifies the device list activity to finish.
     */
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    public static final int REQUEST_ENABLE_DISCOVERBALE = 3;
    public static final int REQUEST_ENABLE_BT = 4;
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the services
    private BluetoothService mBluetoothService = null;
    
    private Activity mContext = null;
    private BluetoothHandler mHandler = null;
    /**
     * Shared instance that the static BluetoothHandler reaches through instance().
     */
    private static BluetoothMatch mInstance = null; 
    
    public static BluetoothMatch instance() {
    	if(mInstance == null) {
    		mInstance = new BluetoothMatch();
    	}
    	return mInstance;
    }
    
    /**
     * Must be called before start, because every BluetoothService created later receives mHandler.
     */
    public void initContext(Activity context) {
    	mContext = context;
    	mHandler = ((GlobalApplication) mContext).mBluetoothHandler;
    }
    
    /**
     * Returns false only when the device has no Bluetooth adapter; it returns true even when the
     * service start waits for a dialog result.
     */
    public boolean start() {
        // Look up the adapter once and report its name to native code
        if (mBluetoothAdapter == null) {
        	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        	if (mBluetoothAdapter != null) {
	    		setSelfDeviceName(mBluetoothAdapter.getName());
	    	}
        }
        
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
        	showToast("Bluetooth is not available", Toast.LENGTH_LONG);
            // finish activity
            finishDeviceListActivity();
            return false;
        }
        
        // If BT is off or not discoverable, the service is started from onBluetoothActivityResult
        if(requestEnableBluetooth() || requestDiscoverable()) {
        	return true;
        } else {
        	startBluetoothService();
        	scanDevices();
        }
    	
    	return true;
    }

    /**
     * Does nothing while no service has been created.
     */
    public void stop() {
        if (mBluetoothService != null) mBluetoothService.stop();
    }
    
    private void startBluetoothService() {
    	// Stop the service of an earlier start, so that only one listens or connects
    	stop();
    	// Initialize the BluetoothService to perform bluetooth connections
        mBluetoothService = new BluetoothService(mContext, mHandler);
        mBluetoothService.start();
    }
    
    /**
     * A true result means a dialog was posted and the caller must wait for the REQUEST_ENABLE_BT
     * result before starting the service; the launch runs later on the UI thread.
     */
    public boolean requestEnableBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
        	mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		            mContext.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				}
        	});
        	return true;
        }
        return false;
    }
    
    public boolean requestDiscoverable() {
    	// Only SCAN_MODE_CONNECTABLE_DISCOVERABLE counts as discoverable; the dialog asks for 300
    	// seconds, and a true result defers the service start as in requestEnableBluetooth.
    	if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
    		mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			        mContext.startActivityForResult(discoverableIntent, REQUEST_ENABLE_DISCOVERBALE);
				}
        	});
    		return true;
    	}
    	return false;
    }
    
    /**
     * The picker is started under REQUEST_CONNECT_DEVICE_SECURE, the same code that
     * finishBluetoothPermissionAndDevicesListActivity uses to close it.
     */
    public void scanDevices() {
    	mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
		    	mContext.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
			}
    	});
    }
    
    /**
     * Needs a started service, because mBluetoothService stays null until startBluetoothService
     * runs.
     */
    public void sendData(byte[] bytes){
    	mBluetoothService.write(bytes);
    }
    
    /**
     * Returns -1 when no service exists yet, otherwise the value of BluetoothService.getState.
     */
    public int getServiceState() {
    	if(mBluetoothService != null) {
    		return mBluetoothService.getState();
    	}
    	
    	return -1;
    }
    
    public native static void setSelfDeviceName(String name);
    public native static void setConnectedDeviceName(String name);
    public native static void onBluetoothConnected();
    public native static void onBluetoothConnectLost();
    public native static void finishDeviceListActivity();
    
    /**
     * Example: enabling returns RESULT_OK while the device is not discoverable, so
     * requestDiscoverable posts a second dialog, and its result reaches the
     * REQUEST_ENABLE_DISCOVERBALE case, which starts the service.
     */
    public void onBluetoothActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        	case REQUEST_ENABLE_DISCOVERBALE:
            	// resultCode is not checked here, so the service starts and the picker opens even
            	// if discoverability was declined.
            	startBluetoothService();
            	scanDevices();
            	break;
        	case REQUEST_ENABLE_BT:
            	// When the request to enable Bluetooth returns
	            if (resultCode == Activity.RESULT_OK) {
	            	// Bluetooth is now enabled, so start the service unless discoverability is requested first
	            	if(!requestDiscoverable()) {
		            	startBluetoothService();
		            	scanDevices();
	            	}
	            } else {
	            	// User did not enable Bluetooth or an error occurred
	                showToast( R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT);
	                
	                // finish activity
	                finishDeviceListActivity();
	            }
        }
    }
    
    public void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
    	try {
	        if(address == null || address.isEmpty()){
	        	return;
	        }
	
	        // Get the BLuetoothDevice object
	        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	        // Attempt to connect to the device
	        mBluetoothService.connect(device, secure);
    	} catch (Exception e) {
    		Log.e("NBA2k14","connect device error!");
    	}
    }
    
    /**
     * Takes literal text; the overload below takes a string resource id. Both post the toast to
     * the UI thread.
     */
    private void showToast(final String message, final int duration) {
    	mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, duration).show();
			}
    	});
    }
    
    private void showToast(final int message, final int duration) {
    	mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, duration).show();
			}
    	});
    }

    // The Handler that gets information back from the BluetoothService
    public static class BluetoothHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Among state changes, only STATE_CONNECTED acts: it toasts, closes the device list
            // and then notifies native code.
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED:
                    instance().showToast("connected", Toast.LENGTH_SHORT);
                    instance().finishBluetoothPermissionAndDevicesListActivity();
                    onBluetoothConnected();
                    break;
                }
                break;
            case MESSAGE_CONNECT_LOST:
            	instance().showToast("Device connection was lost", Toast.LENGTH_SHORT);
            	onBluetoothConnectLost();
                break;
            case MESSAGE_CONNECT_FAILED:
            	instance().showToast("Unable to connect device", Toast.LENGTH_SHORT);
            	// A failed attempt also closes the device list's progress dialog.
            	DeviceListActivity.closeProgessDialog();
            	break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                setConnectedDeviceName(msg.getData().getString(DEVICE_NAME));
                break;
            case MESSAGE_TOAST:
            	instance().showToast(msg.getData().getString(TOAST), Toast.LENGTH_SHORT);
                break;
            }
        }
    }
    
    /**
     * finishActivity closes the activity started with REQUEST_CONNECT_DEVICE_SECURE, that is, the
     * picker opened by scanDevices.
     */
    public void finishBluetoothPermissionAndDevicesListActivity() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContext.finishActivity(REQUEST_CONNECT_DEVICE_SECURE);
			}
    	});
    }
}
