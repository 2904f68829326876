/*
 * Stand-in for the game's native engine library, built under the name SollaVioActivity loads. The
 * real engine is not rebuilt here: each native method of SollaVioActivity that the Java side calls
 * writes one line to Android's log under the tag "engine", naming the call and its arguments. The
 * build flags read Java system properties (false when unset) so every flavour can be started:
 * sollavio.debug, sollavio.amazon, sollavio.humble, sollavio.lite and sollavio.downloader.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) Java_com_sollavio_SollaVioActivity_##name

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"), (*env)->NewStringUTF(env, line));
}

static jboolean flag(JNIEnv *env, const char *call, const char *property)
{
    jclass booleanClass = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID getBoolean = (*env)->GetStaticMethodID(env, booleanClass, "getBoolean", "(Ljava/lang/String;)Z");
    jboolean value = (*env)->CallStaticBooleanMethod(env, booleanClass, getBoolean, (*env)->NewStringUTF(env, property));
    say(env, "%s() = %s", call, value ? "true" : "false");
    return value;
}

/* Calls say with a Java string argument as UTF-8, or "null". */
#define SAY_STRING(env, str, fmt, ...) do { \
    const char *s = (str) ? (*env)->GetStringUTFChars(env, str, NULL) : "null"; \
    say(env, fmt, s, ##__VA_ARGS__); \
    if (str) (*env)->ReleaseStringUTFChars(env, str, s); } while (0)

JNIEXPORT void JNICALL FN(nativeStaticInit)(JNIEnv *env, jclass cls) { say(env, "nativeStaticInit()"); }

JNIEXPORT void JNICALL FN(nativeOnCreate)(JNIEnv *env, jclass cls, jstring appDataPath, jstring locale,
        jint xRes, jint yRes, jfloat ppi, jboolean isOnTV)
{
    const char *loc = (*env)->GetStringUTFChars(env, locale, NULL);
    SAY_STRING(env, appDataPath, "nativeOnCreate(%s, %s, %d, %d, %.1f, %s)", loc, xRes, yRes, ppi,
               isOnTV ? "true" : "false");
    (*env)->ReleaseStringUTFChars(env, locale, loc);
}

JNIEXPORT void JNICALL FN(nativeSetSurface)(JNIEnv *env, jclass cls, jobject surface)
{
    say(env, "nativeSetSurface(%s)", surface ? "surface" : "null");
}

JNIEXPORT void JNICALL FN(nativeOnResume)(JNIEnv *env, jclass cls) { say(env, "nativeOnResume()"); }
JNIEXPORT void JNICALL FN(nativeOnPause)(JNIEnv *env, jclass cls) { say(env, "nativeOnPause()"); }
JNIEXPORT void JNICALL FN(nativeOnStop)(JNIEnv *env, jclass cls) { say(env, "nativeOnStop()"); }

JNIEXPORT void JNICALL FN(nativeOnTouchBegin)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    say(env, "nativeOnTouchBegin(%.1f, %.1f)", x, y);
}

JNIEXPORT void JNICALL FN(nativeOnTouchMove)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    say(env, "nativeOnTouchMove(%.1f, %.1f)", x, y);
}

JNIEXPORT void JNICALL FN(nativeOnTouchEnd)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    say(env, "nativeOnTouchEnd(%.1f, %.1f)", x, y);
}

JNIEXPORT void JNICALL FN(nativeMountPak)(JNIEnv *env, jclass cls, jstring filename)
{
    SAY_STRING(env, filename, "nativeMountPak(%s)");
}

JNIEXPORT void JNICALL FN(nativeMountPakWithOffsetAndSize)(JNIEnv *env, jclass cls, jstring filename,
        jlong offset, jlong size)
{
    SAY_STRING(env, filename, "nativeMountPakWithOffsetAndSize(%s, %lld, %lld)", (long long) offset, (long long) size);
}

JNIEXPORT void JNICALL FN(nativeTriggerCallback)(JNIEnv *env, jclass cls, jint callbackID, jboolean isSuccess)
{
    say(env, "nativeTriggerCallback(%d, %s)", callbackID, isSuccess ? "true" : "false");
}

JNIEXPORT void JNICALL FN(nativeSetMusicStartTime)(JNIEnv *env, jclass cls) { say(env, "nativeSetMusicStartTime()"); }

JNIEXPORT void JNICALL FN(nativeResyncMusicStartTime)(JNIEnv *env, jclass cls, jlong offset)
{
    say(env, "nativeResyncMusicStartTime(%lld)", (long long) offset);
}

JNIEXPORT jboolean JNICALL FN(nativeBackPressed)(JNIEnv *env, jclass cls)
{
    say(env, "nativeBackPressed()");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(nativeOnKey)(JNIEnv *env, jclass cls, jint keyCode, jint action, jfloat analog)
{
    say(env, "nativeOnKey(%d, %d, %.1f)", keyCode, action, analog);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(nativeIsDebugBuild)(JNIEnv *env, jclass cls)
{
    return flag(env, "nativeIsDebugBuild", "sollavio.debug");
}

JNIEXPORT jboolean JNICALL FN(nativeIsAmazonBuild)(JNIEnv *env, jclass cls)
{
    return flag(env, "nativeIsAmazonBuild", "sollavio.amazon");
}

JNIEXPORT jboolean JNICALL FN(nativeIsHumbleBundleBuild)(JNIEnv *env, jclass cls)
{
    return flag(env, "nativeIsHumbleBundleBuild", "sollavio.humble");
}

JNIEXPORT jboolean JNICALL FN(nativeIsLiteBuild)(JNIEnv *env, jclass cls)
{
    return flag(env, "nativeIsLiteBuild", "sollavio.lite");
}

JNIEXPORT jboolean JNICALL FN(nativeDownloaderEnabled)(JNIEnv *env, jclass cls)
{
    return flag(env, "nativeDownloaderEnabled", "sollavio.downloader");
}

JNIEXPORT void JNICALL FN(nativeSetDownloaderProgress)(JNIEnv *env, jclass cls, jfloat progress)
{
    say(env, "nativeSetDownloaderProgress(%.2f)", progress);
}

JNIEXPORT void JNICALL FN(nativeSetDownloaderState)(JNIEnv *env, jclass cls, jint state)
{
    say(env, "nativeSetDownloaderState(%d)", state);
}

JNIEXPORT void JNICALL FN(nativeSetDownloaderPauseReason)(JNIEnv *env, jclass cls, jint reason)
{
    say(env, "nativeSetDownloaderPauseReason(%d)", reason);
}

JNIEXPORT jboolean JNICALL FN(nativeVideoComplete)(JNIEnv *env, jclass cls)
{
    say(env, "nativeVideoComplete()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(nativeGamepadConnected)(JNIEnv *env, jclass cls, jboolean connected)
{
    say(env, "nativeGamepadConnected(%s)", connected ? "true" : "false");
}
