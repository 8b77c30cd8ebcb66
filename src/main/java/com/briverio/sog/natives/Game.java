/*
 * Native engine calls for lifecycle (init, pause, resume, stop), per-frame update and render, and
 * texture reload.
 */
package com.briverio.sog.natives;

public class Game {
	public static native void FreeInit();
	public static native void FreeUpdate();
	public static native void FreeRender();
	public static native void FreeStop();
	public static native void FreePause();
	public static native void FreeBeginFrame();
	public static native void FreeEndFrame();
	public static native void FreeReloadTextures();
	public static native void FreeResume();
}
