package com.sollavio;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as a launcher would, in Robolectric with the engine stand-in, and prints the
 * engine's lines: mvn -q test -Dtest=GameStart (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        ActivityController<SollaVioActivity> game = Robolectric.buildActivity(SollaVioActivity.class, launcherIntent());
        game.setup();
        showSurface(game.get());
        game.pause().stop();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("engine")) {
            System.out.println(line.msg);
        }
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SollaVioActivity.class);
    }

    /**
     * Does what the window system does once the game's window shows: hands its SurfaceView a surface.
     */
    static void showSurface(SollaVioActivity activity) {
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }
}
