/*
 * Adapts the zplay interstitial callbacks to the listener held by an Interstitial. Only a dismiss,
 * a request failure and a successful show reach that listener. A click just calls
 * ADCode.setOutFromAD, and the prepare and request callbacks do nothing.
 */
package com.melvelix.ad.sdk;

import android.util.Log;

import com.ads.ad.ADCode;
import com.zplay.android.sdk.zplayad.ads.intersititial.IntersititialADListener;

/**
 * Forwards interstitial events to interstitial.listener and logs them under the "LeAD" tag.
 */
class InterstitialAdListener implements IntersititialADListener {

    final Interstitial interstitial;

    InterstitialAdListener(Interstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onIntersititialClick() {
        ADCode.setOutFromAD();
    }

    @Override
    public void onIntersititialDismiss() {
        interstitial.listener.onInterstitialDismiss();
        Log.i("LeAD", "zplay Intersititial 展示消失");
    }

    /**
     * The listener hears nothing when an ad is prepared or a request is sent.
     */
    @Override
    public void onIntersititialPrepare(String message) {

    }

    @Override
    public void onIntersititialRequest(String message) {

    }

    @Override
    public void onIntersititialRequestFailed(String message) {
        interstitial.listener.onInterstitialRequestFailed(message);
        Log.i("LeAD", "zplay Intersititial 请求失败");
    }

    @Override
    public void onIntersititialShow(String message) {
        // The SDK message is not passed on; the listener always receives an empty string.
        interstitial.listener.onInterstitialShowSuccess("");
        Log.i("LeAD", "zplay Intersititial 展示成功");
    }

    @Override
    public void onIntersititialShowFailed(String message) {
        // A show failure is logged but not forwarded, so the listener never learns of it.
        Log.i("LeAD", "zplay Intersititial 展示失败");
    }

}
