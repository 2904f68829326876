package com.sollavio;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Download service for expansion files. The class name returned below must match the alarm
 * receiver that restarts this service.
 */
public class AssetDownloaderService extends DownloaderService {

    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return AssetDownloaderAlarmReceiver.class.getName();
    }

}
