package com.obtelin.nba.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Keeps one RFCOMM link with the other player's device: it listens for one, or connects to a
 * chosen device, then reads and writes on a thread of its own. Only one thread runs at a time.
 * Every event goes to the handler as a BluetoothMatch message.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    private static final String NAME = "BluetoothMatch";
    // The one service that both players' devices listen on and connect to
    private static final UUID MY_UUID = UUID.fromString("a8cc242e-e6c6-45e7-b1bc-f3d2bf749f14");

    // States, sent in arg1 of MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private int mState = STATE_NONE;
    SocketThread mThread = null;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(BluetoothMatch.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    private void cancelThread() {
        if (mThread != null) mThread.cancel();
        mThread = null;
    }

    /**
     * Drops any connection and listens for an incoming one.
     */
    public synchronized void start() {
        cancelThread();
        try {
            mThread = new AcceptThread();
        } catch (IOException e) {
            Log.e(TAG, "listen() failed", e);
            setState(STATE_NONE);
            return;
        }
        mThread.start();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) {
        cancelThread();
        mThread = new ConnectThread(device, secure);
        mThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(SocketThread from, BluetoothSocket socket, BluetoothDevice device)
            throws IOException {
        if (from.mCanceled) return;
        ConnectedThread connection = new ConnectedThread(socket);
        // The socket now belongs to the connection, so cancelling its maker must not close it
        from.mSocket = null;
        cancelThread();
        mThread = connection;
        mThread.start();

        Message msg = mHandler.obtainMessage(BluetoothMatch.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothMatch.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * A connect that failed or a connection that was lost: tells the handler, then listens again.
     */
    private synchronized void failed(SocketThread from, int what) {
        if (from.mCanceled) return;
        mHandler.obtainMessage(what).sendToTarget();
        start();
    }

    public synchronized void stop() {
        cancelThread();
        setState(STATE_NONE);
    }

    /**
     * Writes to the connected device; does nothing unless connected.
     */
    public void write(byte[] out) {
        SocketThread thread;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            thread = mThread;
        }
        ((ConnectedThread) thread).write(out);
    }

    /**
     * A thread that blocks on one socket; cancel() closes the socket and ends the thread.
     */
    abstract class SocketThread extends Thread {
        Closeable mSocket = null;
        volatile boolean mCanceled = false;

        void cancel() {
            mCanceled = true;
            interrupt();
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() failed", e);
            }
        }
    }

    class AcceptThread extends SocketThread {
        final BluetoothServerSocket mServerSocket;

        AcceptThread() throws IOException {
            mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            mSocket = mServerSocket;
        }

        @Override
        public void run() {
            try {
                BluetoothSocket socket = mServerSocket.accept();
                mServerSocket.close();
                connected(this, socket, socket.getRemoteDevice());
            } catch (IOException e) {
                Log.e(TAG, "accept() ended", e);
            }
        }
    }

    class ConnectThread extends SocketThread {
        private final BluetoothDevice mDevice;
        private final boolean mSecure;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mDevice = device;
            mSecure = secure;
        }

        @Override
        public void run() {
            // Discovery slows a connection down
            mAdapter.cancelDiscovery();
            try {
                BluetoothSocket socket = mSecure ? mDevice.createRfcommSocketToServiceRecord(MY_UUID)
                        : mDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                mSocket = socket;
                socket.connect();
                connected(this, socket, mDevice);
            } catch (IOException e) {
                Log.e(TAG, "connect() failed", e);
                failed(this, BluetoothMatch.MESSAGE_CONNECT_FAILED);
            }
        }
    }

    class ConnectedThread extends SocketThread {
        private final InputStream mInStream;
        private final OutputStream mOutStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mSocket = socket;
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                while ((bytes = mInStream.read(buffer)) != -1) {
                    mHandler.obtainMessage(BluetoothMatch.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes))
                            .sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "read() ended", e);
            }
            failed(this, BluetoothMatch.MESSAGE_CONNECT_LOST);
        }

        void write(byte[] buffer) {
            try {
                mOutStream.write(buffer);
                mHandler.obtainMessage(BluetoothMatch.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write() failed", e);
            }
        }
    }
}
