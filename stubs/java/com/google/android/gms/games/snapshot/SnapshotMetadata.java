package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/** Stand-in for a Google Play Games saved game's metadata, as last committed. */
public class SnapshotMetadata {
    final String mDescription;
    final long mPlayedTime;
    final Bitmap mCoverImage;

    SnapshotMetadata(String description, long playedTime, Bitmap coverImage) {
        mDescription = description;
        mPlayedTime = playedTime;
        mCoverImage = coverImage;
    }

    public long getPlayedTime() {
        return mPlayedTime;
    }
}
