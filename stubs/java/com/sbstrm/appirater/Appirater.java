package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the Appirater rating prompt: counts launches and significant events in preferences
 * and, once enough of both have passed, asks for a rating at a launch. Rate opens the store page,
 * later starts the count again, and no, thanks stops the prompt for good.
 */
public class Appirater {

    static final int LAUNCHES_UNTIL_PROMPT = 5;
    static final int EVENTS_UNTIL_PROMPT = 5;
    private static final String PREFS_NAME = "appirater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String EVENT_COUNT = "event_count";
    private static final String DONT_SHOW = "dontshowagain";

    public static void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return;
        }
        int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(LAUNCH_COUNT, launches).commit();
        // Unlike the library, this never checks how many days have passed since the first launch,
        // so the fifth launch already prompts once five significant events are counted.
        if (launches >= LAUNCHES_UNTIL_PROMPT && prefs.getInt(EVENT_COUNT, 0) >= EVENTS_UNTIL_PROMPT) {
            showRateDialog(context, prefs);
        }
    }

    public static void significantEvent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (!prefs.getBoolean(DONT_SHOW, false)) {
            prefs.edit().putInt(EVENT_COUNT, prefs.getInt(EVENT_COUNT, 0) + 1).commit();
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        final String packageName = context.getPackageName();
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy playing " + appName + ", would you mind taking a moment to rate it?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                        prefs.edit().putBoolean(DONT_SHOW, true).commit();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(LAUNCH_COUNT, 0).putInt(EVENT_COUNT, 0).commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW, true).commit();
                    }
                })
                .show();
    }
}
