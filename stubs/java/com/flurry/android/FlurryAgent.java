package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: sessions and events, with their parameters, are written
 * to Android's log under the "FlurryAgent" tag instead of being sent. setLogEnabled adds the
 * agent's own debug lines.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = false;
    private static String apiKey = null;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onStartSession(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "session started: " + key);
        if (logEnabled) {
            Log.d(TAG, "package " + context.getPackageName());
        }
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended: " + apiKey);
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "event: " + eventName + " " + parameters);
    }
}
