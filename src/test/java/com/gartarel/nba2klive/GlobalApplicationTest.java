package com.gartarel.nba2klive;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bda.controller.Controller;
import com.obtelin.nba.MogaControllerListener;

import org.junit.Test;

public class GlobalApplicationTest extends GameHarness {
	@Test
	public void startHandsEachPartItsHandlersAndControllerUntilDestroyed() {
		assertSame(app, GlobalApplication.GetInstance());
		assertNotNull(GlobalApplication.mStoreHandler);
		assertNotNull(app.mBluetoothHandler);
		assertTrue(Controller.getInstance(app).mListener instanceof MogaControllerListener);

		controller.pause().stop().destroy();
		assertNull(Controller.getInstance(app).mListener);
	}
}
