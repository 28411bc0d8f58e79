/*
 * Stand-in for the game's C++ core, the native library "android-interface" that
 * com.solratix.cinterface.AndroidInterface loads. The game and its renderer are not rebuilt here:
 * each native method only writes one line to standard error that names the call and its
 * arguments, so a run shows what reached the game. When the environment variable
 * ANDROID_INTERFACE_LOG names a file, the same lines are appended to it as well.
 * getTextureID returns the index it is given; getClientSecret returns an empty string.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FN(name) Java_com_solratix_cinterface_AndroidInterface_##name

static void say(const char *format, ...)
{
	static FILE *log_file = NULL;
	static int log_checked = 0;
	va_list args;

	if (!log_checked) {
		const char *path = getenv("ANDROID_INTERFACE_LOG");
		log_checked = 1;
		if (path != NULL && path[0] != '\0')
			log_file = fopen(path, "a");
	}
	fputs("[android-interface] ", stderr);
	va_start(args, format);
	vfprintf(stderr, format, args);
	va_end(args);
	fputc('\n', stderr);
	fflush(stderr);
	if (log_file != NULL) {
		va_start(args, format);
		vfprintf(log_file, format, args);
		va_end(args);
		fputc('\n', log_file);
		fflush(log_file);
	}
}

JNIEXPORT void JNICALL FN(initAndroidInterface)(JNIEnv *env, jclass cls, jobject app)
{
	say("initAndroidInterface app=%s", app != NULL ? "set" : "null");
}

JNIEXPORT void JNICALL FN(pauseAndroidInterface)(JNIEnv *env, jclass cls)
{
	say("pauseAndroidInterface");
}

JNIEXPORT void JNICALL FN(resumeAndroidInterface)(JNIEnv *env, jclass cls)
{
	say("resumeAndroidInterface");
}

JNIEXPORT jint JNICALL FN(getTextureID)(JNIEnv *env, jclass cls, jint index)
{
	say("getTextureID %d", index);
	return index;
}

JNIEXPORT void JNICALL FN(touchEvent)(JNIEnv *env, jclass cls, jint type, jobjectArray infos)
{
	jsize count = infos != NULL ? (*env)->GetArrayLength(env, infos) : 0;
	char line[512];
	int used = snprintf(line, sizeof line, "touchEvent type=%d points=%d", type, count);
	jsize i;

	for (i = 0; i < count && used < (int) sizeof line; i++) {
		jobject info = (*env)->GetObjectArrayElement(env, infos, i);
		if (info == NULL) {
			used += snprintf(line + used, sizeof line - used, " (null)");
			continue;
		}
		jclass info_class = (*env)->GetObjectClass(env, info);
		jmethodID get_x = (*env)->GetMethodID(env, info_class, "getCoorX", "()F");
		jmethodID get_y = (*env)->GetMethodID(env, info_class, "getCoorY", "()F");
		used += snprintf(line + used, sizeof line - used, " (%.1f,%.1f)",
			(*env)->CallFloatMethod(env, info, get_x), (*env)->CallFloatMethod(env, info, get_y));
		(*env)->DeleteLocalRef(env, info_class);
		(*env)->DeleteLocalRef(env, info);
	}
	say("%s", line);
}

JNIEXPORT void JNICALL FN(initCScene)(JNIEnv *env, jclass cls, jfloat width, jfloat height, jfloat scale, jboolean high)
{
	say("initCScene %.0fx%.0f scale=%.1f renderHigh=%s", width, height, scale, high ? "true" : "false");
}

JNIEXPORT void JNICALL FN(paint)(JNIEnv *env, jclass cls, jboolean use_vbo)
{
	say("paint renderHigh=%s", use_vbo ? "true" : "false");
}

JNIEXPORT void JNICALL FN(onBackPressed)(JNIEnv *env, jclass cls)
{
	say("onBackPressed");
}

JNIEXPORT void JNICALL FN(pauseCScene)(JNIEnv *env, jclass cls)
{
	say("pauseCScene");
}

JNIEXPORT void JNICALL FN(process)(JNIEnv *env, jclass cls)
{
	say("process");
}

JNIEXPORT void JNICALL FN(genShadow)(JNIEnv *env, jclass cls)
{
	say("genShadow");
}

JNIEXPORT void JNICALL FN(reloadGLObjects)(JNIEnv *env, jclass cls)
{
	say("reloadGLObjects");
}

JNIEXPORT void JNICALL FN(keyboardUpdateEvent)(JNIEnv *env, jclass cls, jstring text, jint length)
{
	const char *chars = text != NULL ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	say("keyboardUpdateEvent text=\"%s\" length=%d", chars != NULL ? chars : "", length);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL FN(keyboardDoneEvent)(JNIEnv *env, jclass cls)
{
	say("keyboardDoneEvent");
}

JNIEXPORT void JNICALL FN(alertImageSaved)(JNIEnv *env, jclass cls)
{
	say("alertImageSaved");
}

JNIEXPORT void JNICALL FN(sendImageFromCamera)(JNIEnv *env, jclass cls, jbyteArray data, jfloat width, jfloat height)
{
	say("sendImageFromCamera bytes=%d size=%.0fx%.0f", data != NULL ? (*env)->GetArrayLength(env, data) : 0, width, height);
}

JNIEXPORT void JNICALL FN(sendTextureToBoard)(JNIEnv *env, jclass cls, jbyteArray data, jfloat width, jfloat height)
{
	say("sendTextureToBoard bytes=%d size=%.0fx%.0f", data != NULL ? (*env)->GetArrayLength(env, data) : 0, width, height);
}

JNIEXPORT void JNICALL FN(didReceiveScuNotification)(JNIEnv *env, jclass cls, jint notification)
{
	say("didReceiveScuNotification %d", notification);
}

JNIEXPORT jstring JNICALL FN(getClientSecret)(JNIEnv *env, jclass cls)
{
	say("getClientSecret");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL FN(sendDataFromPs4)(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
	say("sendDataFromPs4 bytes=%d length=%d", data != NULL ? (*env)->GetArrayLength(env, data) : 0, length);
}
