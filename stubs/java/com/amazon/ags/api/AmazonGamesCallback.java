package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle: told if the service is ready. */
public interface AmazonGamesCallback {
    void onServiceReady(AmazonGamesClient client);

    void onServiceNotReady(AmazonGamesStatus status);
}
