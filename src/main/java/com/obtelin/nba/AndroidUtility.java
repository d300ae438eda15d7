/*
 * Static helpers that post quit and alert dialogs and toasts to the UI thread, report the keyguard
 * state, and pass GameCircle achievement and leaderboard calls to the AmazonService singleton.
 * Each public dialog or toast method only posts a Runnable through runOnUiThread to its private
 * Impl, so it returns before anything is shown. Dialog buttons call back into the native library.
 * sToast is shared between the toast method and IsToastShown.
 */
package com.obtelin.nba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.amazon.ags.api.achievements.Achievement;
import com.obtelin.platformService.AmazonService;

import java.util.List;

public class AndroidUtility
{
	/**
	 * Loads the library before any native method here is called; a native call without it throws
	 * UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("NBA_OPT");
	}

	public static void showDialog(final String quitTitle, final String quitMsg, final Activity context){

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showDialogImpl(quitTitle, quitMsg, context);

			}
		});

	}

	private static void showDialogImpl(final String quitTitle, final String quitMsg, final Activity context)
	{

		// Ok calls native quitgame and Cancel calls cancelquit; setCancelable(false) keeps the
		// back key from closing the dialog without one of these callbacks.
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(quitTitle)
				.setMessage(quitMsg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) {
						quitgame();
					}
				}
				)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelquit();
					}
				}
				)
				.setCancelable(false)
				.create();
		dialog.show();

	}

	public static void showAlertDialog(final String title, final String msg, final Activity context){

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showAlertDialogImpl(title, msg, context);

			}
		});

	}

	private static void showAlertDialogImpl(final String title, final String msg, final Activity context)
	{

		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener()
				{
					// The lone button reports through cancelquit, so native code gets the same
					// signal as a declined quit.
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelquit();
					}
				})
				.setCancelable(false)
				.create();

		dialog.show();

	}

	/**
	 * Holds the most recent toast; it is written on the UI thread and replaced on every call.
	 */
	private static Toast sToast = null;

	public static void ShowToastNotification(final String text, final Activity context)
	{
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ShowToastNotificationImpl(text, context);

			}
		});

	}

	private static void ShowToastNotificationImpl(final String text, final Activity context)
	{
		// Overwrites the previous reference without cancelling that toast.
		sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		sToast.show();
	}

	/**
	 * Returns false before any toast has been made, or when getView returns null.
	 */
	public static boolean IsToastShown(final Activity context)
	{
		if (sToast != null)
		{
			View view = sToast.getView();
			return (view != null) ? view.isShown() : false;
		}
		return false;
	}

	public static boolean IsScreenLocked(final Activity context)
	{
		KeyguardManager kgMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE); 
		// True while the keyguard restricts input, for example while the lock screen is up.
		return kgMgr.inKeyguardRestrictedInputMode();
	}

	public native static void quitgame();
	public native static void cancelquit();
	public native static void FillAchievement();

	public static void ToggleGameCircleOn()
	{
		AmazonService.getInstace().ToggleSerivceOn();
	}

	public static void ShowGameCircleOverlay()
	{
		AmazonService.getInstace().ShowGameCircleOverlay();
	}

	public static void UnlockAchievement(final String achievementID, final float percentComplete)
	{
		AmazonService.getInstace().UnlockAchievement(achievementID, percentComplete);
	}

	public static List<Achievement> GetAchievementList()
	{
		return AmazonService.getInstace().GetAchievementList();
	}

	public static int GetAchievementNum()
	{
		return AmazonService.getInstace().GetAchievementNum();
	}

    /**
     * Instance methods, unlike the rest, so they need an AndroidUtility object.
     */
    public boolean IsAchievementInitFinished()
    {
        return AmazonService.getInstace().IsAchievementInitFinished();
    }

    public boolean IsAchievementInitSuccess()
    {
        return AmazonService.getInstace().IsAchievementInitSuccess();
    }

	public static void ReportLeaderboardScore(final String leaderboardID, final int score)
	{
		// Passes the same id and score unchanged.
		AmazonService.getInstace().RetrieveAndReportLeaderboardScore(leaderboardID, score);
	}
}
