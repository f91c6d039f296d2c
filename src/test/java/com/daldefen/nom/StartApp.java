package com.daldefen.nom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher, as a phone would, for run.seconds seconds (5 unless
 * given), then writes the screen to target/screen.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		phone.launch(MainMenu.class);
		// run.seconds is a system property: -Drun.seconds=10 runs for 10000 ms.
		phone.run(1000L * Integer.getInteger("run.seconds", 5));
		phone.savePng("screen");
	}
}
