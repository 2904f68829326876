/*
 * Adapts the zplay banner callbacks to the listener held by a Banner. Request outcomes and a
 * successful show are passed on. A click only calls ADCode.setOutFromAD, and a failed show reaches
 * no listener.
 */
package com.melvelix.ad.sdk;

import android.util.Log;

import com.ads.ad.ADCode;
import com.zplay.android.sdk.zplayad.ads.banner.BannerADListener;

/**
 * Forwards banner events to banner.listener and logs each one under the "LeAD" tag.
 */
class BannerAdListener implements BannerADListener {

    /**
     * banner.listener is read inside each callback rather than captured here, so a listener
     * assigned after construction is still reached.
     */
    final Banner banner;

    BannerAdListener(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void onBannerClick() {
        Log.i("LeAD", "zplay banner点击");
        ADCode.setOutFromAD();
    }

    @Override
    public void onBannerRequest(String message) {
        // The SDK message is dropped, since the listener's success method takes no argument.
        banner.listener.onBannerRequestSuccess();
        Log.i("LeAD", "zplay banner请求成功");
    }

    @Override
    public void onBannerRequestFailed(String message) {
        banner.listener.onBannerRequestFailed(message);
        Log.i("LeAD", "zplay banner请求失败");
    }

    @Override
    public void onBannerShow(String message) {
        banner.listener.onBannerShowSuccess(message);

        Log.i("LeAD", "zplay banner展示成功");
    }

    @Override
    public void onBannerShowFailed(String message) {
        Log.i("LeAD", "zplay banner展示失败");
    }

}
