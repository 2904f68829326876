package com.ads.ad;

import android.app.Activity;
import android.util.Log;

import com.melvelix.ad.sdk.Banner;
import com.melvelix.ad.sdk.BannerListener;
import com.melvelix.ad.sdk.Interstitial;
import com.melvelix.ad.sdk.InterstitialListener;

/**
 * The game's ads: one banner and one interstitial, shown again whenever the game resumes unless
 * the user left through an ad.
 */
public class ADCode {

    private static final String TAG = "LeAD";

    private static Banner banner;
    private static Interstitial interstitial;
    private static boolean outFromAD = false;

    public static void initView(Activity activity) {
        banner = new Banner(new BannerListener() {
            public void onBannerRequestSuccess() {
                Log.i(TAG, "banner loaded");
            }

            public void onBannerRequestFailed(String message) {
                Log.i(TAG, "banner failed: " + message);
            }

            public void onBannerShowSuccess(String message) {
                Log.i(TAG, "banner shown");
            }
        });
        interstitial = new Interstitial(new InterstitialListener() {
            public void onInterstitialDismiss() {
                Log.i(TAG, "interstitial closed");
            }

            public void onInterstitialRequestFailed(String message) {
                Log.i(TAG, "interstitial failed: " + message);
            }

            public void onInterstitialShowSuccess(String message) {
                Log.i(TAG, "interstitial shown");
            }
        });
    }

    public static void showResumeIntersititial() {
        interstitial.show();
    }

    /**
     * A return from an ad the user clicked shows no interstitial; any other return does.
     */
    public static void onResume() {
        if (outFromAD) {
            outFromAD = false;
        } else {
            showResumeIntersititial();
        }
    }

    /**
     * Loads the interstitial that the next resume shows.
     */
    public static void onPause() {
        interstitial.request();
    }

    public static void setOutFromAD() {
        outFromAD = true;
    }
}
