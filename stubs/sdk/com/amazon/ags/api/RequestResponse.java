// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api;

public class RequestResponse {
	private final Object[] mUserData;

	public RequestResponse(Object... userData) {
		mUserData = userData;
	}

	/** The service here is in memory and refuses no request. */
	public boolean isError() {
		return false;
	}

	public Object[] getUserData() {
		return mUserData;
	}
}
