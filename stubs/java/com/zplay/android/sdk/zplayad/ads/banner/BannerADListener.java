package com.zplay.android.sdk.zplayad.ads.banner;

/**
 * Stand-in for the ZPLAY ad SDK: the events of a banner ad.
 */
public interface BannerADListener {

    void onBannerClick();

    void onBannerRequest(String message);

    void onBannerRequestFailed(String message);

    void onBannerShow(String message);

    void onBannerShowFailed(String message);
}
