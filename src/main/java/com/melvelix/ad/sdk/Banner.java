package com.melvelix.ad.sdk;

import com.zplay.android.sdk.zplayad.ads.banner.BannerAD;

/**
 * A banner ad. The ad network's events reach listnererImpl through BannerAdListener.
 */
public class Banner {

    final BannerListener listnererImpl;
    private final BannerAD bannerAD;

    public Banner(BannerListener listener) {
        listnererImpl = listener;
        bannerAD = new BannerAD(new BannerAdListener(this));
        bannerAD.requestAD();
    }
}
