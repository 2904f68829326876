package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Amazon GameCircle: synced game data, local and cloud values in memory. */
public class GameDataMap {
    final Map<String, String> local = new HashMap<>();
    final Map<String, String> cloud = new HashMap<>();

    public SyncableDeveloperString getDeveloperString(String name) {
        return new SyncableDeveloperString(name, local, cloud);
    }
}
