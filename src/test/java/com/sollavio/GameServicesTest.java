package com.sollavio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static com.sollavio.SollaVioActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    private static final String SLOT = (String) Engine.getStatic(SollaVioActivity.class, "SNAPSHOT_SLOT_NAME");

    private static String last() {
        List<String> lines = Engine.lines();
        return lines.get(lines.size() - 1);
    }

    /** The Play Games stand-in's stored state. */
    private static Object held(Object api, String name) throws Exception {
        Field f = api.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(api);
    }

    private static AmazonGamesClient amazon() {
        Engine.launch("amazon");
        ShadowLooper.idleMainLooper();
        return (AmazonGamesClient) Engine.getStatic(SollaVioActivity.class, "agsClient");
    }

    @Test
    public void googleSignInAndOut() {
        Engine.launch();
        assertTrue(Engine.lines().contains("nativeTriggerCallback(2, true)"));
        assertTrue(isLoggedIntoGoogle());
        logoutFromGoogle();
        assertFalse(isLoggedIntoGoogle());
        askToLoginGoogle();
        assertTrue(isLoggedIntoGoogle());
        assertEquals("nativeTriggerCallback(2, true)", last());
    }

    @Test
    public void amazonSignInThroughServiceReady() {
        assertNotNull(amazon());
        assertTrue(Engine.lines().contains("nativeTriggerCallback(2, true)"));
        assertTrue(isLoggedIntoGoogle());
        ((AmazonGamesCallback) Engine.getStatic(SollaVioActivity.class, "agsCallback")).onServiceNotReady(null);
        assertFalse(isLoggedIntoGoogle());
    }

    @Test
    public void googleLeaderboards() throws Exception {
        ShadowActivity game = shadowOf(Engine.launch().get());
        int[] boards = { 1337, 1338, 5, -1 };
        String[] ids = { "CgkIooWj4PEPEAIQQA", "CgkIooWj4PEPEAIQPw", "CgkIooWj4PEPEAIQLA", null };
        for (int i = 0; i < 4; i++) {
            showLeaderboards(boards[i]);
            ShadowActivity.IntentForResult shown = game.getNextStartedActivityForResult();
            assertEquals(1, shown.requestCode);
            assertEquals(ids[i], shown.intent.getStringExtra("leaderboardId"));
            game.receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
            assertEquals("nativeTriggerCallback(1, true)", last());
        }
        reportScore(1337, 42);
        reportScore(5, 7);
        Map<?, ? extends Collection<?>> scores = (Map) held(Games.Leaderboards, "mScores");
        assertTrue(scores.get(ids[0]).contains(42L));
        assertTrue(scores.get(ids[2]).contains(7L));
        logoutFromGoogle();
        showLeaderboards(-1);
        assertEquals("nativeTriggerCallback(1, false)", last());
        assertNull(game.getNextStartedActivityForResult());
    }

    @Test
    public void amazonLeaderboardsTransformScores() {
        LeaderboardsClient boards = amazon().getLeaderboardsClient();
        showLeaderboards(-1);
        assertEquals("nativeTriggerCallback(1, true)", last());
        reportScore(1337, 50000);
        reportScore(1337, 0);
        reportScore(4, 12);
        reportScore(2, 4);
        reportScore(1338, 9);
        assertEquals(2000000L, (long) boards.getScore("CgkIooWj4PEPEAIQQA"));
        assertEquals(1200L, (long) boards.getScore("CgkIooWj4PEPEAIQKw"));
        assertEquals(25000000000L, (long) boards.getScore("CgkIooWj4PEPEAIQKQ"));
        assertEquals(9L, (long) boards.getScore("CgkIooWj4PEPEAIQPw"));
    }

    @Test
    public void googleAchievements() throws Exception {
        ShadowActivity game = shadowOf(Engine.launch().get());
        showAchievements();
        ShadowActivity.IntentForResult shown = game.getNextStartedActivityForResult();
        assertEquals(0, shown.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
        game.receiveResult(shown.intent, Activity.RESULT_OK, null);
        assertEquals("nativeTriggerCallback(0, true)", last());
        reportAchievement(26);
        Collection<?> unlocked = (Collection<?>) held(Games.Achievements, "mUnlocked");
        assertTrue(unlocked.contains("CgkIooWj4PEPEAIQHA"));
        logoutFromGoogle();
        showAchievements();
        assertEquals("nativeTriggerCallback(0, false)", last());
        reportAchievement(27);
        assertFalse(unlocked.contains("CgkIooWj4PEPEAIQHQ"));
    }

    @Test
    public void amazonAchievements() {
        AmazonGamesClient client = amazon();
        showAchievements();
        assertEquals("nativeTriggerCallback(0, true)", last());
        reportAchievement(3);
        assertEquals(100f, client.getAchievementsClient().getProgress("CgkIooWj4PEPEAIQBg"), 0f);
    }

    @Test
    public void googleCloudSave() {
        SharedPreferences prefs = Engine.launch().get().getSharedPreferences("SOLLAVIO_PREFS", 0);
        prefs.edit().putLong("playtime", 60000).commit();
        long before = Games.Snapshots.open(null, SLOT, true).await().getSnapshot().getMetadata().getPlayedTime();
        byte[] save = { 1, 2, 3 };
        assertTrue(setCloudData(save, "desc", 4));
        assertArrayEquals(save, getCloudData());
        long after = Games.Snapshots.open(null, SLOT, false).await().getSnapshot().getMetadata().getPlayedTime();
        assertTrue(after >= before + 60000);
        assertEquals(0, prefs.getLong("playtime", -1));
        // Saved on two devices: the second commit leaves a conflict that the next save resolves.
        Snapshot first = Games.Snapshots.open(null, SLOT, false).await().getSnapshot();
        Snapshot second = Games.Snapshots.open(null, SLOT, false).await().getSnapshot();
        Games.Snapshots.commitAndClose(null, first, new SnapshotMetadataChange.Builder().build());
        Games.Snapshots.commitAndClose(null, second, new SnapshotMetadataChange.Builder().build());
        byte[] newer = { 7 };
        assertTrue(setCloudData(newer, "desc", 5));
        assertArrayEquals(newer, getCloudData());
        logoutFromGoogle();
        assertFalse(setCloudData(save, "desc", 4));
        assertEquals(0, getCloudData().length);
    }

    @Test
    public void amazonCloudSaveInWhispersync() {
        AmazonGamesClient client = amazon();
        byte[] save = { 4, 5, 6 };
        assertTrue(setCloudData(save, "desc", 2));
        assertArrayEquals(save, getCloudData());
        assertEquals(Base64.encodeToString(save, Base64.DEFAULT),
                client.getWhispersyncClient().getGameData().getDeveloperString(SLOT).getCloudValue());
    }
}
