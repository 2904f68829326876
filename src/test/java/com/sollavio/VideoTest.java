/*
 * Follows a video from the game's playVideo call through VideoPlayerActivity and back, and checks
 * how AspectRatioVideoView measures itself. The first test expects playVideo to start
 * VideoPlayerActivity for a result, with a resource URI in the "file" extra. The position must
 * survive a pause unless a new intent arrives. A touch or the end of the video finishes the
 * activity, and once the result returns to the game the engine records a nativeVideoComplete()
 * line.
 */
package com.sollavio;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoPlaysUntilTouchedAndEngineIsTold() {
        SollaVioActivity game = Engine.launch().get();
        SollaVioActivity.playVideo("movies/intro.mp4");
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("android.resource://com.sollavio/0", intent.getStringExtra("file"));
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoView view = player.get().findViewById(R.id.videoView);
        assertEquals(intent.getStringExtra("file"), shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());
        view.seekTo(4000);
        player.pause();
        // Seeking to 0 while paused makes sure that the 4000 ms restored on resume comes from what
        // the activity saved at pause.
        view.seekTo(0);
        player.resume();
        assertEquals(4000, view.getCurrentPosition());
        player.pause();
        // A new file delivered while paused is expected to start from 0, not from the saved
        // position.
        player.newIntent(new Intent().putExtra("file", "android.resource://com.sollavio/1"));
        player.resume();
        assertEquals(0, view.getCurrentPosition());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(player.get().isFinishing());
        // A second player, never touched, checks the other way out: the completion listener.
        VideoPlayerActivity ended = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        shadowOf((VideoView) ended.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        assertTrue(ended.isFinishing());
        shadowOf(game).receiveResult(intent, shadowOf(player.get()).getResultCode(), null);
        assertTrue(Engine.lines().contains("nativeVideoComplete()"));
    }

    @Test
    public void videoViewFillsScreenWidthKeepingRatio() {
        SollaVioActivity.AspectRatioVideoView view = new SollaVioActivity.AspectRatioVideoView(Engine.launch().get());
        view.setVideoSize(960, 541);
        view.measure(0, 0);
        // The default screen is 320 wide: 541 / 3 rounds up to 181.
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(181, view.getMeasuredHeight());
    }
}
