package com.melvelix.ad.sdk;

import com.zplay.android.sdk.zplayad.ads.banner.BannerAD;

/**
 * A banner ad. The ad network's events reach listener through BannerAdListener.
 */
public class Banner {

    final BannerListener listener;
    private final BannerAD bannerAD;

    public Banner(BannerListener listener) {
        this.listener = listener;
        bannerAD = new BannerAD(new BannerAdListener(this));
        bannerAD.requestAD();
    }
}
