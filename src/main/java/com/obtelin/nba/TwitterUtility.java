/*
 * Shares a status message. ShareStatus must run first, since it stores the Activity in sContext,
 * which ShareMessage needs. If native IsAuthorized reports no authorization, a LoginDialog opens
 * and calls ShareMessage after a successful login. Otherwise ShareMessage opens a MessageDialog
 * with the native default message as its hint.
 */
package com.obtelin.nba;

import android.app.Activity;

public class TwitterUtility
{
	static
	{
		System.loadLibrary("NBA_OPT");
	}

	private static boolean sIsAuthorized = false;
	private static Activity sContext = null;

	private static void SyncTwitterStatus()
	{
		// Re-queried on every ShareStatus, so the cached flag is never reused.
		sIsAuthorized = IsAuthorized();
	}

	private static boolean Login()
	{
		LoginDialog login = new LoginDialog(sContext);
		login.show();
		return false;
	}

	private static void ShareStatusImpl()
	{
		SyncTwitterStatus();

		if (!sIsAuthorized)
		{
			sIsAuthorized = Login();
		}
		else
		{
			ShareMessage();
		}
	}

	public static void ShareStatus(Activity context)
	{
		sContext = context;

		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				ShareStatusImpl();
			}
		});
	}

	private static void ShareMessageImpl()
	{
		String hint = GetDefaultMessage();
		MessageDialog message = new MessageDialog(sContext, hint);
		message.show();
	}

	public static void ShareMessage()
	{
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				ShareMessageImpl();
			}
		});
	}

	public native static boolean IsAuthorized();
	public native static String GetDefaultMessage();
}
