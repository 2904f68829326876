package com.google.android.vending.expansion.downloader;

import android.os.Bundle;

/** Stand-in for the expansion downloader library: overall download progress in bytes. */
public class DownloadProgressInfo {
    public long mOverallTotal, mOverallProgress;

    /** From a progress Message's data: longs "total" and "progress". */
    public DownloadProgressInfo(Bundle b) {
        mOverallTotal = b.getLong("total");
        mOverallProgress = b.getLong("progress");
    }
}
