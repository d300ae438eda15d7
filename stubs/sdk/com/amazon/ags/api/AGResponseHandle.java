// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api;

public class AGResponseHandle<T extends RequestResponse> {
	private final T mResponse;

	public AGResponseHandle(T response) {
		mResponse = response;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		callback.onComplete(mResponse);
	}
}
