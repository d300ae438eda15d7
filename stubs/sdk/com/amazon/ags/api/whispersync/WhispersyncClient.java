// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api.whispersync;

/** No cloud is here, so it raises no event by itself: tests hand the events to the listener that it keeps. */
public class WhispersyncClient {
	public WhispersyncEventListener mListener = null;

	public void setWhispersyncEventListener(WhispersyncEventListener listener) {
		mListener = listener;
	}
}
