/*
 * Feeds the game's GL surface view touches, keys, trackball motion and an accelerometer reading
 * after the engine has booted, and checks the engine line each becomes, in order. touch and
 * touchFrom build multi-finger MotionEvents, so pointer ids can differ from pointer indexes.
 */
package com.briverio.sogfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest extends GameHarness {
	/** A touch with one finger at each x, y pair, the nth finger with pointer id n. */
	private static MotionEvent touch(int action, int... xy) {
		return touchFrom(0, action, xy);
	}

	/** The same, the nth finger with pointer id first + n. */
	private static MotionEvent touchFrom(int first, int action, int... xy) {
		// xy holds x, y pairs, so four values give two fingers, and an odd trailing value is
		// dropped by the integer division.
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = first + i;
			places[i] = new MotionEvent.PointerCoords();
			places[i].x = xy[2 * i];
			places[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, fingers, ids, places, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchKeysTrackballAndTiltReachTheEngine() {
		SOGActivity activity = startGame().get();
		bootEngine(activity);
		int booted = engine().size();
		View view = activity.findViewById(R.id.glsurfaceview);

		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
		// The 1 << 8 puts pointer index 1 into the action, so this press is the second finger, at
		// 300, 400 with id 1. The expected list shows 0 for a press, 1 for a move and 2 for a
		// lift, with the pointer id last.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 15, 25, 300, 400));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 15, 25, 300, 400));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
		// With ids starting at 1, index 1 is the finger at 70, 80 whose id is 2, so the engine
		// gets the id, not the index.
		view.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 50, 60, 70, 80));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Menu is consumed by the view, yet the expected list below holds no line for it.
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1.5f, -2, 0));
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// Each axis reaches the engine divided by -9.8, so 9.8, -19.6 and 4.9 become -1.00, 2.00
		// and -0.50.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 9.8f, -19.6f, 4.9f }).build());

		assertEquals(Arrays.asList("AddTouchEvent(10, 20, 0, 0)", "AddTouchEvent(15, 25, 1, 0)",
				"AddTouchEvent(300, 400, 0, 1)", "AddTouchEvent(300, 400, 2, 1)", "AddTouchEvent(15, 25, 2, 0)", "AddTouchEvent(70, 80, 0, 2)",
				"AddKeyEvent(0, 0)", "AddKeyEvent(0, 1)", "TrackballPush()", "TrackballMove(1.50, -2.00)",
				"SetAcceleration(-1.00, 2.00, -0.50)"), engine().subList(booted, engine().size()));
	}
}
