package com.sollavio;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Index of one pak, a zip archive that is either a whole file or lies at an offset inside another
 * file, the APK. Entries are handed out as file descriptors over their stored bytes.
 */
public class ZipResourceFile {

    private static final int END_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;
    private static final int END_LENGTH = 22;
    private static final int LOCAL_HEADER_LENGTH = 30;

    private final File file;
    /** Entry path to {offset of its local header in the file, length of its stored bytes}. */
    private final HashMap<String, long[]> entries = new HashMap<String, long[]>();

    public ZipResourceFile(String zipFileName) throws IOException {
        this(zipFileName, new File(zipFileName).length(), 0);
    }

    /**
     * Size comes before offset: the zip takes size bytes of the file from offset on.
     */
    public ZipResourceFile(String zipFileName, long size, long offset) throws IOException {
        file = new File(zipFileName);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The end record sits in the last 22 bytes, before a comment of up to 65535 bytes.
            int tailLength = (int) Math.min(size, END_LENGTH + 0xffff);
            ByteBuffer tail = read(raf, offset + size - tailLength, tailLength);
            int end = tailLength - END_LENGTH;
            while (end >= 0 && tail.getInt(end) != END_SIGNATURE) {
                end--;
            }
            if (end < 0) {
                throw new IOException("no zip end record in " + zipFileName);
            }
            int count = tail.getShort(end + 10) & 0xffff;
            long directoryLength = tail.getInt(end + 12) & 0xffffffffL;
            long directoryOffset = tail.getInt(end + 16) & 0xffffffffL;
            ByteBuffer directory = read(raf, offset + directoryOffset, (int) directoryLength);
            for (int i = 0, p = 0; i < count; i++) {
                if (directory.getInt(p) != CENTRAL_SIGNATURE) {
                    throw new IOException("broken zip directory in " + zipFileName);
                }
                long storedLength = directory.getInt(p + 20) & 0xffffffffL;
                int nameLength = directory.getShort(p + 28) & 0xffff;
                int extraLength = directory.getShort(p + 30) & 0xffff;
                int commentLength = directory.getShort(p + 32) & 0xffff;
                long localHeader = offset + (directory.getInt(p + 42) & 0xffffffffL);
                String name = new String(directory.array(), p + 46, nameLength, "UTF-8");
                entries.put(name, new long[] { localHeader, storedLength });
                p += 46 + nameLength + extraLength + commentLength;
            }
        } finally {
            raf.close();
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(position);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Returns a descriptor over the entry's stored bytes, or null when the pak has no such entry.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        long[] entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // The local header's name and extra fields may differ in length from the directory's.
            ByteBuffer header;
            try {
                header = read(raf, entry[0], LOCAL_HEADER_LENGTH);
            } finally {
                raf.close();
            }
            long start = entry[0] + LOCAL_HEADER_LENGTH + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), start, entry[1]);
        } catch (IOException e) {
            return null;
        }
    }
}
