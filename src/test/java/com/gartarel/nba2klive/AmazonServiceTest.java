package com.gartarel.nba2klive;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.obtelin.nba.AndroidUtility;
import com.obtelin.platformService.AmazonService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.NativeLibrary;

public class AmazonServiceTest extends GameHarness {
	private static int fills() {
		return Collections.frequency(NativeLibrary.CALLS, "AndroidUtility.FillAchievement");
	}

	private static int overlays() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NBA_AMAZON"))
			if (item.msg.equals("game circle overlay completed"))
				count++;
		return count;
	}

	@Test
	public void toggleLoadsAchievementsAndPauseResumeReinitializes() {
		AndroidUtility.ToggleGameCircleOn();
		assertEquals(1, fills());
		AndroidUtility utility = new AndroidUtility();
		assertTrue(utility.IsAchievementInitFinished() && utility.IsAchievementInitSuccess());
		assertEquals(AndroidUtility.GetAchievementList().size(), AndroidUtility.GetAchievementNum());

		controller.pause();
		AndroidUtility.ShowGameCircleOverlay();
		assertEquals(0, overlays());
		controller.resume();
		assertEquals(2, fills());
	}

	@Test
	public void refusedStartStaysOffUntilAToggleRetries() {
		AmazonService.getInstace().setActivity(null);
		AndroidUtility.ToggleGameCircleOn();
		controller.pause().resume();
		assertEquals(0, fills());

		AmazonService.getInstace().setActivity(app);
		AndroidUtility.ToggleGameCircleOn();
		assertEquals(1, fills());
	}

	@Test
	public void overlayRequestCompletes() {
		AndroidUtility.ToggleGameCircleOn();
		AndroidUtility.ShowGameCircleOverlay();
		assertEquals(1, overlays());
	}

	@Test
	public void achievementProgressIsListedByTheNextLoad() {
		AndroidUtility.ToggleGameCircleOn();
		AndroidUtility.UnlockAchievement("first_dunk", 40f);
		controller.pause().resume();
		float progress = -1;
		for (Achievement achievement : AndroidUtility.GetAchievementList())
			if (achievement.getId().equals("first_dunk"))
				progress = achievement.getProgress();
		assertEquals(40f, progress, 0);
	}

	@Test
	public void bestScoreBoardsSubmitImprovementsAndOthersAccumulate() {
		AndroidUtility.ToggleGameCircleOn();
		for (int score : new int[] { 90, 85, 95 })
			AndroidUtility.ReportLeaderboardScore("nba2k14highscore", score);
		AndroidUtility.ReportLeaderboardScore("nba2k14win", 12);
		AndroidUtility.ReportLeaderboardScore("nba2k14win", 3);

		List<Long> best = new AmazonGamesClient().getLeaderboardsClient().mSubmitted.get("nba2k14highscore");
		List<Long> wins = new AmazonGamesClient().getLeaderboardsClient().mSubmitted.get("nba2k14win");
		assertEquals(asList(90L, 95L), best);
		assertEquals(asList(12L, 15L), wins);
	}

	@Test
	public void whispersyncEventsReachTheirNatives() {
		AndroidUtility.ToggleGameCircleOn();
		NativeLibrary.CALLS.clear();
		WhispersyncEventListener listener = AmazonGamesClient.getWhispersyncClient().mListener;
		listener.onDiskWriteComplete();
		listener.onNewCloudData();
		listener.onDataUploadedToCloud();
		listener.onFirstSynchronize();
		listener.onThrottled();
		assertEquals(asList("AmazonService.onWhisperSyncDiskWriteComplete", "AmazonService.onWhisperSyncNewClientData",
				"AmazonService.onWhisperSyncDataUploadedToCloud", "AmazonService.onWhisperSyncFirstSynchronize",
				"AmazonService.onWhisperSyncThrottled"), new ArrayList<String>(NativeLibrary.CALLS));
	}
}
