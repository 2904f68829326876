package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for the licence server: it is not rebuilt here, so every check is refused. */
public class LicenseChecker {
    public static boolean isLicensed(Context c, String publicKey, byte[] salt) {
        return false;
    }
}
