package com.zplay.android.sdk.zplayad.ads.intersititial;

/**
 * Stand-in for the ZPLAY ad SDK's interstitial ad. There is no ad network here: a request always
 * loads one ad, showing uses it up, and click() and dismiss() do what the user's tap on the ad or
 * on its close button does.
 */
public class IntersititialAD {

    private final IntersititialADListener listener;
    private boolean loaded = false;

    public IntersititialAD(IntersititialADListener listener) {
        this.listener = listener;
    }

    public void requestAD() {
        listener.onIntersititialRequest("interstitial requested");
        loaded = true;
        listener.onIntersititialPrepare("interstitial loaded");
    }

    public void showAD() {
        if (loaded) {
            loaded = false;
            listener.onIntersititialShow("interstitial shown");
        } else {
            listener.onIntersititialShowFailed("no interstitial loaded");
        }
    }

    public void click() {
        listener.onIntersititialClick();
        dismiss();
    }

    public void dismiss() {
        listener.onIntersititialDismiss();
    }
}
