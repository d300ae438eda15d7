package com.gartarel.nba2klive;

import org.junit.Test;

/**
 * The start, run by `mvn -q test -Dtest=Start`: builds GlobalApplication through create, start
 * and resume, says that it runs, then pauses and destroys it.
 */
public class Start extends GameHarness {
	@Test
	public void run() {
		System.out.println("GlobalApplication runs: " + app.getComponentName().flattenToShortString());
		controller.pause().stop().destroy();
	}
}
