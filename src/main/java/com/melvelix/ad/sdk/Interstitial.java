package com.melvelix.ad.sdk;

import com.zplay.android.sdk.zplayad.ads.intersititial.IntersititialAD;

/**
 * An interstitial ad. The ad network's events reach listener through InterstitialAdListener.
 */
public class Interstitial {

    final InterstitialListener listener;
    private final IntersititialAD intersititialAD;

    public Interstitial(InterstitialListener listener) {
        this.listener = listener;
        intersititialAD = new IntersititialAD(new InterstitialAdListener(this));
        request();
    }

    public void request() {
        intersititialAD.requestAD();
    }

    public void show() {
        intersititialAD.showAD();
    }
}
