/*
 * Drives GameRenderer by hand on the test thread with the GL10 proxy from GameHarness, and checks
 * the engine lines the frames add. The first frame boots the engine, and a remade surface holds
 * the engine back for four frames before it reloads textures.
 */
package com.briverio.sogfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.sog.GameRenderer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest extends GameHarness {
	@Test
	public void firstFrameBootsTheEngineLaterFramesRender() {
		SOGActivity activity = startGame().get();
		// Lines printed while the activity starts are counted here, so the assertion sees only
		// what the frames add.
		int started = engine().size();
		GameRenderer renderer = bootEngine(activity);
		renderer.onDrawFrame(gl);

		String documents = SOGActivity.writeFolderPath;
		assertEquals(Arrays.asList("Register()", "InitAll()", "SetResolution(800, 480)",
				"SetAppDir(" + documents + "/assets)", "SetDocDir(" + documents + ")",
				"SetApkPath(" + SOGActivity.apkFilePath + ")", "FreeInit()", "FreeRender()", "FreeRender()"), engine().subList(started, engine().size()));
		assertTrue(new File(documents, "assets").isDirectory());
		assertEquals("800x480", SOGActivity.SCREENSIZE);
	}

	@Test
	public void surfaceMadeAgainWaitsClearsOnceThenReloadsTextures() {
		GameRenderer renderer = bootEngine(startGame().get());
		int booted = engine().size();

		renderer.onSurfaceCreated(gl, null);
		for (int frame = 0; frame < 4; frame++)
			renderer.onDrawFrame(gl);
		// Four frames after the surface is remade add no engine lines, and the GL proxy has seen
		// glClear once in the whole test.
		assertEquals(booted, engine().size());
		assertEquals(1, Collections.frequency(glCalls, "glClear"));
		renderer.onDrawFrame(gl);
		renderer.onDrawFrame(gl);
		assertEquals(Arrays.asList("FreeReloadTextures()", "FreeRender()"), engine().subList(booted, engine().size()));
		assertEquals(1, Collections.frequency(glCalls, "glClear"));
	}
}
