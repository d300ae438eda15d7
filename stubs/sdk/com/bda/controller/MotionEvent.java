// Stand-in for the MOGA controller library and its device, which no registry serves: the members that the game calls.
package com.bda.controller;

public class MotionEvent {
	public static final int AXIS_X = android.view.MotionEvent.AXIS_X;
	public static final int AXIS_Y = android.view.MotionEvent.AXIS_Y;

	private final float mX;
	private final float mY;

	public MotionEvent(float x, float y) {
		mX = x;
		mY = y;
	}

	/** The stick's X and Y; other axes rest at 0. */
	public float getAxisValue(int axis) {
		return axis == AXIS_X ? mX : axis == AXIS_Y ? mY : 0;
	}
}
