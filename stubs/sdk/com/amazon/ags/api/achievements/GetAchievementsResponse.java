// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetAchievementsResponse extends RequestResponse {
	private final List<Achievement> mAchievements;

	GetAchievementsResponse(List<Achievement> achievements) {
		mAchievements = achievements;
	}

	public List<Achievement> getAchievementsList() {
		return mAchievements;
	}

	/** All achievements are visible here. */
	public int getNumVisibleAchievements() {
		return mAchievements.size();
	}
}
