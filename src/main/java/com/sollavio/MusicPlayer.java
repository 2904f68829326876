/*
 * Plays one music track at a time through a single shared MediaPlayer, and keeps the native side's
 * music start time in step with it. setContext must be called first, because it creates the player
 * that playMusic, setMusicGain and time use directly. playMusic prepares asynchronously. The
 * prepared listener then either starts playback and reports the start time, or, while paused or
 * suspended, sets resumeMediaPlayer so that resume starts it later. pause records when playback
 * stopped, so resume can shift the native start time by the length of the gap.
 */
package com.sollavio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MusicPlayer {

    private static Context ctx;
    private static MediaPlayer mediaPlayer;
    /**
     * Only set by pause when the player was actually playing.
     */
    private static boolean paused = false;
    /**
     * True while the host is between onPause and onResume.
     */
    private static boolean suspended = false;
    /**
     * Set when preparation finished during a pause or suspension, and the start is still owed.
     */
    private static boolean resumeMediaPlayer = false;
    /**
     * Wall-clock milliseconds at the last pause, used to measure how long the music was held.
     */
    private static long pauseTime = 0;

    public static void setContext(Context context) {
        ctx = context;
        // The player is created once; later calls only replace the stored context.
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaplayer) {

                    if (paused || suspended)
                    {
                        // Start later, once resume() is called
                        resumeMediaPlayer = true;
                    }
                    else
                    {
                        mediaPlayer.start();
                        SollaVioActivity.nativeSetMusicStartTime();
                    }
                }
            });
        }
    }

    public static void playMusic(String filePath, boolean looping) {
        try {
            // Stopping first clears the paused flag, so a previous pause cannot carry over to the
            // new track.
            stopMusic();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor fd = SollaVioActivity.getAssetFileDescriptor(filePath);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player keeps its own copy of the descriptor, so this one is closed at once.
            fd.close();
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
        }
        catch (Exception ex) {
        }
    }

    public static void setMusicGain(float gain) {
        mediaPlayer.setVolume(gain, gain);
    }

    public static void stopMusic() {
        if (mediaPlayer != null) {
            // A paused player is stopped too, and its paused flag is cleared.
            if (mediaPlayer.isPlaying() || paused) {
                mediaPlayer.stop();
                paused = false;
            }
        }
    }

    public static void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pauseTime = System.currentTimeMillis();
                paused = true;
            }
        }
    }

    public static void resume() {
        if (paused || resumeMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                // A deferred start has never played, so the native side gets its start time now.
                if (resumeMediaPlayer) {
                    SollaVioActivity.nativeSetMusicStartTime();
                } else {
                    // Example: paused at 10000 ms and resumed at 13000 ms gives 3000, which the
                    // native side uses to move its start time forward.
                    long duration = System.currentTimeMillis() - pauseTime;
                    SollaVioActivity.nativeResyncMusicStartTime(duration);
                }
                resumeMediaPlayer = false;
            }
        }
        // Cleared even when nothing was paused, so a later resume does nothing until pause runs
        // again.
        paused = false;
    }

    public static void onPause() {
        pause();
        // Set after pausing, so a track that finishes preparing while the host is away defers its
        // start.
        suspended = true;
    }

    public static void onResume() {
        resume();
        suspended = false;
    }

    public static int time() {
        // Returns 0 whenever the player is not playing, including while paused.
        return mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : 0;
    }

}
