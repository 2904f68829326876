package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games leaderboards: every score kept in memory per board; a board's
 * intent names it in the extra "leaderboardId".
 */
public class Leaderboards {
    private static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private final Map<String, List<Long>> mScores = new HashMap<>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(ACTION_SHOW).putExtra("leaderboardId", leaderboardId);
    }

    /**
     * Every score is appended, best or not; Play Games keeps only each player's best score per
     * time span.
     */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        mScores.computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
    }
}
