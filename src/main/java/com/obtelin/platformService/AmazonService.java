/*
 * Connects the game to the Amazon games client for achievements, leaderboards and Whispersync
 * through a lazily created shared instance. ToggleSerivceOn enables the service once, and onResume
 * initializes the client with the activity from setActivity, so setActivity must come first. When
 * the client is ready, the callback stores the sub-clients, forwards Whispersync events to native
 * methods and loads the achievement list. The host must forward onResume, onPause and onDestroy.
 * Leaderboard reports first fetch the player's stored score and then submit either a new best or a
 * running total, and static per-type arrays hold the pending values until the callback runs.
 */
package com.obtelin.platformService;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.constants.LeaderboardFilter;
import com.obtelin.nba.AndroidUtility;

import java.util.EnumSet;
import java.util.List;

public class AmazonService {
	
	/**
	 * Ordinals index the two static arrays; TYPE_LEADERBOARD_NONE comes last, so its ordinal, 8,
	 * is the array length.
	 */
	enum LeaderboardType {
		TYPE_LEADERBOARD_WINS,
		TYPE_LEADERBOARD_GAMES,
		TYPE_LEADERBOARD_SCORED,
		TYPE_LEADERBOARD_CHAMPION,
		TYPE_LEADERBOARD_ONLINE_WINS,
		TYPE_LEADERBOARD_ONLINE_GAMES,
		TYPE_LEADERBOARD_ONLINE_SCORED,
		TYPE_LEADERBOARD_ONLINE_DIFF,
		TYPE_LEADERBOARD_NONE
	};
	
	/**
	 * Returns the ordinal for a known name and -1 for any other; for example, "nba2k14online_win"
	 * gives TYPE_LEADERBOARD_ONLINE_WINS, which is 4.
	 */
	public static int GetTypeByLeaderboradName(String name){		
		return name.equals("nba2k14win") ? LeaderboardType.TYPE_LEADERBOARD_WINS.ordinal() :
					name.equals("nba2k14games") ? LeaderboardType.TYPE_LEADERBOARD_GAMES.ordinal() :
					name.equals("nba2k14highscore") ? LeaderboardType.TYPE_LEADERBOARD_SCORED.ordinal() :
					name.equals("nba2k14champion") ? LeaderboardType.TYPE_LEADERBOARD_CHAMPION.ordinal() :
					name.equals("nba2k14online_win") ? LeaderboardType.TYPE_LEADERBOARD_ONLINE_WINS.ordinal() :
					name.equals("nba2k14online_games") ? LeaderboardType.TYPE_LEADERBOARD_ONLINE_GAMES.ordinal() :
					name.equals("nba2k14online_highscore") ? LeaderboardType.TYPE_LEADERBOARD_ONLINE_SCORED.ordinal() :
					name.equals("nba2k14maxdiff") ? LeaderboardType.TYPE_LEADERBOARD_ONLINE_DIFF.ordinal() :
					-1;
	}
	
	/**
	 * There is one slot per type, and each holds a report's score and name until its callback
	 * runs, so a second report for the same type before that callback overwrites both.
	 */
	public static int[] leaderboardScoreContainer;
	public static String[] leaderboardNameContainer;
	
	private static AmazonService sInstance = null;
	
	public static AmazonService getInstace(){
		if(sInstance == null){
			sInstance = new AmazonService();
		}
		
		return sInstance;
	}
	
	private AmazonService(){
		// Sizing by the ordinal of NONE gives 8 slots, indices 0 to 7, one for each real
		// leaderboard type.
		leaderboardScoreContainer = new int[LeaderboardType.TYPE_LEADERBOARD_NONE.ordinal()];
		leaderboardNameContainer = new String[LeaderboardType.TYPE_LEADERBOARD_NONE.ordinal()];
	}
		
	private Activity activity = null;
	
	private AmazonGamesClient agsClient = null;
	private AmazonGamesCallback agsCallback = null;
	/**
	 * Set only by ToggleSerivceOn and cleared again when initialization throws.
	 */
	private boolean isServiceOn = false;
	
	private WhispersyncClient whisClient = null;	
	
