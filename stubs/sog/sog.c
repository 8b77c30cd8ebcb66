/*
 * Stand-in for the game's native engine, the library "sog" that GameRenderer loads.
 * It is not the engine: it draws nothing and runs no game. Each native method that the
 * Java side calls reports its name and the values it was handed, one line each, through
 * the engine's print callback com.briverio.sog.natives.Utils.Print.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass utils = (*env)->FindClass(env, "com/briverio/sog/natives/Utils");
	jmethodID print = (*env)->GetStaticMethodID(env, utils, "Print", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, utils, print, (*env)->NewStringUTF(env, line));
}

/* Reports name(text) for a method handed one string. */
static void report_string(JNIEnv *env, const char *name, jstring text)
{
	const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	report(env, "%s(%s)", name, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, text, chars);
}

#define NATIVE(cls, name) JNIEXPORT void JNICALL Java_com_briverio_sog_##cls##_##name
#define NO_ARGS(cls, name) NATIVE(cls, name)(JNIEnv *env, jclass c) { report(env, #name "()"); }

NO_ARGS(natives_Utils, Register)
NO_ARGS(natives_Utils, InitAll)
NATIVE(natives_Utils, SetResolution)(JNIEnv *env, jclass c, jint w, jint h)
{
	report(env, "SetResolution(%d, %d)", w, h);
}

NATIVE(natives_FileMgr, SetAppDir)(JNIEnv *env, jclass c, jstring path) { report_string(env, "SetAppDir", path); }
NATIVE(natives_FileMgr, SetDocDir)(JNIEnv *env, jclass c, jstring path) { report_string(env, "SetDocDir", path); }
NATIVE(natives_FileMgr, SetApkPath)(JNIEnv *env, jclass c, jstring path) { report_string(env, "SetApkPath", path); }

NO_ARGS(natives_Game, FreeInit)
NO_ARGS(natives_Game, FreeRender)
NO_ARGS(natives_Game, FreePause)
NO_ARGS(natives_Game, FreeResume)
NO_ARGS(natives_Game, FreeReloadTextures)

NATIVE(natives_InputMgr, AddTouchEvent)(JNIEnv *env, jclass c, jint x, jint y, jint action, jint pointer_id)
{
	report(env, "AddTouchEvent(%d, %d, %d, %d)", x, y, action, pointer_id);
}
NATIVE(natives_InputMgr, AddKeyEvent)(JNIEnv *env, jclass c, jint keycode, jint keypush)
{
	report(env, "AddKeyEvent(%d, %d)", keycode, keypush);
}
NATIVE(natives_InputMgr, SetAcceleration)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	report(env, "SetAcceleration(%.2f, %.2f, %.2f)", x, y, z);
}
NATIVE(natives_InputMgr, TrackballMove)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
	report(env, "TrackballMove(%.2f, %.2f)", x, y);
}
NO_ARGS(natives_InputMgr, TrackballPush)

NATIVE(AsyncHttpRequest, RequestEnded)(JNIEnv *env, jclass c, jstring text, jint requestid)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	report(env, "RequestEnded(%s, %d)", chars, requestid);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}
