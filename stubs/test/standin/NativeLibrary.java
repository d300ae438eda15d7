// Stand-in for the native library NBA_OPT, the game engine, which is not rebuilt here.
package standin;

import com.obtelin.nba.AndroidUtility;
import com.obtelin.nba.LoginDialog;
import com.obtelin.nba.MessageDialog;
import com.obtelin.nba.MogaControllerListener;
import com.obtelin.nba.TwitterUtility;
import com.obtelin.nba.bluetooth.BluetoothMatch;
import com.obtelin.platformService.AmazonService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric shadows of every native method of the Java layer. Each call is recorded in CALLS, in order, as
 * "Class.method" and its arguments, separated by spaces. Login succeeds for a non-empty name and
 * password and then IsAuthorized answers true; ShareMessage succeeds for non-empty text; a test
 * sets refuse to make both fail. The dialogs' shadows extend ShadowDialog, as Robolectric requires.
 */
public class NativeLibrary {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	public static final String DEFAULT_MESSAGE = "Playing basketball";
	public static volatile boolean refuse = false;
	private static volatile boolean sAuthorized = false;

	public static void reset() {
		CALLS.clear();
		refuse = false;
		sAuthorized = false;
	}

	static void record(String call, Object... args) {
		StringBuilder line = new StringBuilder(call);
		for (Object arg : args)
			line.append(' ').append(arg);
		CALLS.add(line.toString());
	}

	@Implements(AndroidUtility.class)
	public static class AndroidUtilityNatives {
		@Implementation protected static void quitgame() { record("AndroidUtility.quitgame"); }
		@Implementation protected static void cancelquit() { record("AndroidUtility.cancelquit"); }
		@Implementation protected static void FillAchievement() { record("AndroidUtility.FillAchievement"); }
	}

	@Implements(LoginDialog.class)
	public static class LoginDialogNatives extends ShadowDialog {
		@Implementation
		protected static boolean Login(String name, String password) {
			record("LoginDialog.Login", name, password);
			sAuthorized = !refuse && !name.isEmpty() && !password.isEmpty();
			return sAuthorized;
		}

		@Implementation protected static void SetFinished() { record("LoginDialog.SetFinished"); }
	}

	@Implements(MessageDialog.class)
	public static class MessageDialogNatives extends ShadowDialog {
		@Implementation
		protected static boolean ShareMessage(String message) {
			record("MessageDialog.ShareMessage", message);
			return !refuse && !message.isEmpty();
		}

		@Implementation protected static void SetFinished() { record("MessageDialog.SetFinished"); }
	}

	@Implements(TwitterUtility.class)
	public static class TwitterUtilityNatives {
		@Implementation protected static boolean IsAuthorized() { record("TwitterUtility.IsAuthorized"); return sAuthorized; }
		@Implementation protected static String GetDefaultMessage() { record("TwitterUtility.GetDefaultMessage"); return DEFAULT_MESSAGE; }
	}

	@Implements(MogaControllerListener.class)
	public static class MogaControllerListenerNatives {
		@Implementation protected void nativeOnKeyEvent(int kc, int action) { record("MogaControllerListener.nativeOnKeyEvent", kc, action); }
		@Implementation protected void nativeOnMotionEvent(float x, float y) { record("MogaControllerListener.nativeOnMotionEvent", x, y); }
		@Implementation protected void nativeOnStateEvent(int state, int action) { record("MogaControllerListener.nativeOnStateEvent", state, action); }
	}

	@Implements(BluetoothMatch.class)
	public static class BluetoothMatchNatives {
		@Implementation protected static void setSelfDeviceName(String name) { record("BluetoothMatch.setSelfDeviceName", name); }
		@Implementation protected static void setConnectedDeviceName(String name) { record("BluetoothMatch.setConnectedDeviceName", name); }
		@Implementation protected static void onBluetoothConnected() { record("BluetoothMatch.onBluetoothConnected"); }
		@Implementation protected static void onBluetoothConnectLost() { record("BluetoothMatch.onBluetoothConnectLost"); }
		@Implementation protected static void finishDeviceListActivity() { record("BluetoothMatch.finishDeviceListActivity"); }
	}

	@Implements(AmazonService.class)
	public static class AmazonServiceNatives {
		@Implementation protected static void onWhisperSyncDiskWriteComplete() { record("AmazonService.onWhisperSyncDiskWriteComplete"); }
		@Implementation protected static void onWhisperSyncNewClientData() { record("AmazonService.onWhisperSyncNewClientData"); }
		@Implementation protected static void onWhisperSyncDataUploadedToCloud() { record("AmazonService.onWhisperSyncDataUploadedToCloud"); }
		@Implementation protected static void onWhisperSyncFirstSynchronize() { record("AmazonService.onWhisperSyncFirstSynchronize"); }
		@Implementation protected static void onWhisperSyncThrottled() { record("AmazonService.onWhisperSyncThrottled"); }
	}
}
