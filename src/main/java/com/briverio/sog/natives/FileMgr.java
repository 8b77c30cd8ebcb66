/*
 * Native setters that pass the app, document and APK paths to the engine.
 */
package com.briverio.sog.natives;

public class FileMgr {
	public static native void SetAppDir(String path);
	public static native void SetDocDir(String path);
	public static native void SetApkPath(String path);
}
