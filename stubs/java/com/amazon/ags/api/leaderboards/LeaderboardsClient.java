package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Amazon GameCircle: leaderboards holding the last submitted score in memory. */
public class LeaderboardsClient {
    private final Map<String, Long> scores = new HashMap<>();

    public AGResponseHandle<RequestResponse> submitScore(String id, long score) {
        scores.put(id, score);
        return new AGResponseHandle<>(new RequestResponse());
    }

    /** Last score sent, or null; for tests, the game never reads it. */
    public Long getScore(String id) {
        return scores.get(id);
    }

    /**
     * Shows nothing here, and neither does showLeaderboardOverlay; GameCircle opens its
     * leaderboard overlays.
     */
    public AGResponseHandle<RequestResponse> showLeaderboardsOverlay() {
        return new AGResponseHandle<>(new RequestResponse());
    }

    public AGResponseHandle<RequestResponse> showLeaderboardOverlay(String id) {
        return new AGResponseHandle<>(new RequestResponse());
    }
}
