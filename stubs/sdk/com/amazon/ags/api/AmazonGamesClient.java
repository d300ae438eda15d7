// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient {
	// The service's memory, kept while the game releases and initializes its client
	private static final AchievementsClient sAchievements = new AchievementsClient();
	private static final LeaderboardsClient sLeaderboards = new LeaderboardsClient();
	private static final WhispersyncClient sWhispersync = new WhispersyncClient();

	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		if (activity == null)
			throw new IllegalArgumentException("GameCircle needs an activity");
		callback.onServiceReady(new AmazonGamesClient());
	}

	/** No service connection is held here, so there is nothing to release. */
	public static void release() {
	}

	public static void shutdown() {
	}

	public static WhispersyncClient getWhispersyncClient() {
		return sWhispersync;
	}

	public AchievementsClient getAchievementsClient() {
		return sAchievements;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return sLeaderboards;
	}

	public AGResponseHandle<RequestResponse> showGameCircle(Object... userData) {
		return new AGResponseHandle<RequestResponse>(new RequestResponse(userData));
	}
}