	private AchievementsClient acClient = null;
	
	private GameDataMap gameDataMap = null;
	
	private LeaderboardsClient ldClient = null;
	
	private List<Achievement> acList = null;
	private int acNum = 0;
	private boolean achieveInitFinished = false;
	private boolean achieveInitSuccess = false;
	
	/**
	 * Only the first call, or the first call after a failed initialization, starts the client.
	 */
	public void ToggleSerivceOn() {
		if(!isServiceOn) {
			isServiceOn = true;
			onResume();
		}
	}	
	
	/**
	 * Does nothing until the service is enabled; otherwise each call builds a new callback and
	 * initializes again, and achievements load only once onServiceReady fires.
	 */
	public void onResume() {		
		if(isServiceOn) {
			try{
				agsCallback = new AmazonGamesCallback() {
					
					@Override
					public void onServiceReady(AmazonGamesClient client) {
						Log.v("NBA_AMAZON", "ready to use service");
						agsClient = client;
						whisClient = AmazonGamesClient.getWhispersyncClient();
						whisClient.setWhispersyncEventListener(new WhispersyncEventListener() {
							public void onDiskWriteComplete() { onWhisperSyncDiskWriteComplete(); }
							public void onNewCloudData() { onWhisperSyncNewClientData(); }
							public void onDataUploadedToCloud() { onWhisperSyncDataUploadedToCloud(); }
							public void onFirstSynchronize() { onWhisperSyncFirstSynchronize(); }
							public void onThrottled() { onWhisperSyncThrottled(); }
						});
						acClient = agsClient.getAchievementsClient();
						ldClient = agsClient.getLeaderboardsClient();
						
						InitAchievement();
					}
					
					@Override
					public void onServiceNotReady(AmazonGamesStatus status) {
						Log.e("NBA_AMAZON", "unable to use service:"+status.toString());					
					}
				};
				
				EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
						AmazonGamesFeature.Achievements, 
						AmazonGamesFeature.Leaderboards, 
						AmazonGamesFeature.Whispersync);
				AmazonGamesClient.initialize(activity, agsCallback, myGameFeatures);
				
			} catch(Exception e) {
				// Resetting the flag lets a later ToggleSerivceOn retry the initialization.
				isServiceOn = false;
				agsClient = null;
				agsCallback = null;
				Log.e("NBA_AMAZON", "Ubable to use gamecricle");
			}
			
			
		}		
	}
	
	/**
	 * release drops the client, but isServiceOn stays true, so the next onResume initializes
	 * again.
	 */
	public void onPause() {
		if(agsClient != null){
			AmazonGamesClient.release();
			agsClient = null;
			agsCallback = null;
		}		
	}
	
	public void onDestroy() {
		// Called whether or not the client was ever initialized.
		AmazonGamesClient.shutdown();
	}
	
	public void setActivity(Activity _activity) {
		activity = _activity;
	}
	
	public void ShowGameCircleOverlay() {
		if(agsClient != null) {
			AGResponseHandle<RequestResponse> handle = agsClient.showGameCircle(new Object());
			handle.setCallback(new AGResponseCallback<RequestResponse>() {
								
				@Override
				public void onComplete(RequestResponse result) {
					Log.v("NBA_AMAZON", "game circle overlay completed");
				}
			});
		}
	}
	
	/**
	 * The percent is forwarded to updateProgress as the achievement's progress, and the callback
	 * takes no action on either outcome.
	 */
	public void UnlockAchievement(String achievement, float percent) {
		if(isServiceOn && acClient != null) {
			AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievement, percent);
			handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
				
				@Override
				public void onComplete(UpdateProgressResponse result) {
					if(result.isError()) {
						
					}					
				}
			});
		}
	}
	
	/**
	 * achieveInitFinished always ends up true, either at once or in the callback, so callers poll
	 * IsAchievementInitFinished and then read IsAchievementInitSuccess.
	 */
	public void InitAchievement() {
		if(!isServiceOn){
			achieveInitSuccess = false;
			achieveInitFinished = true;
			return;
		}
		
		if(acClient == null){
			achieveInitSuccess = false;
			achieveInitFinished = true;
			return;
		}
		
		AGResponseHandle<GetAchievementsResponse> handle = acClient.getAchievements();
		handle.setCallback(new AGResponseCallback<GetAchievementsResponse>() {
			
		@Override
			public void onComplete(GetAchievementsResponse result) {
				if(result.isError()) {
					achieveInitFinished = true;
					achieveInitSuccess = false;
				}
				else {
					acList = result.getAchievementsList();
					// acNum comes from the visible count in the response, not from the size of
					// acList.
					acNum = result.getNumVisibleAchievements();
					
					achieveInitFinished = true;
					achieveInitSuccess = true;
					
					// call java to communicate with native
					AndroidUtility.FillAchievement();
				}
			}
		});				
	}
		
	/**
	 * Stays null until a successful achievement load.
	 */
	public List<Achievement> GetAchievementList() {
		return acList;
	}
	
	public int GetAchievementNum() {
		return acNum;
	}
			
	public boolean IsAchievementInitFinished() {
		return achieveInitFinished;
	}
	
	public boolean IsAchievementInitSuccess() {
		return achieveInitSuccess;
	}
	
	/**
	 * leaderboardName must be one of the names mapped by GetTypeByLeaderboradName, because the
	 * returned type is used directly as an array index.
	 */
	public void RetrieveAndReportLeaderboardScore(String leaderboardName, int score) {
		if(!isServiceOn) {
			return;
		}
		if(ldClient == null) {
			return;
		}
		
		// type is also passed to getLocalPlayerScore as user data, and the callback reads it back
		// as getUserData()[0] to find the slot.
		final int type = GetTypeByLeaderboradName(leaderboardName);
		leaderboardScoreContainer[type] = score;
		leaderboardNameContainer[type] = leaderboardName;
		AGResponseHandle<GetPlayerScoreResponse> scoreHandle = 
					ldClient.getLocalPlayerScore(leaderboardName, LeaderboardFilter.GLOBAL_ALL_TIME, type);
		scoreHandle.setCallback(new AGResponseCallback<GetPlayerScoreResponse>() {
			
			@Override
			public void onComplete(GetPlayerScoreResponse result) {
				if(!result.isError()) {
					
					// the leaderboard type index was passed as user data
					Object[] indexArr = result.getUserData();
					int index = (Integer) indexArr[0];
										
					// Best-score boards submit only when the new score beats the stored one: with
					// 100 reported, a stored 90 fails the test below and 100 is sent, while a
					// stored 120 returns without sending.
					if(leaderboardNameContainer[index].equals("nba2k14highscore")
							|| leaderboardNameContainer[index].equals("nba2k14maxdiff")
							|| leaderboardNameContainer[index].equals("nba2k14online_highscore")
							){
						if(result.getScoreValue() >= leaderboardScoreContainer[index]) {
							//query already highest, not change
							return;
						}
					}
					else{
						// cumulative leaderboards add the new value to the stored score
						if(result.getScoreValue() > 0) {
							// Example: a report of 3 wins against a stored 10 submits 13; a stored
							// value of 0 or less leaves the reported value as is.
							leaderboardScoreContainer[index] += result.getScoreValue();
						}
					}
					
					// Submits whatever the slot holds now, which a later report for the same type
					// may have overwritten.
					AGResponseHandle<SubmitScoreResponse> handle =
								ldClient.submitScore(leaderboardNameContainer[index], leaderboardScoreContainer[index]);
					
					handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
						
						@Override
						public void onComplete(SubmitScoreResponse result) {
							if(result.isError()) {
								Log.d("LEAERBOARD", "======================nba2k14 upload leaer board error!============");
							}
						}
					});
				}
			}
		});	
	}
	
	/**
	 * These native methods are called from the Whispersync listener installed in onServiceReady.
	 */
	public static native void onWhisperSyncDiskWriteComplete();
	
	public static native void onWhisperSyncNewClientData();
	
	public static native void onWhisperSyncDataUploadedToCloud();
	
	public static native void onWhisperSyncFirstSynchronize();
	
	public static native void onWhisperSyncThrottled();
	
	
	

}
