package com.gartarel.nba2klive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.NativeLibrary;

/**
 * Starts the game as Android does, in a fresh process: the singletons empty, no native call made.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected ActivityController<GlobalApplication> controller;
	protected GlobalApplication app;

	@Before
	public void startGame() throws Exception {
		NativeLibrary.reset();
		for (String singleton : new String[] { "com.gartarel.nba2klive.StoreFrontManager.mInstance",
				"com.obtelin.nba.bluetooth.BluetoothMatch.mInstance", "com.obtelin.platformService.AmazonService.sInstance" }) {
			int dot = singleton.lastIndexOf('.');
			Field field = Class.forName(singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
		controller = Robolectric.buildActivity(GlobalApplication.class).setup();
		app = controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, while other threads work.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}
}
