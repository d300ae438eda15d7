// Stand-in for the MOGA controller library and its device, which no registry serves: the members that the game calls.
package com.bda.controller;

public class StateEvent {
	private final int mState;
	private final int mAction;

	public StateEvent(int state, int action) {
		mState = state;
		mAction = action;
	}

	public int getState() {
		return mState;
	}

	public int getAction() {
		return mAction;
	}
}
