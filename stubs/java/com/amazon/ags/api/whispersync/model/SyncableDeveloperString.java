package com.amazon.ags.api.whispersync.model;

import java.util.Map;

/** Stand-in for Amazon GameCircle: one named string of the game data. */
public class SyncableDeveloperString {
    private final String name;
    private final Map<String, String> local;
    private final Map<String, String> cloud;

    public SyncableDeveloperString(String name, Map<String, String> local, Map<String, String> cloud) {
        this.name = name;
        this.local = local;
        this.cloud = cloud;
    }

    /**
     * Only the local map changes, unlike Whispersync, which uploads set values to the cloud.
     */
    public void setValue(String value) {
        local.put(name, value);
    }

    public String getCloudValue() {
        return cloud.get(name);
    }
}
