/*
 * Native sinks that forward touch, key, accelerometer and trackball input into the engine.
 */
package com.briverio.sog.natives;

public class InputMgr {
	public static native void AddTouchEvent(int x, int y, int action, int pointer_id);
	public static native void AddKeyEvent(int keycode, int keypush);
	public static native void SetAcceleration(float x,float y,float z);
	public static native void TrackballMove(float x,float y);
	public static native void TrackballPush();
}
