package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Stand-in for the expansion downloader library: names and checks expansion (.obb) files. */
public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean isMain, int versionCode) {
        return (isMain ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + "/" + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File f = new File(generateSaveFileName(c, fileName));
        if (f.length() == fileSize && f.exists()) {
            return true;
        }
        if (deleteFileOnMismatch) {
            f.delete();
        }
        return false;
    }

    /** There are no downloader string resources here, so this returns the state itself. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        return state;
    }
}
