package com.gartarel.nba2klive;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;

import com.obtelin.nba.AndroidUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NativeLibrary;

public class AndroidUtilityTest extends GameHarness {
	private static void click(int button) {
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void quitPromptAnswersOnlyThroughItsButtons() {
		AndroidUtility.showDialog("Quit", "Leave the game?", app);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		click(AlertDialog.BUTTON_POSITIVE);

		AndroidUtility.showDialog("Quit", "Leave the game?", app);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(asList("AndroidUtility.quitgame", "AndroidUtility.cancelquit"), NativeLibrary.CALLS);
	}

	@Test
	public void alertButtonCallsCancelquit() {
		AndroidUtility.showAlertDialog("Offline", "No connection", app);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(asList("AndroidUtility.cancelquit"), NativeLibrary.CALLS);
	}

	@Test
	public void toastShowsTheText() {
		AndroidUtility.ShowToastNotification("Game saved", app);
		idle();
		assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
		// Robolectric's toasts have no view, so the host answers false
		assertFalse(AndroidUtility.IsToastShown(app));
	}

	@Test
	public void screenLockFollowsTheKeyguard() {
		assertFalse(AndroidUtility.IsScreenLocked(app));
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		assertTrue(AndroidUtility.IsScreenLocked(app));
	}
}
