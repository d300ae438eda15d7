/*
 * Drives the share-status flow through its dialogs under Robolectric, with the native calls
 * answered by the NativeLibrary shadows. TwitterUtility.ShareStatus opens a LoginDialog while the
 * shadow's authorization flag is false, and a MessageDialog after a successful LoginDialog.Login.
 * Each test presses a dialog's buttons and waits for the recorded calls or toasts. It then checks
 * the call log and whether the dialog still shows. The NativeLibrary flags are static, so a test
 * sets refuse or logs in before it opens a dialog.
 */
package com.gartarel.nba2klive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.obtelin.nba.LoginDialog;
import com.obtelin.nba.MessageDialog;
import com.obtelin.nba.TwitterUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NativeLibrary;

public class TwitterUtilityTest extends GameHarness {
	/**
	 * Returns the dialog opened last, which is the one ShareStatus has just shown.
	 */
	private Dialog shareStatus() {
		TwitterUtility.ShareStatus(app);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	private static void waitForCall(final String call) throws Exception {
		waitFor(() -> NativeLibrary.CALLS.contains(call));
	}

	@Test
	public void signedOutLoginOpensTheMessageDialog() throws Exception {
		Dialog login = shareStatus();
		assertTrue(login instanceof LoginDialog);
		type(login, R.id.txtUsername, "player");
		login.findViewById(R.id.btLogin).performClick();

		// The empty password sends its hint
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertTrue(NativeLibrary.CALLS.contains("LoginDialog.Login player " + app.getString(R.string.password)));
		assertFalse(login.isShowing());
	}

	@Test
	public void refusedLoginToastsAndStaysOpen() throws Exception {
		// Set before the dialog opens, so the shadowed Login answers false; the blank name left
		// here would make it fail as well.
		NativeLibrary.refuse = true;
		Dialog login = shareStatus();
		login.findViewById(R.id.btLogin).performClick();
		waitFor(() -> "Login Failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
	}

	@Test
	public void signedInSubmitSendsTheTypedMessage() throws Exception {
		LoginDialog.Login("player", "secret");
		Dialog message = shareStatus();
		EditText text = (EditText) message.findViewById(R.id.txtMessage);
		assertEquals(NativeLibrary.DEFAULT_MESSAGE, text.getHint().toString());
		text.setText("Won by ten");
		message.findViewById(R.id.btSubmit).performClick();

		waitForCall("MessageDialog.SetFinished");
		idle();
		assertTrue(NativeLibrary.CALLS.contains("MessageDialog.ShareMessage Won by ten"));
		assertFalse(message.isShowing());
	}

	@Test
	public void refusedShareOfTheHintToastsAndStillFinishes() throws Exception {
		LoginDialog.Login("player", "secret");
		// Set after the successful login, so the MessageDialog still opens and only the share is
		// refused; the blank text sends the default message.
		NativeLibrary.refuse = true;
		Dialog message = shareStatus();
		message.findViewById(R.id.btSubmit).performClick();

		waitForCall("MessageDialog.SetFinished");
		waitFor(() -> "Failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(NativeLibrary.CALLS.contains("MessageDialog.ShareMessage " + NativeLibrary.DEFAULT_MESSAGE));
		assertFalse(message.isShowing());
	}

	@Test
	public void cancelClosesEitherDialogAndFinishes() throws Exception {
		Dialog login = shareStatus();
		login.findViewById(R.id.btCancel).performClick();
		assertFalse(login.isShowing());
		assertTrue(NativeLibrary.CALLS.contains("LoginDialog.SetFinished"));

		LoginDialog.Login("player", "secret");
		Dialog message = shareStatus();
		message.findViewById(R.id.btCancel1).performClick();
		assertFalse(message.isShowing());
		assertTrue(NativeLibrary.CALLS.contains("MessageDialog.SetFinished"));
	}
}
