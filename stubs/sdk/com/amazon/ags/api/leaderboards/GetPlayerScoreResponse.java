// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class GetPlayerScoreResponse extends RequestResponse {
	private final long mScore;

	GetPlayerScoreResponse(long score, Object... userData) {
		super(userData);
		mScore = score;
	}

	public long getScoreValue() {
		return mScore;
	}
}
