package com.zplay.android.sdk.zplayad.ads.intersititial;

/**
 * Stand-in for the ZPLAY ad SDK: the events of an interstitial ad.
 */
public interface IntersititialADListener {

    void onIntersititialClick();

    void onIntersititialDismiss();

    void onIntersititialPrepare(String message);

    void onIntersititialRequest(String message);

    void onIntersititialRequestFailed(String message);

    void onIntersititialShow(String message);

    void onIntersititialShowFailed(String message);
}
