package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/** Stand-in for a Google Play Games metadata change: unset fields keep their old values. */
public class SnapshotMetadataChange {
    private String mDescription;
    private Long mPlayedTime;
    private Bitmap mCoverImage;

    SnapshotMetadata applyTo(SnapshotMetadata old) {
        return new SnapshotMetadata(mDescription != null ? mDescription : old.mDescription,
                mPlayedTime != null ? mPlayedTime : old.mPlayedTime,
                mCoverImage != null ? mCoverImage : old.mCoverImage);
    }

    public static class Builder {
        private final SnapshotMetadataChange mChange = new SnapshotMetadataChange();

        public Builder setDescription(String description) {
            mChange.mDescription = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            mChange.mPlayedTime = playedTimeMillis;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            mChange.mCoverImage = coverImage;
            return this;
        }

        /**
         * Returns the builder's own change, so later setter calls still alter it; Play services
         * builds a separate object.
         */
        public SnapshotMetadataChange build() {
            return mChange;
        }
    }
}
