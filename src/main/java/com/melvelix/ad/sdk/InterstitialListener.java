package com.melvelix.ad.sdk;

/**
 * What an Interstitial tells its owner.
 */
public interface InterstitialListener {

    void onInterstitialDismiss();

    void onInterstitialRequestFailed(String message);

    void onInterstitialShowSuccess(String message);
}
