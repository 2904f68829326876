package com.sollavio;

import com.ads.ad.ADCode;
import com.zplay.android.sdk.zplayad.ads.banner.BannerAD;
import com.zplay.android.sdk.zplayad.ads.intersititial.IntersititialAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static int count(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LeAD")) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    private static Object ad(String owner, String name) throws Exception {
        Object ad = Engine.getStatic(ADCode.class, owner);
        Field field = ad.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ad);
    }

    @Test
    public void adClickSkipsOnlyTheNextResumeInterstitial() throws Exception {
        ActivityController<SollaVioActivity> game = Engine.launch();
        assertEquals(1, count("banner loaded"));
        assertEquals(1, count("banner shown"));
        assertEquals(1, count("interstitial shown"));
        ((BannerAD) ad("banner", "bannerAD")).click();
        game.pause().resume();
        assertEquals(1, count("interstitial shown"));
        game.pause().resume();
        assertEquals(2, count("interstitial shown"));
        ((IntersititialAD) ad("interstitial", "intersititialAD")).click();
        assertEquals(1, count("interstitial closed"));
        game.pause().resume();
        assertEquals(2, count("interstitial shown"));
    }
}
