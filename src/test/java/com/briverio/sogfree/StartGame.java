package com.briverio.sogfree;

import com.briverio.sog.GameRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as the phone would, with Robolectric as the phone:
 * mvn -q test -Dtest=StartGame
 * SOGActivity is created and resumed, then the GL thread's part: the surface is made,
 * sized 800x480, and three frames are drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame extends GameHarness {
	@Test
	public void start() {
		SOGActivity activity = startGame().get();
		renderer(activity).onSurfaceCreated(gl, null);
		GameRenderer renderer = bootEngine(activity);
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
	}
}
