/*
 * Adapts MOGA controller SDK callbacks to three native methods. Key codes pass through a table
 * built in the constructor to button indices 0 to 15, and unmapped keys are dropped. Motion passes
 * on only the X and Y axes. State events pass through unchanged.
 */
package com.obtelin.nba;

import android.util.Log;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.TreeMap;

public class MogaControllerListener implements ControllerListener {
	
	static
	{
		System.loadLibrary("NBA_OPT");
	}


	public native void nativeOnKeyEvent( int button, int action );
	public native void nativeOnMotionEvent( float x, float y );
	public native void nativeOnStateEvent( int state, int action );

	// MOGA key code -> native button index
	final TreeMap<Integer, Integer> mKeyMaps = new TreeMap<Integer, Integer>();

	/**
	 * Directional pad 0 to 3, face buttons 4 to 7, L1 8, R1 9, L2 10, R2 11, thumbs 12 and 13,
	 * Start 14, Select 15; each index is used once.
	 */
	public MogaControllerListener()
	{
		//left
		mKeyMaps.put(KeyEvent.KEYCODE_DPAD_UP, 0);
		mKeyMaps.put(KeyEvent.KEYCODE_DPAD_DOWN, 1);
		mKeyMaps.put(KeyEvent.KEYCODE_DPAD_LEFT, 2);
		mKeyMaps.put(KeyEvent.KEYCODE_DPAD_RIGHT, 3);


		//right
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_A, 4);
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_B, 5);
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_X, 6);
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_Y, 7);

		//middle
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 12); //L3
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 13); //R3

		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_L1, 8);
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_L2, 10);
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_R1, 9);
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_R2, 11);

		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_SELECT, 15);
		mKeyMaps.put(KeyEvent.KEYCODE_BUTTON_START, 14);
		
	}

	@Override
	public void onKeyEvent(KeyEvent event) {
		// Logs every key code at error level, mapped or not.
		Log.e("MOGA_CONTROLLER", String.valueOf(event.getKeyCode()));
		Integer button = mKeyMaps.get(event.getKeyCode());
		// keys without a mapping are ignored
		if (button != null) {
			// Pressing A sends index 4 with the SDK action value unchanged.
			nativeOnKeyEvent(button, event.getAction());
		}
	}

	@Override
	public void onMotionEvent(MotionEvent event) {
	    // Only the X and Y axes are forwarded.
	    nativeOnMotionEvent(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
	}

	@Override
	public void onStateEvent(StateEvent event) {
		nativeOnStateEvent(event.getState(), event.getAction());
	}
}
