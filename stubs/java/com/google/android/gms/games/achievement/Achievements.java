package com.google.android.gms.games.achievement;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Google Play Games achievements: unlocked ids are kept in memory. */
public class Achievements {
    private final Set<String> mUnlocked = new HashSet<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
        mUnlocked.add(id);
    }
}
