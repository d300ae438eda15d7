// Stand-in for the MOGA controller library and its device, which no registry serves: the members that the game calls.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

/** No device is attached here, so it raises no event by itself: tests hand events to the listener that it keeps. */
public class Controller {
	private static Controller sInstance = null;

	public ControllerListener mListener = null;
	public Handler mHandler = null;

	public static Controller getInstance(Context context) {
		if (sInstance == null)
			sInstance = new Controller();
		return sInstance;
	}

	/** The device's service would be bound here; there is none. */
	public void init() {
	}

	public void setListener(ControllerListener listener, Handler handler) {
		mListener = listener;
		mHandler = handler;
	}

	public void exit() {
		setListener(null, null);
	}
}
