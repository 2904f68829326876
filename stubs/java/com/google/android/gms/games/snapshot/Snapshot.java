package com.google.android.gms.games.snapshot;

/** Stand-in for a Google Play Games saved game: named bytes plus metadata. */
public class Snapshot {
    final String mName;
    byte[] mData;
    final SnapshotMetadata mMetadata;
    /** The saved copy this one was opened from; null for a saved copy. */
    Snapshot mOpenedFrom;

    Snapshot(String name, byte[] data, SnapshotMetadata metadata) {
        mName = name;
        mData = data;
        mMetadata = metadata;
    }

    public void writeBytes(byte[] content) {
        mData = content.clone();
    }

    public byte[] readFully() {
        return mData.clone();
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }
}
