/*
 * Checks the music player under Robolectric's media shadows. play() launches the game, mounts a
 * pak that holds the one track, gives every media source a 60000 ms duration and no preparation
 * delay, and starts the track. It then fetches the resulting MediaPlayer through Engine.getStatic
 * so that its shadow can be inspected. Both tests run the main looper and compare the player's
 * state with the last line the engine recorded. The static fields are only meaningful after play()
 * has run in the same test.
 */
package com.sollavio;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private static ActivityController<SollaVioActivity> game;
    private static MediaPlayer player;

    private static void play(boolean looping) throws Exception {
        game = Engine.launch();
        PakTest.mount("music.pak", "music/theme.ogg");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayer.playMusic("music/theme.ogg", looping);
        player = (MediaPlayer) Engine.getStatic(MusicPlayer.class, "mediaPlayer");
    }

    private static String last() {
        List<String> lines = Engine.lines();
        return lines.get(lines.size() - 1);
    }

    @Test
    public void pakTrackPlaysPausesResumesAndStops() throws Exception {
        play(true);
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals("nativeSetMusicStartTime()", last());
        // Idling 1500 ms advances the shadow player's clock, so time() is expected to report
        // exactly that position.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(1500, MusicPlayer.time());
        MusicPlayer.setMusicGain(0.25f);
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);
        MusicPlayer.pause();
        assertEquals(0, MusicPlayer.time());
        MusicPlayer.resume();
        assertTrue(player.isPlaying());
        assertTrue(last().startsWith("nativeResyncMusicStartTime("));
        MusicPlayer.stopMusic();
        assertFalse(player.isPlaying());
    }

    @Test
    public void trackPreparedWhileGamePausedStartsOnResume() throws Exception {
        play(false);
        game.pause();
        ShadowLooper.idleMainLooper();
        // Preparation completes during the pause, but neither playback nor the start-time call may
        // happen until the game resumes.
        assertFalse(player.isPlaying() || Engine.lines().contains("nativeSetMusicStartTime()"));
        game.resume();
        assertTrue(player.isPlaying() && !player.isLooping());
        assertEquals("nativeSetMusicStartTime()", last());
    }
}
