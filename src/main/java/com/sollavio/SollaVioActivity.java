/*
 * Runs a native game engine inside a full-screen SurfaceView and forwards lifecycle, touch, key
 * and surface events to static native methods. In return it exposes static helpers that native
 * code can call. On first creation it copies a zip bundled in the assets into the OBB directory
 * and picks an analytics key from native build flags. It then goes through onNewIntent to
 * createGame, which mounts pak archives from the APK, from external storage or from validated
 * expansion files, and starts the expansion downloader when those files are absent or unverified.
 * The live instance is kept in the static self, which every static helper dereferences, so those
 * helpers assume onNewIntent has already run. Sign-in, achievements, leaderboards and cloud saves
 * go to the Amazon games client or to Google Play Games depending on mAmazonBuild, with outcomes
 * reported back through nativeTriggerCallback, and play time is measured between resume and pause
 * and folded into cloud-save metadata.
 */
package com.sollavio;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TimeFormatException;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.ads.ad.ADCode;
import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.FailReason;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.sbstrm.appirater.Appirater;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implements SurfaceHolder.Callback to pass the drawing surface to native code,
 * View.OnTouchListener for touch input, and IDownloaderClient to receive expansion-download state
 * and progress. The superclass supplies mHelper, getApiClient, isSignedIn,
 * beginUserInitiatedSignIn, signOut and the sign-in result callbacks used below.
 */
