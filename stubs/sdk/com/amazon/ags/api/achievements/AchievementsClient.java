// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
	private final Map<String, Achievement> mAchievements = new LinkedHashMap<String, Achievement>();

	public synchronized AGResponseHandle<GetAchievementsResponse> getAchievements() {
		return new AGResponseHandle<GetAchievementsResponse>(
				new GetAchievementsResponse(new ArrayList<Achievement>(mAchievements.values())));
	}

	/** Creates the achievement or raises its progress; progress never goes down. */
	public synchronized AGResponseHandle<UpdateProgressResponse> updateProgress(String id, float percent) {
		Achievement achievement = mAchievements.get(id);
		if (achievement == null) {
			achievement = new Achievement(id);
			mAchievements.put(id, achievement);
		}
		achievement.mProgress = Math.max(achievement.mProgress, percent);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
	}
}
