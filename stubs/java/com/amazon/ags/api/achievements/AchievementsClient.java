package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Amazon GameCircle: achievements holding their progress percent in memory. */
public class AchievementsClient {
    private final Map<String, Float> progress = new HashMap<>();

    public AGResponseHandle<RequestResponse> updateProgress(String id, float percent) {
        progress.put(id, percent);
        return new AGResponseHandle<>(new RequestResponse());
    }

    /** Last progress sent, or null; for tests, the game never reads it. */
    public Float getProgress(String id) {
        return progress.get(id);
    }

    /**
     * Shows nothing here; GameCircle opens its achievements overlay.
     */
    public AGResponseHandle<RequestResponse> showAchievementsOverlay() {
        return new AGResponseHandle<>(new RequestResponse());
    }
}
