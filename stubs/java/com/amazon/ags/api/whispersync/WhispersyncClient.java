package com.amazon.ags.api.whispersync;

/** Stand-in for Amazon GameCircle: Whispersync; synchronize() makes local values the cloud values. */
public class WhispersyncClient {
    private final GameDataMap data = new GameDataMap();
    private WhispersyncEventListener listener;

    public GameDataMap getGameData() {
        return data;
    }

    public void setWhispersyncEventListener(WhispersyncEventListener listener) {
        this.listener = listener;
    }

    /**
     * Runs at once and never fails here; Whispersync syncs in the background.
     */
    public void synchronize() {
        data.cloud.putAll(data.local);
        if (listener != null) listener.onDataUploadedToCloud();
    }
}
