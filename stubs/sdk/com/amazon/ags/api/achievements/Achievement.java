// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api.achievements;

public class Achievement {
	private final String mId;
	float mProgress = 0;

	Achievement(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public float getProgress() {
		return mProgress;
	}
}