public class SollaVioActivity extends BaseGameActivity
implements SurfaceHolder.Callback, View.OnTouchListener, IDownloaderClient
{
    /**
     * Log tag used by debugPrint, which writes only in debug builds.
     */
    private static String TAG = "senri";
    
    /**
     * The current activity instance, assigned in onNewIntent. It stays null until the first intent
     * is handled, and every static helper below, as well as the Amazon service callback,
     * dereferences it.
     */
    private static SollaVioActivity self = null;
    
    /**
     * Read once when the class loads and compared against VERSION_CODES throughout to choose the
     * version-specific helpers.
     */
    private static int apiLevel = Build.VERSION.SDK_INT;
    
    /**
     * One key per build flavour; onCreate copies exactly one of these into flurryApiKey.
     */
    private static final String flurryApiKeyAmazon = "YOUR_FLURRY_API_KEY_AMAZON";
    private static final String flurryApiKeyGooglePlay = "YOUR_FLURRY_API_KEY_GOOGLE_PLAY";
    private static final String flurryApiKeyGooglePlayLite = "YOUR_FLURRY_API_KEY_GOOGLE_PLAY_LITE";
    private static final String flurryApiKeyHumbleBundle = "YOUR_FLURRY_API_KEY_HUMBLE_BUNDLE";
    
    /**
     * Set in onCreate and passed to FlurryAgent.onStartSession in onStart, which the activity
     * lifecycle runs after onCreate.
     */
    private static String flurryApiKey = null;
    
    /**
     * resIdToUri joins this prefix, the package name, FORESLASH and a resource id into an
     * android.resource URI.
     */
    public static final String ANDROID_RESOURCE = "android.resource://";
    public static final String FORESLASH = "/";
    
    /**
     * Static, so it is created once per process in onCreate and outlives recreated activities. It
     * stays null below ICE_CREAM_SANDWICH_MR1 because neither helper is built there.
     */
    private static GamepadListenerHelper gamepadListenerHelper = null;
    
    /**
     * Created by initSurfaceView. It is null in a fresh activity instance, which createGame uses
     * to tell that only the view has to be rebuilt.
     */
    private SurfaceView surfaceView = null;
    /**
     * Java-side index of every mounted pak, in mount order. getAssetFileDescriptor searches it
     * front to back, so the first pak that contains a path wins.
     */
    private static ArrayList<ZipResourceFile> pakFiles = new ArrayList<ZipResourceFile>();
    /**
     * Proxy to the download service. It is set only once onServiceConnected runs, and
     * setDownloaderAllowCellular does nothing while it is null.
     */
    private static IDownloaderService mRemoteService = null;
    /**
     * Created only when startDownloader finds a download is required. onStart and onStop connect
     * and disconnect it only when it exists.
     */
    private static IStub mDownloaderClientStub = null;
    /**
     * Filled from nativeIsDebugBuild in onCreate. Until then debugPrint drops every message.
     */
    private static boolean mDebugMode = false;
    /**
     * Selects the Amazon games client over Google Play Games in every sign-in, score, achievement
     * and cloud-save helper. It also changes what isLoggedIntoGoogle tests.
     */
    private static boolean mAmazonBuild = false;
    /**
     * Selects its own analytics key in onCreate and suppresses the rating prompt in
     * userRatingEvent.
     */
    private static boolean mHumbleBundleBuild = false;
    
    /**
     * Result of cachedMd5Matches. MATCH means the cached checksum equals the expected one,
     * MISMATCH means a different checksum is cached, and MISSING means nothing has been cached yet
     * for that file name.
     */
    private static enum DownloaderFilesDeliveredAndValidatedState
    {
        CHECKSUM_MATCH,
        CHECKSUM_MISMATCH,
        CHECKSUM_MISSING
    }
    
    /**
     * Only ordinal() of these constants reaches native code through nativeSetDownloaderState, so
     * the declaration order is the integer contract with the native side, and reordering or
     * inserting constants changes the numbers it receives.
     */
    private static enum DownloaderState
    {
        DL_DOWNLOADING,
        DL_PAUSED,
        DL_FINISHED,
        DL_VALIDATING,
        DL_VALIDATED,
    }
    
    /**
     * Passed to nativeSetDownloaderPauseReason by ordinal, so its order is part of the native
     * contract in the same way as DownloaderState.
     */
    private static enum DownloaderPauseReason
    {
        DL_GENERIC,
        DL_NO_INTERNET_CONNECTION,
        DL_LOW_DISK_SPACE,
        DL_CELLULAR_DATA_NOT_ALLOWED
    }
    
    /**
     * Non-null only between onServiceReady and onServiceNotReady. In Amazon builds
     * isLoggedIntoGoogle is exactly the test that this is non-null, so every Amazon path that
     * calls through it runs only after that check.
     */
    private static AmazonGamesClient agsClient = null;
    /**
     * Registered with AmazonGamesClient.initialize on each onResume of an Amazon build.
     */
    private static AmazonGamesCallback agsCallback = new AmazonGamesCallback() {
        @Override
        public void onServiceNotReady(AmazonGamesStatus status) {
            // Clearing the client makes isLoggedIntoGoogle false, so the score, achievement and
            // cloud helpers skip the Amazon calls.
            agsClient = null;
        }
        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient) {
            // store the GameClient
            agsClient = amazonGamesClient;
            agsClient.setPopUpLocation(PopUpLocation.TOP_CENTER);
            self.mHelper.notifyListener(true); // tell gameplayServices that we're ready
            // Every callback in this listener is empty, so sync outcomes go nowhere. getCloudData
            // and setCloudData read and write the game data map directly around their own
            // synchronize calls.
            agsClient.getWhispersyncClient().setWhispersyncEventListener(new WhispersyncEventListener() {
                @Override
                public void onSyncFailed(FailReason reason) {
                }
                public void onThrottled() {
                }
                public void onAlreadySynchronized() {
                }
                public void onFirstSynchronize() {
                }
                public void onDataUploadedToCloud() {
                }
                public void onNewCloudData() {
                }
                public void onDiskWriteComplete() {
                }
            });
        }
    };
    /**
     * The feature set requested each time the Amazon client is initialized in onResume.
     */
    private static EnumSet<AmazonGamesFeature> agsFeatures = EnumSet.of(AmazonGamesFeature.Achievements,
                                                                        AmazonGamesFeature.Leaderboards,
                                                                        AmazonGamesFeature.Whispersync);
    
    /*
     Achievement ids, indexed by the native achievement index
     */
    private static String[] achievements = {
        "CgkIooWj4PEPEAIQAw",   //00
        "CgkIooWj4PEPEAIQBA",   //01
        "CgkIooWj4PEPEAIQBQ",   //02
        "CgkIooWj4PEPEAIQBg",   //03
        "CgkIooWj4PEPEAIQBw",   //04
        "CgkIooWj4PEPEAIQCA",   //05
        "CgkIooWj4PEPEAIQCQ",   //06
        "CgkIooWj4PEPEAIQCg",   //07
        "CgkIooWj4PEPEAIQCw",   //08
        "CgkIooWj4PEPEAIQDA",   //09
        "CgkIooWj4PEPEAIQDQ",   //10
        "CgkIooWj4PEPEAIQDg",   //11
        "CgkIooWj4PEPEAIQDw",   //12
        "CgkIooWj4PEPEAIQEA",   //13
        "CgkIooWj4PEPEAIQEQ",   //14
        "CgkIooWj4PEPEAIQEg",   //15
        "CgkIooWj4PEPEAIQEw",   //16
        "CgkIooWj4PEPEAIQFA",   //17
        "CgkIooWj4PEPEAIQFQ",   //18
        "CgkIooWj4PEPEAIQFg",   //19
        "CgkIooWj4PEPEAIQFw",   //20
        "CgkIooWj4PEPEAIQGA",   //21
        "CgkIooWj4PEPEAIQGQ",   //22
        "CgkIooWj4PEPEAIQGg",   //23
        "CgkIooWj4PEPEAIQGw",   //24
        "UNUSED",               //25
        "CgkIooWj4PEPEAIQHA",   //26
        "CgkIooWj4PEPEAIQHQ",   //27
        "CgkIooWj4PEPEAIQHg",   //28
        "CgkIooWj4PEPEAIQHw",   //29
        "CgkIooWj4PEPEAIQIA",   //30
        "CgkIooWj4PEPEAIQIQ",   //31
        "CgkIooWj4PEPEAIQIg",   //32
        "CgkIooWj4PEPEAIQIw",   //33
        "CgkIooWj4PEPEAIQJA",   //34
        "CgkIooWj4PEPEAIQJQ",   //35
        "CgkIooWj4PEPEAIQJg",   //36
        "CgkIooWj4PEPEAIQJw"   //37
    };
    /*
        Leaderboard ids, indexed by the native leaderboard index
     */
    private static String[] leaderboards = { 
        "CgkIooWj4PEPEAIQAg",   //00
        "CgkIooWj4PEPEAIQKA",   //01
        "CgkIooWj4PEPEAIQKQ",   //02
        "CgkIooWj4PEPEAIQKg",   //03
        "CgkIooWj4PEPEAIQKw",   //04
        "CgkIooWj4PEPEAIQLA",   //05
        "CgkIooWj4PEPEAIQLQ",   //06
        "CgkIooWj4PEPEAIQLg",   //07
        "CgkIooWj4PEPEAIQLw",   //08
        "CgkIooWj4PEPEAIQMA",   //09
        "CgkIooWj4PEPEAIQMQ",   //10
        "CgkIooWj4PEPEAIQMg",   //11
        "CgkIooWj4PEPEAIQMw",   //12
        "CgkIooWj4PEPEAIQNA",   //13
        "CgkIooWj4PEPEAIQNQ",   //14
        "CgkIooWj4PEPEAIQNg",   //15
        "CgkIooWj4PEPEAIQNw",   //16
        "CgkIooWj4PEPEAIQOA",   //17
        "CgkIooWj4PEPEAIQOQ",   //18
        "CgkIooWj4PEPEAIQOg",   //19
        "CgkIooWj4PEPEAIQOw",   //20
        "CgkIooWj4PEPEAIQPA",   //21
        "CgkIooWj4PEPEAIQPQ",   //22
        "CgkIooWj4PEPEAIQPg",   //23
    };
    
    /**
     * Both are reached through the index values used in showLeaderboards and reportScore: 1337
     * selects leaderboardHardcoreTime and 1338 selects leaderboardHardcoreLevels, instead of a
     * position in the leaderboards array.
     */
    private static final String leaderboardHardcoreTime = "CgkIooWj4PEPEAIQQA";
    private static final String leaderboardHardcoreLevels = "CgkIooWj4PEPEAIQPw";
    
    /**
     * These numbers serve both as startActivityForResult request codes and as
     * nativeTriggerCallback ids, and onActivityResult relies on that identity to route a finished
     * screen back to the matching native callback.
     */
    private static final int SHOW_ACHIEVEMENTS_CB_ID = 0;
    private static final int SHOW_LEADERBOARD_CB_ID = 1;
    private static final int LOGIN_CALLBACK_CB_ID = 2;
    private static final int LOGOUT_CALLBACK_CB_ID = 3;
    private static final int VIDEO_CALLBACK_CB_ID = 4;
    
    /**
     * Describes one expected expansion file. mIsMain and mFileVersion build the file name through
     * Helpers.getExpansionAPKFileName, mFileSize is the exact length the file must have on disk,
     * and mChecksum is the lowercase hex MD5 compared against calculateChecksum output and the
     * preference cache.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final String mChecksum;

        XAPKFile(boolean isMain, int fileVersion, long fileSize, String md5) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
            mChecksum = md5;
        }
    }
    
    /**
     * Every expansion-file loop in this class iterates this array, so each entry is size-checked,
     * compared with its cached or computed MD5, and mounted in array order.
     */
    private static final XAPKFile[] xAPKS = {
        new XAPKFile(
                     true, // true signifies a main file
                     15, // the version of the APK that the file was uploaded
                     // against
                     296583074L, // the length of the file in bytes 
                     "74106a3437a6195eab5e959ef8cc8cd8" // the md5 checksum of the file
                     )
    };
    
    /**
     * Key of the accumulated play time in SOLLAVIO_PREFS. The same preferences file also stores
     * validated MD5s keyed by expansion file name, so these keys share one namespace.
     */
    static String PLAYTIME_PREF_ID = "playtime";
    private static final String SOLLAVIO_PREFS_NAME = "SOLLAVIO_PREFS";
    
    public SollaVioActivity()
    {
        // bit mask of the game helper clients to use
        super(7);
    }
    
    /**
     * Checks the expansion files without hashing them, trusting only the MD5 cached by an earlier
     * full validation. It returns true only when every entry exists at its exact size and has a
     * cached checksum equal to the expected one, and it returns true for an empty xAPKS. When a
     * file is missing or has the wrong size, its cache entry is dropped. A file that exists but
     * was never validated makes the result false without touching the file.
     */
    boolean expansionFilesDeliveredAndValidated() {
        boolean expansionFilesDeliveredAndValidated = true;
        boolean undeliveredOrUnvalidatedFileFound = false;
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            // The file must exist with exactly mFileSize bytes. A length of one byte more or less
            // counts the same as a missing file.
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, true)) {
                undeliveredOrUnvalidatedFileFound = true;
                // Dropping the cache entry means that a file delivered again later has to be
                // re-hashed and cannot pass on an old cached checksum.
                removeMd5ValidationCache(fileName);
            } else {
                switch (cachedMd5Matches(fileName, xf.mChecksum, true))
                {
                case CHECKSUM_MATCH:
                    break;
                // A different checksum was cached. cachedMd5Matches, called with true, has already
                // removed that cache entry and deleted the file, so the download starts from
                // scratch.
                case CHECKSUM_MISMATCH:
                    undeliveredOrUnvalidatedFileFound = true;
                    removeMd5ValidationCache(fileName);
                    break;
                // CHECKSUM_MISSING: the file is present but no hash was ever recorded. Returning
                // false sends createGame to startDownloader, and the MD5 is computed and cached
                // only by validateExpansionFiles.
                default:
                    undeliveredOrUnvalidatedFileFound = true;
                    break;
                }
            }
        }
        if (undeliveredOrUnvalidatedFileFound) {
            expansionFilesDeliveredAndValidated = false;
        }
        
        return expansionFilesDeliveredAndValidated;
    }
    
    /**
     * Static, so it persists across activity instances in the same process. It keeps pak mounting
     * and nativeOnCreate to a single run, and onResume and onPause use it to avoid calling native
     * code before that run.
     */
    private static boolean gameCreated = false;
    /**
     * Used by onWindowFocusChanged to post the runnable that re-applies immersive mode.
     */
    private static Handler handler = new Handler();
    /**
     * Delay in milliseconds before the system bars are hidden again after they become visible. See
     * KitKatHelper.initSurfaceView.
     */
    private static final int kitKatHideUIDelay = 500;
    /**
     * Immersive-sticky full-screen flags that hide both status and navigation bars while keeping
     * layout stable. They are applied only on KITKAT and above through KitKatHelper.
     */
    private static final int kitKatSystemUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    
    /**
     * Re-applies the immersive flags to whatever surfaceView the current self holds, so the
     * runnable keeps working after the activity is recreated. The API check is there because these
     * flags are applied only through the KitKat helper.
     */
    private final Runnable kitkatHideSystemUiCallback = new Runnable() {
        public void run() {
            if (apiLevel >= Build.VERSION_CODES.KITKAT) {
                new KitKatHelper().hideSystemUICallbackRun(self.surfaceView);
            }
        }
    };
    
    /**
     * Shows a short toast on the current instance, so it needs self to be set.
     */
    private static void FastToast(String s) {
        Toast.makeText(self, s, Toast.LENGTH_SHORT).show();
    }
    
    private static final String leanbackIntentCategory = "android.intent.category.LEANBACK_LAUNCHER";
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Gaining focus again, for example after a dialog or the notification shade, re-hides the
        // system bars on KITKAT and above.
        if (apiLevel >= Build.VERSION_CODES.KITKAT && hasFocus) {
            handler.post(kitkatHideSystemUiCallback);
        }
        // On ICE_CREAM_SANDWICH_MR1 and older, native resume is driven by regaining focus, and
        // onResume skips it on those levels, so each API level resumes the game through one path
        // only.
        if (apiLevel <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && hasFocus) {
            onResumeAction();
        }
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Builds a PendingIntent that reopens this activity with the original action and categories,
     * so a tap on the download notification comes back into the game. It then asks the downloader
     * library whether a download is needed and reports the result to native code.
     */
    private static void startDownloader() {
        Intent launchIntent = self.getIntent();
        Intent intentToLaunchThisActivityFromNotification = new Intent(self,
                                                          self.getClass());
        // NEW_TASK with CLEAR_TOP brings back the existing instance. The intent arrives in
        // onNewIntent, which calls createGame again, and gameCreated keeps that call from
        // re-initialising.
        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                      | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intentToLaunchThisActivityFromNotification
                                      .setAction(launchIntent.getAction());

        if (launchIntent.getCategories() != null) {
            for (String category : launchIntent.getCategories()) {
                intentToLaunchThisActivityFromNotification.addCategory(category);
            }
        }

        // Build PendingIntent used to open this activity from Notification
        PendingIntent pendingIntent = PendingIntent.getActivity( self, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        // Request to start the download
        int startResult = 0;
        try {
            // A NameNotFoundException is swallowed, and startResult keeps the 0 it was initialised
            // with.
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(self,
                                                pendingIntent, AssetDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            // No need to show UI, expansion files up to date
            debugPrint("startDownloader() set DL_FINISHED");
            // Native code is walked through DOWNLOADING, full progress and FINISHED even though no
            // bytes moved, so it sees the same sequence as after a real download.
            nativeSetDownloaderState(DownloaderState.DL_DOWNLOADING.ordinal());
            nativeSetDownloaderProgress(1f);
            nativeSetDownloaderState(DownloaderState.DL_FINISHED.ordinal());
        } else {
            // Connect to the download service to follow its progress
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(self, AssetDownloaderService.class);
            mDownloaderClientStub.connect(self);
            nativeSetDownloaderState(DownloaderState.DL_DOWNLOADING.ordinal());
        }
    }
    
    /**
     * Does nothing unless mDebugMode is set, which happens in onCreate. Messages logged before
     * that point are lost.
     */
    private static void debugPrint(String msg)
    {
        if (mDebugMode)
        {
            Log.d(TAG, msg);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {    
        // Runs before super.onCreate and before mDebugMode is known, so failures in the copy are
        // only printed as stack traces.
        copyObbFromAssets();
        
        super.onCreate(savedInstanceState);
        
        ADCode.initView(this);
        ADCode.showResumeIntersititial();
        
        // The native library is already loaded by the static initializer when the class loads, so
        // native queries are safe this early.
        mDebugMode = nativeIsDebugBuild();
        
        enableDebugLog(mDebugMode);
        
        FlurryAgent.setLogEnabled(mDebugMode);
        
        debugPrint("onCreate()");

        mAmazonBuild = nativeIsAmazonBuild();
        mHumbleBundleBuild = nativeIsHumbleBundleBuild();
        // Build flags are checked in priority order Amazon, lite, then the mHumbleBundleBuild
        // flag, with Google Play as the fallback. A build reporting both Amazon and lite gets the
        // Amazon key.
        if (mAmazonBuild)
        {
            flurryApiKey = flurryApiKeyAmazon;
        }
        else if (nativeIsLiteBuild())
        {
            flurryApiKey = flurryApiKeyGooglePlayLite;
        }
        else if (mHumbleBundleBuild)
        {
            flurryApiKey = flurryApiKeyHumbleBundle;
        }
        else
        {
            flurryApiKey = flurryApiKeyGooglePlay;
        }
        
        // Counts this launch for the rating prompt logic of the Appirater library.
        Appirater.appLaunched(this);
        
        // Built only once per process. JELLY_BEAN and later track devices through an InputManager
        // listener, ICE_CREAM_SANDWICH_MR1 scans once at construction, and older levels get no
        // gamepad support.
        if (gamepadListenerHelper == null)
        {
            if (apiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                gamepadListenerHelper = new JellyBeanAndAboveGamepadListenerHelper(getApplicationContext());
            }
            else if (apiLevel >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                gamepadListenerHelper = new IceCreamSandwichGamepadListenerHelper();
            }
        }
        
        /* check if received an Intent to start or resume the game */
        Intent intent = getIntent();
        // Sending the launch intent through onNewIntent makes first launch and later re-delivered
        // intents share one path that sets self and calls createGame.
        onNewIntent(intent);
    }
    
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reassigned on every delivered intent, so the static helpers target the newest instance.
		self = this;
        createGame();
	}
    
    @Override
    public void onBackPressed() {
        debugPrint("back pressed!");
        // Native code gets the first chance to handle back. Only when it declines does the default
        // behaviour run, which finishes the activity.
        boolean processed = nativeBackPressed();
        if (!processed) {
            super.onBackPressed();
        }
        debugPrint("onBackPressed finished!");
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        debugPrint("key pressed: " + KeyEvent.keyCodeToString(event.getKeyCode()));
        // Every key event, down and up, goes to native code with an analog value of 0. A consumed
        // event never reaches the default dispatch, so a back key consumed here does not reach
        // onBackPressed.
        boolean processed = nativeOnKey(event.getKeyCode(), event.getAction(), 0.0f);
        return processed ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent)
    {
        // The masked action drops the pointer index bits, and getActionIndex says which pointer
        // went down or up for the begin and end events.
        int action = motionEvent.getActionMasked();
        int pointerIndex = motionEvent.getActionIndex();

        // Coordinates of the pointer that changed, used only for the begin and end cases. Move and
        // cancel read every pointer separately.
        float x = motionEvent.getX(pointerIndex);
        float y = motionEvent.getY(pointerIndex);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                nativeOnTouchBegin(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                nativeOnTouchBegin(x, y);
                break;
            case MotionEvent.ACTION_UP:
                nativeOnTouchEnd(x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                nativeOnTouchEnd(x, y);
                break;
            // Android reports all active pointers in one MOVE event, so each is forwarded. No
            // pointer id is passed, so native code receives positions only; two fingers moving
            // produce two nativeOnTouchMove calls in pointer-index order.
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < motionEvent.getPointerCount(); i++)
                {
                    nativeOnTouchMove(motionEvent.getX(i), motionEvent.getY(i));
                }
                break;
            // A cancelled gesture ends every pointer still down, so native code does not keep
            // phantom touches.
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < motionEvent.getPointerCount(); i++)
                {
                    nativeOnTouchEnd(motionEvent.getX(i), motionEvent.getY(i));
                }
                break;
            default:
                debugPrint("onTouch unknown: " + action + " x: " + x +  " y: " + y);
                break;
        }
        // Consuming every event keeps the view receiving the rest of each gesture.
        return true;
    }
    
    /**
     * First looks for the asset pakName plus ".jet" inside the APK and mounts it by offset and
     * length within the APK file itself, which works only when that asset is stored uncompressed,
     * since openFd throws for compressed assets. Any IOException falls back to the
     * external-storage root with the plain name, so "pak0.pak" is tried as the asset
     * "pak0.pak.jet" and then as "<external storage>/pak0.pak".
     */
    public static void mountPakFromAssetsOrSDCard(String pakName)
    {
        try
        {
            String pakPath = self.getPackageResourcePath();
            AssetFileDescriptor fd = self.getAssets().openFd(pakName + ".jet");
            long fileOffset = fd.getStartOffset();
            long fileSize = fd.getLength();
            fd.close();
            mountPak(pakPath, fileOffset, fileSize);
        }
        catch (IOException e)
        {
            mountPak(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + pakName);
        }
    }
    
    public static Uri resIdToUri(Context context, int resourceId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName()
                + FORESLASH + resourceId);
    }
    
    /**
     * Turns a path into a raw resource name by cutting the extension and everything up to the
     * first slash, so "movies/intro.mp4" becomes "intro". It then launches VideoPlayerActivity for
     * result so that onActivityResult can call nativeVideoComplete. getIdentifier returns 0 for an
     * unknown name, which puts "/0" in the URI. A path with no dot makes substring throw inside
     * the UI-thread runnable.
     */
    public static void playVideo(final String path) {
        self.runOnUiThread(new Runnable()
                           {
                               @Override
                               public void run()
                               {
                                   Intent videoPlaybackActivityIntent = new Intent(self, VideoPlayerActivity.class);
                                   String rawResourceName = path.substring(0,path.lastIndexOf('.'));
                                   rawResourceName = rawResourceName.substring(rawResourceName.indexOf('/')+1);
                                   videoPlaybackActivityIntent.putExtra("file",
                                      "android.resource://"+self.getPackageName()+"/" +
                                                                        self.getResources().getIdentifier(rawResourceName, "raw", self.getPackageName()));
                                   
                                   self.startActivityForResult(videoPlaybackActivityIntent, VIDEO_CALLBACK_CB_ID);
                               }
                           });
    }

    /**
     * Replaces every character Character.isDigit accepts with the ASCII digit of the same numeric
     * value, so an Arabic-Indic three becomes '3'. Other characters and the string length stay
     * unchanged.
     */
    private static String arabicOrPersianNumeralsToDecimalBecauseOfShittyAndroidCode(String dateString) {
        char[] result = new char[dateString.length()];
        for (int i = 0; i < dateString.length(); i++) {
            char currentChar = dateString.charAt(i);
            if (Character.isDigit(currentChar)) {
                currentChar = Integer.toString(Character.getNumericValue(currentChar)).charAt(0);
            }
            result[i] = currentChar;
        }
        return new String(result);
    }

    /**
     * Formats the current UTC time as an RFC 3339 string and passes it through the digit
     * normalizer, so native code gets ASCII digits whatever the formatting produced.
     */
    public static String RFC3339DateString() {
        Time time = new Time(Time.TIMEZONE_UTC);
        time.setToNow();
        String ret = arabicOrPersianNumeralsToDecimalBecauseOfShittyAndroidCode(time.format3339(false));
        debugPrint ("RFC3339DateString: " + ret);
        return ret;
    }

    /**
     * Expects a string without a zone suffix, because "Z" is appended before parsing. It returns
     * whole seconds since the epoch, truncating milliseconds by integer division so 1500 ms gives
     * 1, or -1 when parsing fails or parse3339 returns false.
     */
    public static long RFC3399DateStringToPosixTime(String dateString) {
        long time = -1;
        Time t = new Time(Time.TIMEZONE_UTC);
        try {
            if (t.parse3339(dateString + "Z")) {
                time = t.toMillis(false) / 1000;
            }
        }
        catch (TimeFormatException e) {
        }
        return time;
    }

    /**
     * Fixes the surface buffer to the given pixel size and format, independent of the view's
     * layout size. surfaceChanged later reports these buffer dimensions.
     */
    private void setSurfaceViewFixedSize(int width, int height)
    {
        debugPrint("setSurfaceViewFixedSize width: " + width);
        debugPrint("setSurfaceViewFixedSize height: " + height);
        surfaceView.getHolder().setFormat(PixelFormat.RGB_888);
        surfaceView.getHolder().setFixedSize(width, height);
    }
    
    private void setSurfaceViewResolution(int width, int height)
    {
        setSurfaceViewFixedSize(width, height);
    }
    
    /**
     * Uses only the horizontal density, which is what nativeOnCreate receives as ppi.
     */
    private float ppi()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        return metrics.xdpi;
    }
    
    /**
     * Creates the game's SurfaceView and makes it the whole content view. The holder callback is
     * registered before setContentView, so surfaceCreated and surfaceChanged for the first surface
     * reach this activity. The buffer size is fixed to the physical screen size passed in.
     */
    @SuppressWarnings("deprecation")
    private void initSurfaceView(final int physicalWidth, final int physicalHeight)
    {
        getWindow().takeSurface(null);
        
        surfaceView = new SurfaceView(self);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(this);
        
        setSurfaceViewResolution(physicalWidth, physicalHeight);
        
        // Puts the surface above the window so it is not drawn over by the window contents.
        surfaceView.setZOrderOnTop(true);
        if (apiLevel >= android.os.Build.VERSION_CODES.KITKAT)
        {
           new KitKatHelper().initSurfaceView(surfaceView);
        }
        else if (apiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
           new JellyBeanHelper().initSurfaceView(surfaceView);
        }
        setContentView(surfaceView);
    }
    
    /**
     * Called for every delivered intent. The first call builds the surface, mounts pak0, mounts
     * pak1 or the expansion files or starts the downloader, and calls nativeOnCreate. Later calls
     * in the same process rebuild only the surface view, and only when this instance has none yet.
     */
    @SuppressWarnings("deprecation")
    private void createGame()
    {
        if (mDebugMode)
        {
            String deviceInfos = "Debug-infos:";
            deviceInfos += ("\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")");
            deviceInfos += ("\n OS API Level: " + android.os.Build.VERSION.SDK);
            deviceInfos += ("\n Device: " + android.os.Build.DEVICE);
            deviceInfos += ("\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")");
            deviceInfos += ("\n CPU ABI: " + android.os.Build.CPU_ABI);
            deviceInfos += ("\n CPU ABI: " + android.os.Build.CPU_ABI2);
            debugPrint(deviceInfos);
        }

        // Keeps the display awake for as long as the game window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Gives MusicPlayer the application context rather than the activity, on every call.
        MusicPlayer.setContext(getApplicationContext());
        if (!gameCreated)
        {
            Point displaySize = getRealSizeOfScreen();
            initSurfaceView(displaySize.x, displaySize.y);
            
            if (!gameCreated)
            {
                // pak0 is mounted first, so its entries take precedence in getAssetFileDescriptor
                // over anything mounted after it.
                mountPakFromAssetsOrSDCard("pak0.pak");
                
                // With the downloader disabled in native code, pak1 comes from the APK or external
                // storage like pak0. Otherwise the data comes from expansion files.
                if (!nativeDownloaderEnabled())
                {
                    mountPakFromAssetsOrSDCard("pak1.pak");
                }
                else if (expansionFilesDeliveredAndValidated())
                {
                    // Validation here relied only on cached checksums, so the expansion files are
                    // mounted at once and native code is told DL_VALIDATED without any hashing.
                    for (XAPKFile xf : xAPKS) {
                        String fileName = Helpers.getExpansionAPKFileName(self, xf.mIsMain, xf.mFileVersion);
                        mountPak(Helpers.generateSaveFileName(self, fileName));
                    }
                    nativeSetDownloaderState(DownloaderState.DL_VALIDATED.ordinal());
                }
                else
                {
                    // The expansion data stays unmounted for now. It is mounted later by
                    // validateExpansionFiles once the files check out.
                    startDownloader();
                }
                UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
                // A television UI mode is reported to native code as leanback mode.
                boolean leanbackMode = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
                // Called after all mounts above, so every pak mounted so far is already registered
                // with native code when it initialises with the data path, locale, screen size and
                // density.
                nativeOnCreate(getApplicationContext().getFilesDir().toString(), locale(), displaySize.x, displaySize.y, ppi(), leanbackMode);
            }            
            gameCreated = true;
        }
        else if (surfaceView == null)
        {
            // A new activity instance in a process where the game already exists has no view yet,
            // so only the surface is rebuilt. Native state and mounted paks are kept.
            Point displaySize = getRealSizeOfScreen();
            initSurfaceView(displaySize.x, displaySize.y);
        }
    }
    
    /**
     * From KITKAT on, the real size including system decorations is used, which matches immersive
     * full screen. Older levels use display metrics, which can leave out the navigation bar area.
     */
    private Point getRealSizeOfScreen() {
        Point size;
        if (apiLevel >= android.os.Build.VERSION_CODES.KITKAT) {
            size = new KitKatHelper().getRealSizeOfScreen();
        }
        else
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            size = new Point(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    
    /**
     * Maps the device language, taken from the first two characters of the default locale, to one
     * fixed locale per supported language; Portuguese always becomes pt_BR and Spanish es_ES.
     * Chinese keeps zh_CN only when the locale starts with zh_CN, and every other Chinese variant
     * becomes zh_TW. Unsupported languages fall back to en_US. A locale string shorter than two
     * characters makes substring throw.
     */
    private String locale()
    {
        String locale = Locale.getDefault().toString();
        String language = locale.substring(0, 2);
        if (language.equals("fr")) locale = "fr_FR";
        else if (language.equals("de")) locale = "de_DE";
        else if (language.equals("it")) locale = "it_IT";
        else if (language.equals("pt")) locale = "pt_BR";
        else if (language.equals("es")) locale = "es_ES";
        else if (language.equals("ru")) locale = "ru_RU";
        else if (language.equals("en")) locale = "en_US";
        else if (language.equals("ko")) locale = "ko_KR";
        else if (language.equals("ja")) locale = "ja_JP";
        else if (language.equals("zh"))
        {
            if (locale.length() >= 5 && locale.substring(0, 5).equals("zh_CN"))
            {
                locale = "zh_CN";
            }
            else
            {
                locale = "zh_TW";
            }
        }
        else
        {
            locale = "en_US";
        }
        
        return locale;
    }
    
    /**
     * Returns the descriptor from the first mounted pak that contains assetPath, searching in
     * mount order, or null when no pak has it or nothing is mounted.
     */
    public static AssetFileDescriptor getAssetFileDescriptor(String assetPath)
    {
        AssetFileDescriptor afd = null;
        for (ZipResourceFile pakFile : pakFiles)
        {
            afd = pakFile.getAssetFileDescriptor(assetPath);
            if (afd != null)
            {
                break;
            }
        }
        return afd;
    }
    
    
    /**
     * Registers the archive with native code first and then indexes it for Java lookups. If the
     * Java side cannot open the zip, the exception is swallowed, and the archive stays mounted
     * natively but is invisible to getAssetFileDescriptor.
     */
    private static void mountPak(String pakFileName)
    {
        nativeMountPak(pakFileName);
        try
        {
            ZipResourceFile apk = new ZipResourceFile(pakFileName);
            pakFiles.add(apk);
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * Mounts a pak embedded in another file, the APK, at the given byte range. The native call and
     * the Java index take the same two numbers in different argument orders.
     */
    private static void mountPak(String pakFileName, long fileOffset, long fileSize)
    {
        nativeMountPakWithOffsetAndSize(pakFileName, fileOffset, fileSize);
        try
        {
            ZipResourceFile apk = new ZipResourceFile(pakFileName, fileSize, fileOffset);
            pakFiles.add(apk);
        }
        catch (Exception e)
        {
            
        }
    }
    
    // Unpacks the zip bundled in the assets into the OBB directory, skipping files that already exist
    private void copyObbFromAssets()
    {
        // The target directory is fixed as /sdcard/Android/obb/<package>/, with a trailing slash
        // so entry names can be appended directly.
        String 
        slash = "/",
        obbDirName = "obb",
        sdcardDirName = "sdcard",
        androidDirName = "Android",
        assetZipName = "exdata";
        
        // 2048 bytes serves both as the read chunk and as the BufferedOutputStream size.
        int BUFFER = 2048;
        String packageName = getPackageName();
        AssetManager am = getAssets();
     
        String expansionFileOutDir = slash + sdcardDirName
            + slash + androidDirName
            + slash + obbDirName
            + slash + packageName
            + slash;
        
        File expansionFileOutDirAsFile = new File(expansionFileOutDir);
        // The mkdirs result is not checked. If creation fails, opening the output streams below
        // throws and the catch at the end stops the copy.
        if (!expansionFileOutDirAsFile.exists())
        {
            expansionFileOutDirAsFile.mkdirs();
        }

        // Any failure, such as a missing "exdata" asset, stops the copy and is only printed, so
        // entries after it are not written.
        // The streams are closed on every path, a failed write included.
        try (InputStream myInput = am.open(assetZipName);
             ZipInputStream expansionZipFile = new ZipInputStream(myInput))
        {
            ZipEntry  ze;
            
            while ((ze = expansionZipFile.getNextEntry()) != null)
            {
                // Entry names are appended as relative paths under the OBB directory, so an entry
                // "a/b" lands in the subdirectory a.
                String fileName = expansionFileOutDir + ze.getName();
                File currentExpansionFile = new File(fileName);
                // A path that already exists is skipped without comparing size or content, so
                // files present from an earlier run are left as they are.
                if (!currentExpansionFile.exists())
                {
                    if (ze.isDirectory())
                    {
                        if (!currentExpansionFile.exists())
                        {
                            currentExpansionFile.mkdirs();
                        }
                    }
                    else
                    {                        
                        byte data[] = new byte[BUFFER];
                        
                        try (FileOutputStream fileOutputStream = new FileOutputStream(currentExpansionFile);
                             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, BUFFER))
                        {
                            int count;
                            
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // the whole archive, so this loop copies exactly one entry.
                            while ((count = expansionZipFile.read(data, 0, BUFFER)) != -1)
                            {
                                bufferedOutputStream.write(data, 0, count);
                            }
                            bufferedOutputStream.flush();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    

    
    /**
     * Shared by onResume, on newer API levels, and onWindowFocusChanged, on older ones, so native
     * code and music resume together.
     */
    public void onResumeAction()
    {
        nativeOnResume();
        MusicPlayer.onResume();
    }
    
    @Override
    protected void onResume()
    {
        ADCode.onResume();
        super.onResume();
        
        debugPrint("onResume()");
        
        if (mAmazonBuild)
        {
            // The Amazon client is initialized on every resume because onPause releases it.
            // agsClient becomes usable again only when onServiceReady fires.
            AmazonGamesClient.initialize(this, agsCallback, agsFeatures);
        }
        
        // The gameCreated check keeps native resume from running before nativeOnCreate. Levels up
        // to ICE_CREAM_SANDWICH_MR1 resume from onWindowFocusChanged instead.
        if (gameCreated && apiLevel > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            onResumeAction();
        }

        // Starts a new play-time interval. Any interval still open is first added to the stored
        // total.
        updateAccumulatedPlaytime(true, false);
    }
    
    @Override
    protected void onPause()
    {
        ADCode.onPause();
        debugPrint("onPause()");
        
        if (mAmazonBuild)
        {
            // In Amazon builds this only checks that agsClient is non-null. Data is synchronized
            // before the release, and when the service is not ready neither call is made.
            if (isLoggedIntoGoogle())
            {
                agsClient.getWhispersyncClient().synchronize();
                AmazonGamesClient.release();
            }
        }
        
        if (gameCreated)
        {
            // Native pause and music pause run only once the game exists, matching the resume
            // guard.
            nativeOnPause();
            MusicPlayer.onPause();
        }
        
        // Closes the current play-time interval by adding it to the stored total and stopping
        // measurement.
        updateAccumulatedPlaytime(false, false);
        
        super.onPause();
    }

    /**
     * Start of the current play-time interval in milliseconds. -1 means no interval is being
     * measured.
     */
    long mAccumTimestamp = -1;
    /**
     * While an interval is open, adds the milliseconds since mAccumTimestamp to the stored total
     * and commits it. It then opens a new interval or closes measurement, and with resetMeter
     * stores 0 afterwards. It returns the total including the interval just closed, or 0 when none
     * was open. For example, a stored 60000 with a start 10000 ms ago writes and returns 70000.
     * With resetMeter, setCloudData moves that amount into the snapshot without counting it twice.
     * The method is synchronized on the instance, so concurrent callers cannot add the same
     * interval twice.
     */
    synchronized long updateAccumulatedPlaytime(boolean stillInGameplay, boolean resetMeter)
    {
        long newAccumulatedTime = 0;
        if (mAccumTimestamp > 0)
        {
            long timeSinceLastCheck = Calendar.getInstance().getTimeInMillis() - mAccumTimestamp;
            
            SharedPreferences settings = self.getSharedPreferences(SOLLAVIO_PREFS_NAME, Context.MODE_PRIVATE);
            long prevAccumulatedTime = settings.getLong(PLAYTIME_PREF_ID, 0);
            newAccumulatedTime = prevAccumulatedTime + timeSinceLastCheck;
            
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putLong(PLAYTIME_PREF_ID, newAccumulatedTime);
            prefEditor.commit();
        }
        
        if (stillInGameplay)
        {
            mAccumTimestamp = Calendar.getInstance().getTimeInMillis();
        }
        else
        {
            mAccumTimestamp = -1;
        }
        
        // The reset happens after the total has been read, so the caller still gets the value that
        // was just cleared.
        if (resetMeter)
        {
            SharedPreferences settings = self.getSharedPreferences(SOLLAVIO_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putLong(PLAYTIME_PREF_ID, 0);
            prefEditor.commit();
        }
        
        return newAccumulatedTime;
    }
    
    @Override
    protected void onStart()
    {
        // The analytics session uses the key chosen in onCreate.
        FlurryAgent.onStartSession(getApplicationContext(), flurryApiKey);
        // Re-attaches to a running download after the activity returns to the foreground.
        if (mDownloaderClientStub != null)
        {
            mDownloaderClientStub.connect(this);
        }

        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        debugPrint("onStop()");
        // Native code stops before the downloader stub disconnects and the analytics session ends.
        nativeOnStop();
        if (mDownloaderClientStub != null)
        {
            mDownloaderClientStub.disconnect(this);
        }
        FlurryAgent.onEndSession(getApplicationContext());
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        debugPrint("onDestroy()");
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, including any posted by the download
        // service.
        notificationManager.cancelAll();
        super.onDestroy();
    }
    
    static public void flurryAnalyticsEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }
    
    /**
     * Logs one LEVELPLAYED event whose five parameters are the string values passed in.
     */
    static public void flurryAnalyticsEventLevelComplete(String level,
            String controlScheme, String hardcore, String deaths, String score) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("level", level);
        params.put("controlScheme", controlScheme);
        params.put("hardcore", hardcore);
        params.put("deaths", deaths);
        params.put("score", score);

        FlurryAgent.logEvent("LEVELPLAYED", params);
    }

    /**
     * Copies the view's current on-screen size into its layout params and then hands the surface
     * to native code. The width and height arguments are the fixed buffer size set by
     * setSurfaceViewFixedSize, not the view size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        
        debugPrint("surfaceChanged() new layout width: " + surfaceView.getWidth());
        debugPrint("surfaceChanged() new layout height: " + surfaceView.getHeight());
        
        lp.width = surfaceView.getWidth();
        lp.height = surfaceView.getHeight();
        surfaceView.setLayoutParams(lp);

        debugPrint("surfaceChanged() with width: " + width + " and height: " + height);
        
        nativeSetSurface(holder.getSurface());
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        debugPrint("surfaceCreated()");
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        debugPrint("surfaceDestroyed()");
        // Passing null tells native code to stop using the surface. This has to happen here,
        // because a surface must not be drawn to after surfaceDestroyed returns.
        nativeSetSurface(null);
    }
    
    @Override
    public void onSignInFailed()
    {
        // Both sign-in outcomes reach native code through the login callback id.
        nativeTriggerCallback(LOGIN_CALLBACK_CB_ID, false);
    }
    
    @Override
    public void onSignInSucceeded()
    {
        nativeTriggerCallback(LOGIN_CALLBACK_CB_ID, true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The request codes are the callback ids. Achievement and leaderboard screens report
        // success whatever resultCode is, and a finished video only calls nativeVideoComplete.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case SHOW_ACHIEVEMENTS_CB_ID:
                nativeTriggerCallback(SHOW_ACHIEVEMENTS_CB_ID, true);
                break;
            case SHOW_LEADERBOARD_CB_ID:
                nativeTriggerCallback(SHOW_LEADERBOARD_CB_ID, true);
                break;
            case VIDEO_CALLBACK_CB_ID:
                nativeVideoComplete();
                break;
            default:
                break;
        }
    }
    
    /**
     * Without a sign-in it reports failure at once. A negative index shows all leaderboards, 1338
     * and 1337 show the two hardcore boards, and any other index selects leaderboards[index], so
     * values outside 0 to 23 throw. Google results arrive later through onActivityResult.
     */
    public static void showLeaderboards(int leaderboardIndex)
    {
        if (!isLoggedIntoGoogle())
        {
            nativeTriggerCallback(SHOW_LEADERBOARD_CB_ID, false);
        }
        else if (mAmazonBuild)
        {
            AGResponseHandle<RequestResponse> handle;
            // A signed-out Amazon player is shown the sign-in page instead, and the completion
            // below still reports success.
            if (!agsClient.getPlayerClient().isSignedIn()) {
                handle = agsClient.showSignInPage();
            } else {
                LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
                
                if (leaderboardIndex < 0)
                {
                    handle = lbClient.showLeaderboardsOverlay();
                }
                else if (1338 == leaderboardIndex)
                {
                    handle = lbClient.showLeaderboardOverlay(leaderboardHardcoreLevels);
                }
                else if (1337 == leaderboardIndex)
                {
                    handle = lbClient.showLeaderboardOverlay(leaderboardHardcoreTime);
                }
                else
                {
                    handle = lbClient.showLeaderboardOverlay(leaderboards[leaderboardIndex]);
                }
            }
            // Reports success whatever RequestResponse contains.
            handle.setCallback(new AGResponseCallback<RequestResponse>() {
                public void onComplete(RequestResponse result) {
                    nativeTriggerCallback(SHOW_LEADERBOARD_CB_ID, true);
                }
            });
        }
        else
        {
            if (leaderboardIndex < 0)
            {
                self.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(self.getApiClient()), SHOW_LEADERBOARD_CB_ID);
            }
            else if (1338 == leaderboardIndex)
            {
                self.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(self.getApiClient(), leaderboardHardcoreLevels), SHOW_LEADERBOARD_CB_ID);
            }
            else if (1337 == leaderboardIndex)
            {
                self.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(self.getApiClient(), leaderboardHardcoreTime), SHOW_LEADERBOARD_CB_ID);
            }
            else
            {
                self.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(self.getApiClient(), leaderboards[leaderboardIndex]), SHOW_LEADERBOARD_CB_ID);
            }
        }
    }
    
    /**
     * Opens the store listing for package com.sollavio through a market: URI, on the UI thread.
     */
    public static void openFullVersionAppStore()
    {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                self.startActivity(new Intent(
                                              Intent.ACTION_VIEW,
                                              Uri.parse("market://details?id=com.sollavio")));
            }
        });
    }
    
    /**
     * Follows the same routing as showLeaderboards: failure at once without a sign-in, an Amazon
     * overlay or sign-in page that always completes as success, otherwise the Google achievements
     * screen with its result in onActivityResult.
     */
    public static void showAchievements()
    {
        if (!isLoggedIntoGoogle())
        {
            nativeTriggerCallback(SHOW_ACHIEVEMENTS_CB_ID, false);
        }
        else if (mAmazonBuild)
        {
            AGResponseHandle<RequestResponse> handle;
            if (!agsClient.getPlayerClient().isSignedIn()) {
                handle = agsClient.showSignInPage();
            } else {
                AchievementsClient acClient = agsClient.getAchievementsClient();
                handle = acClient.showAchievementsOverlay();
            }
            handle.setCallback(new AGResponseCallback<RequestResponse>() {
                public void onComplete(RequestResponse result) {
                    nativeTriggerCallback(SHOW_ACHIEVEMENTS_CB_ID, true);
                }
            });
        }
        else
        {
            self.startActivityForResult(Games.Achievements.getAchievementsIntent(self.getApiClient()),
                                   SHOW_ACHIEVEMENTS_CB_ID);
        }
    }
    
    public static boolean isLoggedIntoGoogle()
    {
        // In Amazon builds this means only that the Amazon service is ready, not that a player is
        // signed in. Otherwise it asks the game helper whether Google sign-in succeeded.
        return mAmazonBuild ? agsClient != null : self.isSignedIn();
    }
    
    public static void askToLoginGoogle()
    {
        // There is no sign-in prompt for Amazon builds. The Google flow starts an activity, so it
        // is moved onto the UI thread.
        if (!mAmazonBuild)
        {
            self.runOnUiThread(new Runnable() {
                public void run() {
                    self.beginUserInitiatedSignIn();
                }
            });
        }
    }
    
    public static void logoutFromGoogle()
    {
        // Amazon builds are never signed out here; Google signs out only when currently signed in.
        if (!mAmazonBuild && isLoggedIntoGoogle())
        {
            self.signOut();
        }
    }
    
    /**
     * Calls are dropped when not logged in. Amazon completes the achievement with 100 percent
     * progress, while Google unlocks it. The index is used directly, so values outside the array
     * bounds throw.
     */
    public static void reportAchievement(int achievementIndex)
    {
        if (isLoggedIntoGoogle())
        {
            if (mAmazonBuild)
            {
                AchievementsClient acClient = agsClient.getAchievementsClient();
                acClient.updateProgress( achievements[achievementIndex], 100f );
            }
            else
            {
                Games.Achievements.unlock(self.getApiClient(), achievements[achievementIndex]);
            }
        }
    }
    
    /**
     * Google receives the raw score. Amazon receives transformed values: the levels board 1338
     * gets the raw score, indices 4, 9, 14 and 19 get score times 100, and the time board 1337 and
     * all other boards get 100000000000 divided by the score, so a lower score ranks higher. A
     * score of 0 is skipped instead of dividing by zero. Only the Amazon branch catches
     * exceptions.
     */
    public static void reportScore(int leaderboardIndex, long score)
    {
        if (isLoggedIntoGoogle())
        {
            if (mAmazonBuild)
            {
                try
                {
                    LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
                    if (1338 == leaderboardIndex)
                    {
                        lbClient.submitScore(leaderboardHardcoreLevels, score);
                    }
                    else if (1337 == leaderboardIndex)
                    {
                        if (score > 0)
                        {
                            // For example, a score of 2500 is submitted as 40000000.
                            lbClient.submitScore(leaderboardHardcoreTime, 100000000000L / score);
                        }
                    }
                    else if (leaderboardIndex == 4 || leaderboardIndex == 14)
                    {
                        // For example, 37 becomes 3700.
                        lbClient.submitScore(leaderboards[leaderboardIndex], score * 100);
                    }
                    else if (leaderboardIndex == 9 || leaderboardIndex == 19)
                    {
                        lbClient.submitScore(leaderboards[leaderboardIndex], score * 100);
                    }
                    else
                    {
                        if (score > 0)
                        {
                            lbClient.submitScore(leaderboards[leaderboardIndex], 100000000000L / score);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                if (1338 == leaderboardIndex)
                {
                    Games.Leaderboards.submitScore(self.getApiClient(), leaderboardHardcoreLevels, score);
                }
                else if (1337 == leaderboardIndex)
                {
                    Games.Leaderboards.submitScore(self.getApiClient(), leaderboardHardcoreTime, score);
                }
                else
                {
                    Games.Leaderboards.submitScore(self.getApiClient(), leaderboards[leaderboardIndex], score);
                }
            }
        }
    }
    
    /**
     * Runs once when the class loads, before any instance exists. openal is loaded ahead of the
     * game library, and nativeStaticInit can then run because both libraries are in place.
     */
    static
    {
        System.loadLibrary("openal");
        System.loadLibrary("Leos_fortune");
        nativeStaticInit();
    }
    
    private static int CLOUD_STORAGE_KEY = 0;
    /**
     * Name shared by the Google snapshot and the Amazon developer-string key, so both back ends
     * store the save under the same identifier.
     */
    private static String SNAPSHOT_SLOT_NAME = "leosfortunesave";
    
    /**
     * Returns false without a login. Amazon stores the bytes Base64-encoded in the synced string
     * and reports true unless an exception is thrown. The Google path blocks on await, so it must
     * run off the UI thread. It opens or creates the snapshot, resolves conflicts, writes the
     * bytes, picks a cover image for the stage, adds device play time to the snapshot's played
     * time, and returns true only when the commit status is STATUS_OK.
     */
    public static boolean setCloudData(byte[] saveData, String descriptionMessage, int stage)
    {
        if (!isLoggedIntoGoogle())
        {
            return false;
        }
        if (mAmazonBuild)
        {
            try {
                WhispersyncClient wsClient = agsClient.getWhispersyncClient();
                GameDataMap gdMap = wsClient.getGameData();
                SyncableDeveloperString stateDataString = gdMap.getDeveloperString(SNAPSHOT_SLOT_NAME);
                stateDataString.setValue(Base64.encodeToString(saveData, Base64.DEFAULT));
                wsClient.synchronize();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            return true;
        }
        else
        {
            boolean uploadedSuccessfully = false;
            try
            {
                // see if a game snapshot exists, create new one if not
                Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(self.getApiClient(), SNAPSHOT_SLOT_NAME, true).await();
                
                // A conflict left by another device is resolved first, so the save can go on.
                Snapshot snapshot = openSnapshot(openResult);
                
                // When no snapshot could be opened the method returns false, and the device
                // play-time meter is left untouched.
                if (snapshot != null)
                {
                    snapshot.writeBytes(saveData);
                    int drawableId;
                    
                    debugPrint("setCloudData with levelIdx: " + stage);
                    debugPrint("setCloudData with description: \t" + descriptionMessage);

                    // Stage n from 0 to 19 selects drawable "level" plus n+1 padded to two digits,
                    // so stage 9 shows level10. Any other stage, negative or 20 and above, shows
                    // the finish image.
                    switch (stage)
                    {
                        case 0:
                            drawableId = self.getResources().getIdentifier("level01", "drawable", self.getPackageName());
                            break;
                            
                        case 1:
                            drawableId = self.getResources().getIdentifier("level02", "drawable", self.getPackageName());
                            break;
                            
                        case 2:
                            drawableId = self.getResources().getIdentifier("level03", "drawable", self.getPackageName());
                            break;
                            
                        case 3:
                            drawableId = self.getResources().getIdentifier("level04", "drawable", self.getPackageName());
                            break;
                            
                        case 4:
                            drawableId = self.getResources().getIdentifier("level05", "drawable", self.getPackageName());
                            break;
                            
                        case 5:
                            drawableId = self.getResources().getIdentifier("level06", "drawable", self.getPackageName());
                            break;
                            
                        case 6:
                            drawableId = self.getResources().getIdentifier("level07", "drawable", self.getPackageName());
                            break;
                            
                        case 7:
                            drawableId = self.getResources().getIdentifier("level08", "drawable", self.getPackageName());
                            break;
                            
                        case 8:
                            drawableId = self.getResources().getIdentifier("level09", "drawable", self.getPackageName());
                            break;
                            
                        case 9:
                            drawableId = self.getResources().getIdentifier("level10", "drawable", self.getPackageName());
                            break;
                            
                        case 10:
                            drawableId = self.getResources().getIdentifier("level11", "drawable", self.getPackageName());
                            break;
                            
                        case 11:
                            drawableId = self.getResources().getIdentifier("level12", "drawable", self.getPackageName());
                            break;
                            
                        case 12:
                            drawableId = self.getResources().getIdentifier("level13", "drawable", self.getPackageName());
                            break;
                            
                        case 13:
                            drawableId = self.getResources().getIdentifier("level14", "drawable", self.getPackageName());
                            break;
                            
                        case 14:
                            drawableId = self.getResources().getIdentifier("level15", "drawable", self.getPackageName());
                            break;
                            
                        case 15:
                            drawableId = self.getResources().getIdentifier("level16", "drawable", self.getPackageName());
                            break;
                            
                        case 16:
                            drawableId = self.getResources().getIdentifier("level17", "drawable", self.getPackageName());
                            break;
                            
                        case 17:
                            drawableId = self.getResources().getIdentifier("level18", "drawable", self.getPackageName());
                            break;
                            
                        case 18:
                            drawableId = self.getResources().getIdentifier("level19", "drawable", self.getPackageName());
                            break;
                            
                        case 19:
                            drawableId = self.getResources().getIdentifier("level20", "drawable", self.getPackageName());
                            break;
                            
                        default:
                            drawableId = self.getResources().getIdentifier("finish", "drawable", self.getPackageName());
                            break;
                    }

                    Bitmap imageBitmap = BitmapFactory.decodeResource(self.getResources(), drawableId);

                    long currentAccumSnapshotTime = snapshot.getMetadata().getPlayedTime();
                    // Closes the open interval and resets the stored device total, so that time
                    // now travels with the snapshot. The interval is then reopened because
                    // gameplay continues.
                    long currentAccumDeviceTime = self.updateAccumulatedPlaytime(true, true);

                    // For example, 3600000 ms already in the snapshot plus 600000 ms from this
                    // device commits 4200000 ms.
                    long newAccumCloudSaveTime = currentAccumSnapshotTime + currentAccumDeviceTime;
                    
                    debugPrint ("accum snapshot time: " + currentAccumSnapshotTime);
                    debugPrint ("accum device time: " + currentAccumDeviceTime);
                    debugPrint ("new accum snapshot time: " + newAccumCloudSaveTime);
                    
                    SnapshotMetadataChange snapMetadata = new SnapshotMetadataChange.Builder()
                    .setDescription(descriptionMessage)
                    .setPlayedTimeMillis(newAccumCloudSaveTime)
                    .setCoverImage(imageBitmap)
                    .build();
                    
                    // Blocks until the commit and close finish; the status decides the return
                    // value.
                    Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(self.getApiClient(), snapshot, snapMetadata).await();
                    uploadedSuccessfully = commitResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            return uploadedSuccessfully;
        }
    }
    
    
    /**
     * Resolves conflicts for an opened snapshot, recursing until the open succeeds or fails.
     * Must be called from synchronous code.
     * @param openResult the result of the snapshot open call
     * @return the snapshot, or null if it could not be opened
     */
    public static Snapshot openSnapshot(Snapshots.OpenSnapshotResult openResult) {
        Snapshot snapshot = null;
        int openStatus = openResult.getStatus().getStatusCode();
        if (openStatus == GamesStatusCodes.STATUS_OK) {
            snapshot = openResult.getSnapshot();
        }
        else if (openStatus == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            // The snapshot returned as conflicting is kept as the resolution. If resolving raises
            // a new conflict, the recursion below repeats. Any status other than OK or conflict
            // yields null.
            Snapshot conflictSnapshot = openResult.getConflictingSnapshot();
            
            Snapshots.OpenSnapshotResult conflictedResult = Games.Snapshots.resolveConflict(self.getApiClient(),
                                                                                            openResult.getConflictId(),
                                                                                            conflictSnapshot).await();
            snapshot = openSnapshot(conflictedResult);
        }
        return snapshot;
    }
    
    /**
     * Returns an empty array when not logged in, on any Amazon exception, or when no Google
     * snapshot could be opened. Amazon synchronizes first and decodes the cloud value from Base64.
     * Google opens without creating, so a missing save also yields the empty array, and await
     * blocks the calling thread.
     */
    public static byte[] getCloudData()
    {
        byte[] data = new byte[0];
        if (!isLoggedIntoGoogle())
        {
            return data;
        }
        if (mAmazonBuild)
        {
            try {
                WhispersyncClient wsClient = agsClient.getWhispersyncClient();
                wsClient.synchronize();
                GameDataMap gdMap = wsClient.getGameData();
                SyncableDeveloperString stateDataString = gdMap.getDeveloperString(SNAPSHOT_SLOT_NAME);
                
                data = Base64.decode(stateDataString.getCloudValue(), Base64.DEFAULT);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return data;
            }
        }
        else
        {
            Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(self.getApiClient(), SNAPSHOT_SLOT_NAME, false).await();
            // see if a game snapshot exists
            Snapshot snapshot = openSnapshot(openResult);
            if (snapshot != null)
            {
                data = snapshot.readFully();
            }
        }
        return data;
    }
    
    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger in a proxy and registers the stub's messenger with it, which
        // is what makes onDownloadStateChanged and onDownloadProgress start arriving.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }
    
    /**
     * Collapses the library's many states into DOWNLOADING, FINISHED or PAUSED plus a pause
     * reason. Every failure, and any state not listed, becomes a generic pause, so native code
     * only needs those three states.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        debugPrint("onDownloadStateChanged: " + Helpers.getDownloaderStringResourceIDFromState(newState));
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_DOWNLOADING:
                nativeSetDownloaderState(DownloaderState.DL_DOWNLOADING.ordinal());
                break;

            case IDownloaderClient.STATE_COMPLETED:
                // Progress is forced to full before FINISHED, so native code does not show a
                // partly filled bar at completion.
                nativeSetDownloaderProgress(1.0f);
                nativeSetDownloaderState(DownloaderState.DL_FINISHED.ordinal());
                break;

            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                nativeSetDownloaderState(DownloaderState.DL_PAUSED.ordinal());
                nativeSetDownloaderPauseReason(DownloaderPauseReason.DL_NO_INTERNET_CONNECTION.ordinal());
                break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                nativeSetDownloaderState(DownloaderState.DL_PAUSED.ordinal());
                nativeSetDownloaderPauseReason(DownloaderPauseReason.DL_CELLULAR_DATA_NOT_ALLOWED.ordinal());
                break;

            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                nativeSetDownloaderState(DownloaderState.DL_PAUSED.ordinal());
                nativeSetDownloaderPauseReason(DownloaderPauseReason.DL_LOW_DISK_SPACE.ordinal());
                break;

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED:
                nativeSetDownloaderState(DownloaderState.DL_PAUSED.ordinal());
                nativeSetDownloaderPauseReason(DownloaderPauseReason.DL_GENERIC.ordinal());
                break;
                
            default:
                nativeSetDownloaderState(DownloaderState.DL_PAUSED.ordinal());
                nativeSetDownloaderPauseReason(DownloaderPauseReason.DL_GENERIC.ordinal());
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // The float cast avoids integer division, which would give 0 until the very end. For
        // example, 148291537 of 296583074 bytes reports 0.5. A total of 0 gives NaN or Infinity.
        nativeSetDownloaderProgress(((float) progress.mOverallProgress) / progress.mOverallTotal);
    }
        
    /**
     * Pauses, changes the flags and resumes, so the download restarts under the new cellular
     * policy. Passing false clears every download flag. The call does nothing before the service
     * has connected.
     */
    public static void setDownloaderAllowCellular(boolean allow)
    {
        if (mRemoteService != null) {
            mRemoteService.requestPauseDownload();
            mRemoteService.setDownloadFlags(allow ? IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR : 0);
            mRemoteService.requestContinueDownload();
        }
    }
    
    /**
     * Streams the file through MD5 in 16 KB chunks and returns the raw 16-byte digest. Open and
     * read errors propagate to the caller.
     */
    public static byte[] createMd5Checksum(String filename) throws Exception {
        InputStream fis =  new FileInputStream(filename);
        
        byte[] buffer = new byte[16384];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        
        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        
        fis.close();
        return complete.digest();
    }
    
    // MD5 of the file as a lowercase hex string
    public static String calculateChecksum(String filename)
    throws Exception {
        byte[] b = createMd5Checksum(filename);
        String result = "";
        
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, and the first is dropped, which keeps a
            // leading zero. Byte 0x0a gives "10a" and becomes "0a", and byte -1 masks to 255,
            // gives "1ff" and becomes "ff", so an MD5 produces 32 lowercase characters.
            result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }
    
    /**
     * Removes the cached checksum stored under this expansion file name, which forces a full hash
     * on the next validation.
     */
    private static void removeMd5ValidationCache(String fileName) {
        SharedPreferences settings = self.getSharedPreferences(SOLLAVIO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.remove(fileName);
        prefEditor.commit();
    }
    
    /**
     * Compares the expected MD5 with the one cached under fileName, reading "" when none is
     * cached. Equal gives MATCH and nothing cached gives MISSING. Any other value gives MISMATCH,
     * and when clearCacheAndFileIfFalse is set it also removes the cache entry and deletes the
     * downloaded file so the file is fetched again.
     */
    private static DownloaderFilesDeliveredAndValidatedState cachedMd5Matches(String fileName, String md5, boolean clearCacheAndFileIfFalse)
    {
        DownloaderFilesDeliveredAndValidatedState retVal = DownloaderFilesDeliveredAndValidatedState.CHECKSUM_MATCH;
        SharedPreferences settings = self.getSharedPreferences(SOLLAVIO_PREFS_NAME, Context.MODE_PRIVATE);
        String cachedMd5Checksum = settings.getString(fileName, "");
        if (!cachedMd5Checksum.equals(md5))
        {
            if (cachedMd5Checksum.equals(""))
            {
                retVal = DownloaderFilesDeliveredAndValidatedState.CHECKSUM_MISSING;
            }
            else
            {
                if (clearCacheAndFileIfFalse)
                {
                    removeMd5ValidationCache(fileName);
                    File downloadedFile = new File(Helpers.generateSaveFileName(self, fileName));
                    downloadedFile.delete();
                }
                retVal = DownloaderFilesDeliveredAndValidatedState.CHECKSUM_MISMATCH;
            }
        }
        
        return retVal;
    }
    
    /**
     * Hashes the whole file at its save path. A hashing exception leaves fileMd5 null, which
     * counts as incorrect. A match is cached under the file name so later launches can skip
     * hashing, and a mismatch deletes the file so the downloader fetches it again.
     */
    private static boolean isChecksumCorrectForExpansionFile(String fileName, String md5)
    {
        boolean isCorrect = true;
        String fullFilePath = Helpers.generateSaveFileName(self, fileName);
        String fileMd5 = null;
        try
        {
            fileMd5 = calculateChecksum(fullFilePath);
        }
        catch (Exception e)
        {
            
        }
        
        if (fileMd5 != null && fileMd5.equals(md5))
        {
            isCorrect = true;
        }
        else
        {
            isCorrect = false;
        }
        
        // file is correct! 
        if (isCorrect)
        {
            SharedPreferences settings = self.getSharedPreferences(SOLLAVIO_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putString(fileName, fileMd5); // cache the checksum + name of validated file to avoid recomputing later
            prefEditor.commit();
        }
        // else the file is not correct!!
        else
        {
            // delete the file!!!, but don't try and cache it!
            File downloadedFile = new File(Helpers.generateSaveFileName(self, fileName));
            downloadedFile.delete();
        }
        
        return isCorrect;
    }
    
    /**
     * Reports full progress and DL_VALIDATING to native code, then checks the files on a new
     * thread, because hashing a file of several hundred megabytes would block the caller. If any
     * file is missing, has the wrong size or fails the MD5 check, the downloader is restarted on
     * the UI thread. Otherwise every file is mounted and DL_VALIDATED is reported from the worker
     * thread.
     */
    public static void validateExpansionFiles()
    {
        nativeSetDownloaderProgress(1.0f);
        nativeSetDownloaderState(DownloaderState.DL_VALIDATING.ordinal());
        
        Thread thread = new Thread ()
        {
            public void run ()
            {
                boolean downloadNeeded = false;
                for (XAPKFile xf : xAPKS)
                {
                    String fileName = Helpers.getExpansionAPKFileName(self, xf.mIsMain, xf.mFileVersion);
                    // The || short-circuits, so a file with the wrong size is never hashed.
                    if (!Helpers.doesFileExist(self, fileName, xf.mFileSize, true)
                        || !isChecksumCorrectForExpansionFile(fileName, xf.mChecksum))
                    {
                        downloadNeeded = true;
                    }
                }
                
                if (downloadNeeded)
                {
                    self.runOnUiThread(new Runnable()
                                       {
                        @Override
                        public void run()
                        {
                           // startDownloader builds intents and connects the stub through the
                           // activity, so it is sent back to the UI thread.
                           startDownloader();
                        }
                    });
                }
                else
                {
                    for (XAPKFile xf : xAPKS)
                    {
                        String fileName = Helpers.getExpansionAPKFileName(self, xf.mIsMain, xf.mFileVersion);
                        mountPak(Helpers.generateSaveFileName(self, fileName));
                    }
                    nativeSetDownloaderState(DownloaderState.DL_VALIDATED.ordinal());
                }
            }
        };
        thread.start();
    }
    
    /**
     * Builds flagged Amazon or mHumbleBundleBuild skip this entirely. Otherwise, on the UI thread,
     * it records a significant event for Appirater and, when asked to show immediately, also calls
     * appLaunched again.
     */
    public static void userRatingEvent(final boolean showRateDialogImmediately)
    {
        if (!mAmazonBuild && !mHumbleBundleBuild)
        {
            self.runOnUiThread(new Runnable() {
                public void run()
                {
                    Appirater.significantEvent(self);
                    if (showRateDialogImmediately)
                    {
                        Appirater.appLaunched(self);
                    }
                }
            });
        }
    }
    
    /**
     * Implemented in the library loaded by the static initializer. The boolean-returning input
     * methods report whether native code consumed the event, and the downloader setters receive
     * the ordinal values of the enums above.
     */
    public static native void nativeOnCreate(String appDataPath, String locale, int deviceXRes, int deviceYRes, float ppi, boolean isOnTV);
    public static native void nativeSetSurface(Surface surface);
    public static native void nativeOnResume();
    public static native void nativeOnPause();
    public static native void nativeOnStop();
    public static native void nativeOnTouchBegin(float x, float y);
    public static native void nativeOnTouchMove(float x, float y);
    public static native void nativeOnTouchEnd(float x, float y);
    public static native void nativeMountPak(String filename);
    public static native void nativeMountPakWithOffsetAndSize(String filename, long offset, long size);
    public static native void nativeTriggerCallback(int callbackID, boolean isSuccess);
    public static native void nativeStartAutoTest();
    public static native void nativeSetMusicStartTime();
    public static native void nativeResyncMusicStartTime(long musicAdjustOffsetInMilliseconds);
    public static native void nativeStaticInit();
    public static native boolean nativeBackPressed();
    public static native boolean nativeIsDebugBuild();
    public static native boolean nativeIsAmazonBuild();
    public static native boolean nativeIsHumbleBundleBuild();
    public static native boolean nativeIsLiteBuild();
    public static native void nativeSetDownloaderProgress(float progress0To1);
    public static native void nativeSetDownloaderState(int downloadState);
    public static native void nativeSetDownloaderPauseReason(int pauseReason);
    public static native boolean nativeDownloaderEnabled();
    public static native boolean nativeOnKey(int keyCode, int keyEventActionType, float analogStickUpDownValue);
    public static native boolean nativeVideoComplete();
    public static native void nativeGamepadConnected(boolean connected);
    public static native String nativeCalculateMd5OnFile(String fileName);
    
    /**
     * Has no methods; the helper instance is held in gamepadListenerHelper, which keeps its
     * registered listener alive.
     */
    public interface GamepadListenerHelper
    {
        
    }
    
    /**
     * Decides whether a device counts as a gamepad even though it lacks gamepad and joystick
     * sources.
     */
    public interface LeanbackRemoteHelper
    {
        public boolean isLeanbackRemote(InputDevice inputDevice);
    }
    
    /**
     * Scans the connected devices once at construction and reports a connection if any has both
     * gamepad and joystick sources. Later connections and disconnections are not reported.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private class IceCreamSandwichGamepadListenerHelper implements GamepadListenerHelper
    {
        public IceCreamSandwichGamepadListenerHelper()
        {
            for (int id: InputDevice.getDeviceIds()) {
                InputDevice dev = InputDevice.getDevice(id);
                int sources = dev.getSources();
                // Source constants carry several bits, a class and a type, so the masked value
                // must equal the whole constant instead of merely being non-zero.
                if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    && (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                    nativeGamepadConnected(true);
                    break;
                }
}
        }
    };
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class KitKatLeanbackRemoteHelper implements LeanbackRemoteHelper
    {
        public KitKatLeanbackRemoteHelper()
        {
            
        }
        
        @Override
        public boolean isLeanbackRemote(InputDevice inputDevice)
        {
            // hasKeys answers in argument order. A remote needs all four D-pad directions plus
            // either button A or D-pad center.
            boolean[] keys = inputDevice.hasKeys(KeyEvent.KEYCODE_DPAD_LEFT,
                                                 KeyEvent.KEYCODE_DPAD_RIGHT,
                                                 KeyEvent.KEYCODE_DPAD_UP,
                                                 KeyEvent.KEYCODE_DPAD_DOWN,
                                                 KeyEvent.KEYCODE_BUTTON_A,
                                                 KeyEvent.KEYCODE_DPAD_CENTER
                                                 );
            
            return (keys[0] && keys[1] && keys[2] && keys[3] && (keys[4] || keys[5]));
        }
    };
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class JellyBeanLeanbackRemoteHelper implements LeanbackRemoteHelper
    {
        public JellyBeanLeanbackRemoteHelper()
        {
            
        }
        
        @Override
        public boolean isLeanbackRemote(InputDevice inputDevice)
        {
            boolean isLeanbackRemote = false;
            
            // Only Amazon builds treat a non-alphabetic D-pad device as a leanback remote
            if (mAmazonBuild)
            {
                // Only Amazon builds count a device with a D-pad source and a non-alphabetic
                // keyboard type; in every other build this returns false.
                int hasFlags = InputDevice.SOURCE_DPAD;
                isLeanbackRemote = (inputDevice.getSources() & hasFlags) == hasFlags && inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC;
            }
            return isLeanbackRemote;
        }
    };
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class JellyBeanAndAboveGamepadListenerHelper implements GamepadListenerHelper
    {
        private InputDeviceListener listener = null;
        /**
         * Ids of the devices currently counted as gamepads; their number decides the connected and
         * disconnected reports.
         */
        private ArrayList<Integer> deviceIds = new ArrayList<Integer>();
        LeanbackRemoteHelper leanbackRemoteHelper = null;
        
        private final InputManager inputManager;
        class InputDeviceListener implements InputManager.InputDeviceListener {
            
            private boolean isGamepadInputDevice(int deviceId)
            {
                InputDevice dev = InputDevice.getDevice(deviceId);
                int sources = dev.getSources();
                return ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                        && (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
                || leanbackRemoteHelper.isLeanbackRemote(dev);
            }
            
            @Override
            public void onInputDeviceAdded(int deviceId) {
                debugPrint("onInputDeviceAdded: " + Integer.toString(deviceId));
                if (isGamepadInputDevice(deviceId))
                {
                    // The contains check keeps an id from being counted twice if it is reported
                    // again.
                    if (!deviceIds.contains(deviceId))
                    {
                        debugPrint("added new device with id: " + Integer.toString(deviceId));
                        deviceIds.add(deviceId);
                        debugPrint("num devices connected: " + Integer.toString(deviceIds.size()));
                    }
                }
                // Checked after every added device, gamepad or not. While exactly one is tracked,
                // each addition sends true again; with two or more nothing is sent.
                if (1 == deviceIds.size())
                {
                    nativeGamepadConnected(true);
                }
            }
            
            @Override
            public void onInputDeviceChanged(int deviceId) {
                
            }
            
            @Override
            public void onInputDeviceRemoved(int deviceId) {
                debugPrint("onInputDeviceRemoved: " + Integer.toString(deviceId));
                if (deviceIds.contains(deviceId))
                {
                    debugPrint("removed new device with id: " + Integer.toString(deviceId));
                    // Removing by Integer.valueOf removes the value itself. remove(int) would
                    // remove by list position instead.
                    deviceIds.remove(Integer.valueOf(deviceId));
                }
                // Runs after every removal, even of an untracked device, so false is sent again
                // whenever no gamepad is tracked.
                if (deviceIds.size() <= 0)
                {
                    nativeGamepadConnected(false);
                }
                debugPrint("num devices connected: " + Integer.toString(deviceIds.size()));
            }
        }
        
        /**
         * Chooses the remote detector for the API level, feeds every already-connected device
         * through the listener's add path, then registers the listener for changes. A null handler
         * makes callbacks run on the constructing thread's looper.
         */
        public JellyBeanAndAboveGamepadListenerHelper(Context context)
        {
            if (apiLevel >= Build.VERSION_CODES.KITKAT)
            {
                leanbackRemoteHelper = new KitKatLeanbackRemoteHelper();
            }
            else
            {
                leanbackRemoteHelper = new JellyBeanLeanbackRemoteHelper();
            }
            
            inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            listener = new InputDeviceListener();
            for (int id : inputManager.getInputDeviceIds())
            {
                // report the devices already connected at startup
                listener.onInputDeviceAdded(id);
            }
            inputManager.registerInputDeviceListener(listener, null);
        }
    };
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class KitKatHelper
    {
        /**
         * Re-applies the immersive flags; this is what the posted runnable calls.
         */
        private void hideSystemUICallbackRun(SurfaceView surfaceView)
        {
            surfaceView.setSystemUiVisibility(kitKatSystemUIFlags);
        }
        
        private void initSurfaceView(final SurfaceView surfaceView)
        {
            surfaceView.setSystemUiVisibility(kitKatSystemUIFlags);
            // When the bars become visible, meaning none of the listed flags is set, the pending
            // re-hide is cancelled and posted again. Rapid changes therefore collapse into one
            // hide 500 ms after the last one.
            surfaceView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                       | View.SYSTEM_UI_FLAG_FULLSCREEN
                                       | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
                        surfaceView.removeCallbacks(kitkatHideSystemUiCallback);
                        surfaceView.postDelayed(kitkatHideSystemUiCallback, kitKatHideUIDelay);
                    }
                }
            });
        }
        
        private Point getRealSizeOfScreen()
        {
            Point size = new Point();
            // getRealSize includes the areas taken by system bars, matching the immersive surface
            // size.
            getWindowManager().getDefaultDisplay().getRealSize(size);
            
            return size;
        }
        
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class JellyBeanHelper {
        private void initSurfaceView(final SurfaceView surfaceView)
        {
            // These levels get full screen with dimmed navigation through LOW_PROFILE, since the
            // immersive flags are applied only on KITKAT and above.
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                              | View.SYSTEM_UI_FLAG_FULLSCREEN
                                              | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
    
    /**
     * Once a video size is known, measures the view at the full real screen width and scales the
     * height to keep the video's aspect ratio, ignoring the parent's measure specs. For example,
     * 1280x720 on a screen 1920 wide gives a ratio of about 0.667 and a height of 1080. It uses
     * self to read the screen size.
     */
    public static class AspectRatioVideoView extends VideoView
    {
        private int mVideoWidth = 0;
        private int mVideoHeight = 0;
        
        public AspectRatioVideoView(Context context)
        {
            this(context, null);
        }
        
        public AspectRatioVideoView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }
        
        public AspectRatioVideoView(Context context, AttributeSet attrs,
                                    int defStyle)
        {
            super(context, attrs, defStyle);
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            if (mVideoWidth > 0 && mVideoHeight > 0)
            {
                Point displaySize = self.getRealSizeOfScreen();
                
                float dratio = (float)mVideoWidth / displaySize.x;
                
                int width = displaySize.x;
                int height = (int) Math.ceil(mVideoHeight / dratio);
                setMeasuredDimension(width, height);
            }
            else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        
        /**
         * Stores the video size, fixes the surface buffer to it, and forces a new layout and
         * redraw so onMeasure applies the ratio. Width or height of 0 makes onMeasure fall back to
         * normal measuring.
         */
        public void setVideoSize(int width, int height)
        {
            mVideoWidth = width;
            mVideoHeight = height;
            getHolder().setFixedSize(width, height);
            requestLayout();
            invalidate();
        }
    }
}
