package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

/** Stand-in for Amazon GameCircle: one client, its data in memory for the process. */
public class AmazonGamesClient {
    private static final AmazonGamesClient CLIENT = new AmazonGamesClient();
    private static boolean running;

    private final LeaderboardsClient leaderboards = new LeaderboardsClient();
    private final AchievementsClient achievements = new AchievementsClient();
    private final WhispersyncClient whispersync = new WhispersyncClient();
    private final PlayerClient player = new PlayerClient();
    private PopUpLocation popUpLocation;

    /** Posts onServiceReady to the main looper unless release() comes first. */
    public static void initialize(Activity activity, AmazonGamesCallback callback,
                                  EnumSet<AmazonGamesFeature> features) {
        running = true;
        // Never calls onServiceNotReady, unlike GameCircle, which reports it when the service
        // cannot start.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (running) {
                callback.onServiceReady(CLIENT);
            }
        });
    }

    public static void release() {
        running = false;
    }

    public void setPopUpLocation(PopUpLocation location) {
        popUpLocation = location;
    }

    /**
     * Opens no page and answers at once, unlike GameCircle, which shows its sign-in screen.
     */
    public AGResponseHandle<RequestResponse> showSignInPage() {
        return new AGResponseHandle<>(new RequestResponse());
    }

    public PlayerClient getPlayerClient() {
        return player;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboards;
    }

    public AchievementsClient getAchievementsClient() {
        return achievements;
    }

    public WhispersyncClient getWhispersyncClient() {
        return whispersync;
    }
}
