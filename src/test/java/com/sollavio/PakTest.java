/*
 * Builds zip paks in memory and checks that entries are found inside them. It does this once
 * through ZipResourceFile, on a pak embedded at an offset in a larger file, and once through the
 * activity mounting a pak from external storage. Every stored entry holds its own name as data, so
 * when read() returns a name it proves which bytes the returned descriptor points at.
 * MusicPlayerTest also uses mount() to put a track in place.
 */
package com.sollavio;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PakTest {

    /** A zip with comments and extra fields whose stored entries each hold their own name. */
    static byte[] pak(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (String name : names) {
            byte[] data = name.getBytes();
            ZipEntry entry = new ZipEntry(name);
            CRC32 crc = new CRC32();
            crc.update(data);
            // The 4-byte extra field moves each entry's data further past the name in the local
            // header, and the comments lengthen the central directory, so a reader that assumes
            // fixed header sizes gets the wrong bytes.
            entry.setExtra(new byte[4]);
            entry.setComment(name);
            // STORED entries need their size and CRC set before putNextEntry, or ZipOutputStream
            // throws ZipException; the data is then written uncompressed, so a descriptor can
            // point straight at it.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }
        zip.setComment("comment");
        zip.close();
        return out.toByteArray();
    }

    /** Writes a pak to external storage and mounts it as the engine does. */
    static File mount(String pakName, String... names) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), pakName);
        Files.write(file.toPath(), pak(names));
        SollaVioActivity.mountPakFromAssetsOrSDCard(pakName);
        return file;
    }

    static String read(AssetFileDescriptor fd) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate((int) fd.getLength());
        // A positional read of getLength() bytes from getStartOffset(), so the descriptor's offset
        // alone decides which text comes back.
        new FileInputStream(fd.getFileDescriptor()).getChannel().read(bytes, fd.getStartOffset());
        return new String(bytes.array());
    }

    @Test
    public void pakAtOffsetInsideBiggerFile() throws IOException {
        byte[] pak = pak("a.txt", "music/b.ogg");
        File file = File.createTempFile("apk", null);
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        apk.write(new byte[7]);
        apk.write(pak);
        // The 5 trailing bytes keep the zip's end record away from the end of the file.
        apk.write(new byte[5]);
        Files.write(file.toPath(), apk.toByteArray());
        ZipResourceFile zip = new ZipResourceFile(file.getPath(), pak.length, 7);
        assertEquals("music/b.ogg", read(zip.getAssetFileDescriptor("music/b.ogg")));
        assertEquals("a.txt", read(zip.getAssetFileDescriptor("a.txt")));
        assertNull(zip.getAssetFileDescriptor("c.txt"));
    }

    @Test
    public void pakFromExternalStorageIsMountedAndIndexed() throws IOException {
        Engine.launch();
        File file = mount("extra.pak", "a.txt", "data/b.bin");
        assertTrue(Engine.lines().contains("nativeMountPak(" + file.getAbsolutePath() + ")"));
        assertEquals("data/b.bin", read(SollaVioActivity.getAssetFileDescriptor("data/b.bin")));
        assertNull(SollaVioActivity.getAssetFileDescriptor("data/c.bin"));
    }
}
