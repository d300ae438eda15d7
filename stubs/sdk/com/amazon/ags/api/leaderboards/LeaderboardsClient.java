// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Only the local player plays here, so every filter answers the player's best score on the board. */
public class LeaderboardsClient {
	/** The scores submitted to each board, in order. */
	public final Map<String, List<Long>> mSubmitted = new HashMap<String, List<Long>>();

	public synchronized AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String name, LeaderboardFilter filter, Object... userData) {
		List<Long> scores = mSubmitted.get(name);
		long best = (scores == null) ? 0 : Collections.max(scores);
		return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse(best, userData));
	}

	public synchronized AGResponseHandle<SubmitScoreResponse> submitScore(String name, long score) {
		if (!mSubmitted.containsKey(name))
			mSubmitted.put(name, new ArrayList<Long>());
		mSubmitted.get(name).add(score);
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
	}
}
