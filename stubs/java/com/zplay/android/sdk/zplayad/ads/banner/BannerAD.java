package com.zplay.android.sdk.zplayad.ads.banner;

/**
 * Stand-in for the ZPLAY ad SDK's banner ad. There is no ad network here: a request always loads,
 * a loaded banner shows itself, and click() does what a user's tap on the ad does.
 */
public class BannerAD {

    private final BannerADListener listener;

    public BannerAD(BannerADListener listener) {
        this.listener = listener;
    }

    public void requestAD() {
        listener.onBannerRequest("banner loaded");
        listener.onBannerShow("banner shown");
    }

    public void click() {
        listener.onBannerClick();
    }
}
