/*
 * Checks three small services of the activity: analytics events written to the FlurryAgent log,
 * the rating prompt, and the store page opened for the full version. Each test launches the game
 * through Engine before calling the activity's static methods.
 */
package com.sollavio;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallJobsTest {

    @Test
    public void analyticsEventsCarryParameters() {
        Engine.launch();
        SollaVioActivity.flurryAnalyticsEvent("START");
        SollaVioActivity.flurryAnalyticsEventLevelComplete("3", "touch", "1", "7", "900");
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("FlurryAgent");
        assertEquals("event: START", log.get(log.size() - 2).msg);
        String level = log.get(log.size() - 1).msg;
        assertTrue(level.startsWith("event: LEVELPLAYED"));
        // The stub writes parameters as a map's text, and the test does not rely on their order,
        // so each key=value pair is looked for separately.
        for (String p : new String[] { "level=3", "controlScheme=touch", "hardcore=1", "deaths=7", "score=900" }) {
            assertTrue(level.contains(p));
        }
    }

    @Test
    public void ratingPromptOnlyOnGooglePlay() {
        // ShadowAlertDialog keeps the latest dialog for the whole test, so the null check below
        // also proves that these five events per flavour showed nothing.
        for (String flavour : new String[] { "amazon", "humble" }) {
            Engine.launch(flavour);
            for (int i = 0; i < 5; i++) {
                SollaVioActivity.userRatingEvent(true);
            }
        }
        Engine.launch();
        for (int i = 0; i < 4; i++) {
            SollaVioActivity.userRatingEvent(true);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SollaVioActivity.userRatingEvent(true); // the fifth event is due
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void fullVersionOpensStorePage() {
        SollaVioActivity game = Engine.launch().get();
        SollaVioActivity.openFullVersionAppStore();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sollavio", store.getDataString());
    }
}
