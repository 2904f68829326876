package com.google.android.gms.common.api;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GoogleApiClient: with no account server here, connect()
 * succeeds at once and reports onConnected.
 */
public class GoogleApiClient {
    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    public GoogleApiClient(ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnected = true;
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }
}
