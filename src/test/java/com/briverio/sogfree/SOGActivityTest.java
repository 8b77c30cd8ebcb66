/*
 * Starts SOGActivity under Robolectric and checks its layout, the device identifier it picks, the
 * folders it makes, and how pause and resume reach the accelerometer and the engine. The
 * identifier is read from Utils.Android_ID, which a second start in the same test overwrites.
 */
package com.briverio.sogfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.briverio.sog.GameView;
import com.briverio.sog.natives.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SOGActivityTest extends GameHarness {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startsWithTheLayoutAndTheAndroidIdPaddedTo40() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		SOGActivity activity = startGame().get();

		assertTrue(activity.findViewById(R.id.glsurfaceview) instanceof GameView);
		assertEquals(View.GONE, activity.findViewById(R.id.WebView01).getVisibility());
		// The 16-character ANDROID_ID gains 24 zeros to reach 40 characters.
		assertEquals("9774d56d682e549c000000000000000000000000", Utils.Android_ID);
		assertEquals(Utils.Android_ID, SOGActivity.UNIQUE_DEVICE_IDENTIFIER);
		assertTrue(new File(SOGActivity.writeFolderPath).isDirectory());
		assertNotNull(SOGActivity.apkFilePath);
	}

	@Test
	public void withoutAndroidIdTakesThePhonesDeviceIdElseBadId() {
		TelephonyManager phone = context.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("356938035643809");
		startGame();
		assertEquals("356938035643809", Utils.Android_ID);

		// With the phone's device ID gone as well, the identifier falls back to "BADID".
		shadowOf(phone).setDeviceId(null);
		startGame();
		assertEquals("BADID", Utils.Android_ID);
	}

	@Test
	public void pauseStopsTheAccelerometerAndTheEngineResumeStartsThem() {
		// Built without startGame, so no accelerometer is added, and pause and resume must still
		// go through without one.
		Robolectric.buildActivity(SOGActivity.class).setup().pause().resume(); // a phone with no accelerometer
		ActivityController<SOGActivity> game = startGame();
		bootEngine(game.get());
		SensorManager sensors = context.getSystemService(SensorManager.class);
		// Counted after boot, so only the pause and resume lines are compared.
		int booted = engine().size();

		game.pause();
		// The activity itself is the sensor listener: pause unregisters it and resume registers it
		// again.
		assertFalse(shadowOf(sensors).hasListener(game.get()));
		game.resume();
		assertTrue(shadowOf(sensors).hasListener(game.get()));
		assertEquals(Arrays.asList("FreePause()", "FreeResume()"), engine().subList(booted, engine().size()));
	}
}
