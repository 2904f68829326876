package com.sollavio;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 15)));

    /** Lets the game bind the download service, which Android would create for it. */
    private Service service() {
        Service s = Robolectric.buildService(AssetDownloaderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AssetDownloaderService.class), s.onBind(null));
        return s;
    }

    private void obbOfLength(long length) throws Exception {
        obb.getParentFile().mkdirs();
        RandomAccessFile f = new RandomAccessFile(obb, "rw");
        f.setLength(length);
        f.close();
    }

    @Test
    public void downloadStopsOnRefusedLicence() {
        Service s = service();
        Engine.launch("downloader");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AssetDownloaderService.class.getName(), start.getComponent().getClassName());
        assertTrue(Engine.lines().contains("nativeSetDownloaderState(0)"));
        s.onStartCommand(start, 0, 1);
        ShadowLooper.idleMainLooper();
        List<String> lines = Engine.lines();
        assertEquals("nativeSetDownloaderState(1)", lines.get(lines.size() - 2));
        assertEquals("nativeSetDownloaderPauseReason(0)", lines.get(lines.size() - 1));
        shadowOf(app).clearStartedServices();
        new AssetDownloaderAlarmReceiver().onReceive(app, start);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void validationDeletesWrongFileAndDownloads() throws Exception {
        service();
        Engine.launch("downloader");
        shadowOf(app).clearStartedServices();
        obbOfLength(3);
        SollaVioActivity.validateExpansionFiles();
        Intent restart = null;
        for (int i = 0; i < 300 && restart == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            restart = shadowOf(app).getNextStartedService();
        }
        assertNotNull(restart);
        assertFalse(obb.exists());
        List<String> lines = Engine.lines();
        assertTrue(lines.lastIndexOf("nativeSetDownloaderState(0)") > lines.indexOf("nativeSetDownloaderState(3)"));
    }

    @Test
    public void cachedChecksumDecidesMountOrDownload() throws Exception {
        service();
        obbOfLength(296583074L);
        Engine.launch("downloader"); // no cached checksum: file kept, download started
        assertTrue(obb.exists());
        assertNotNull(shadowOf(app).getNextStartedService());
        SharedPreferences prefs = app.getSharedPreferences("SOLLAVIO_PREFS", 0);
        prefs.edit().putString(obb.getName(), "74106a3437a6195eab5e959ef8cc8cd8").commit();
        shadowOf(app).clearStartedServices();
        Engine.launch("downloader");
        List<String> lines = Engine.lines();
        assertTrue(lines.contains("nativeMountPak(" + obb + ")"));
        assertTrue(lines.contains("nativeSetDownloaderState(4)"));
        assertNull(shadowOf(app).getNextStartedService());
        prefs.edit().putString(obb.getName(), "0").commit();
        Engine.launch("downloader");
        assertFalse(obb.exists() || prefs.contains(obb.getName()));
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
