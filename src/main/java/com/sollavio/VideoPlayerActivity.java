/*
 * Full-screen activity that plays the video named by the "file" intent extra in a VideoView looked
 * up by resource name. It closes when the video ends, when the screen is touched, or when no file
 * is given. onCreate and onNewIntent both read the extra and pass it to playFileRes, which either
 * sets the path or stops and finishes. The playback position is kept in a field across onPause and
 * onResume, and in the saved-state bundle under "pos" across recreation. System-bar flags are
 * applied by API-specific helpers on creation and on every resume.
 */
package com.sollavio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity implements
        MediaPlayer.OnCompletionListener, View.OnTouchListener {

        private VideoView mVV;
        /**
         * Milliseconds into the video; onResume seeks here before starting.
         */
        private int position = 0;
        /**
         * IMMERSIVE_STICKY lets bars shown by a swipe hide again on their own.
         */
        private static final int kitKatSystemUIFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        private static final int kitKatHideUIDelay = 500;
        /**
         * Read once when the class loads and compared against KITKAT and JELLY_BEAN.
         */
        private static int apiLevel = android.os.Build.VERSION.SDK_INT;

         /**
          * Instantiated only after the apiLevel check confirms KitKat or later, which is what the
          * TargetApi annotation assumes.
          */
         @TargetApi(Build.VERSION_CODES.KITKAT)
         private class KitKatHelper {
                private void hideSystemUICallbackRun(SurfaceView sv) {
                         sv.setSystemUiVisibility(kitKatSystemUIFlags);
                }

                  private void initSurfaceView(final SurfaceView sv) {
                      sv.setSystemUiVisibility(kitKatSystemUIFlags);
                      sv.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                            public void onSystemUiVisibilityChange(int visibility) { }
                      });
                 }
         }

         /**
          * Used from Jelly Bean up to KitKat. It hides the status bar and dims navigation with
          * LOW_PROFILE, since no immersive flag is set.
          */
         @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
         private class JellyBeanHelper {
                   private void initSurfaceView(SurfaceView sv) {
                         sv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                 | View.SYSTEM_UI_FLAG_FULLSCREEN
                                 | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                  }
       }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout and view are found by name, so resources called videoplayer and
                // videoView must exist in the package.
                int viewID = getResources().getIdentifier("videoplayer", "layout", getPackageName());
                setContentView(viewID);
                // Rotation or recreation keeps the place that onSaveInstanceState stored.
                if (savedInstanceState != null)
                {
                        position = savedInstanceState.getInt("pos");
                }

                         String fileFromIntent = null;
                         Bundle b = getIntent().getExtras();

                         if (b != null) {
                                 fileFromIntent = b.getString("file");
                         }

                             int videoID = getResources().getIdentifier("videoView", "id", getPackageName());

                             mVV = findViewById(videoID);
                        // Draws the video surface above the rest of the window.
                        mVV.setZOrderOnTop(true);
                        if (apiLevel >= Build.VERSION_CODES.KITKAT)
                        {
                                new KitKatHelper().initSurfaceView(mVV);
                        }
                        else if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                                new JellyBeanHelper().initSurfaceView(mVV);
                        }
                        mVV.setOnCompletionListener(this);
                        mVV.setOnTouchListener(this);

                         // With no file, playFileRes has already stopped and finished the
                         // activity, so start is skipped.
                         if (playFileRes(fileFromIntent))
                         {
                             mVV.start();
                         }
        }

        @Override
        protected void onNewIntent(Intent newIntent) {
                 super.onNewIntent(newIntent);
                 // Replaces the stored intent so that getIntent below returns the new extras.
                 setIntent(newIntent);

                         String fileFromIntent = null;
                         Bundle b = getIntent().getExtras();

                         if (b != null) {
                                 fileFromIntent = b.getString("file");
                         }

                         // A new file starts from its beginning, not where the last one paused.
                         position = 0;
                         // Playback is not started here; onResume, which the framework calls after
                         // onNewIntent, seeks to position and starts.
                         playFileRes(fileFromIntent);
        }

        private boolean playFileRes(String fileFromIntent) {
                // A null or empty path ends the activity instead of leaving a blank player.
                if (fileFromIntent == null || fileFromIntent.length() == 0)
                {
                        stopPlaying();
                        return false;
                }
                mVV.setVideoPath(fileFromIntent);
                return true;
        }

        public void stopPlaying() {
                mVV.stopPlayback();
                finish();
        }

        /**
         * Reaching the end closes the activity the same way a touch does.
         */
        public void onCompletion(MediaPlayer mp) {
                mVV.stopPlayback();
                finish();
        }

        public boolean onTouch(View v, MotionEvent event) {
                // Any touch event, including the first down, skips the video; returning true
                // consumes it.
                stopPlaying();
                return true;
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
                super.onSaveInstanceState(savedInstanceState);
                // Stored under "pos" and read back in onCreate when the activity is recreated.
                savedInstanceState.putInt("pos", mVV.getCurrentPosition());
        }

        protected void onPause() {
                super.onPause();
                // The position is captured before pausing so onResume can seek back to it.
                position = mVV.getCurrentPosition();
                mVV.pause();
        }

        protected void onResume() {
                super.onResume();
                // After onCreate this seeks to 0 or to the restored position, then starts again.
                mVV.seekTo(position);
                mVV.start();

                // The flags are reapplied on each resume, since the bars can reappear while the
                // activity is in the background.
                if (apiLevel >= Build.VERSION_CODES.KITKAT)
                {
                        new KitKatHelper().initSurfaceView(mVV);
                }
                else if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                {
                        new JellyBeanHelper().initSurfaceView(mVV);
                }
        }
}
