package com.melvelix.ad.sdk;

/**
 * What a Banner tells its owner.
 */
public interface BannerListener {

    void onBannerRequestSuccess();

    void onBannerRequestFailed(String message);

    void onBannerShowSuccess(String message);
}
