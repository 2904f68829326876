package com.sollavio;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * For the tests: launches the game from a fresh start, as the launcher does, and reads what the
 * engine stand-in was told. The game keeps its state in statics, which live as long as the test JVM.
 */
final class Engine {

    private static final String[] FLAVOURS = { "debug", "amazon", "humble", "lite", "downloader" };

    /** Launches through create, start and resume, with the engine's flags named ("amazon", ...) set. */
    static ActivityController<SollaVioActivity> launch(String... flags) {
        for (String flavour : FLAVOURS) {
            System.clearProperty("sollavio." + flavour);
        }
        for (String flag : flags) {
            System.setProperty("sollavio." + flag, "true");
        }
        for (String field : new String[] { "gamepadListenerHelper", "mDownloaderClientStub", "mRemoteService", "agsClient" }) {
            setStatic(SollaVioActivity.class, field, null);
        }
        setStatic(SollaVioActivity.class, "gameCreated", false);
        ((List<?>) getStatic(SollaVioActivity.class, "pakFiles")).clear();
        return Robolectric.buildActivity(SollaVioActivity.class, GameStart.launcherIntent()).setup();
    }

    /** The engine stand-in's lines so far, oldest first. */
    static List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            lines.add(item.msg);
        }
        return lines;
    }

    static Object getStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
