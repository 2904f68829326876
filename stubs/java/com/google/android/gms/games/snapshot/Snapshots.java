package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games saved games: snapshots kept in memory by name. Opening gives a
 * working copy that only commitAndClose or resolveConflict saves; one store means no conflicts.
 */
public class Snapshots {
    private final Map<String, Snapshot> mSaved = new HashMap<>();

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
        Snapshot saved = mSaved.get(name);
        if (saved == null && createIfMissing) {
            saved = new Snapshot(name, new byte[0], new SnapshotMetadata(null, 0, null));
            mSaved.put(name, saved);
        }
        return new PendingResult<>(new OpenSnapshotResult(
                saved == null ? null : new Snapshot(name, saved.mData, saved.mMetadata)));
    }

    public PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        save(snapshot, change.applyTo(snapshot.mMetadata));
        return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK));
    }

    /** Saves the given snapshot as it is and opens it again. */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        save(snapshot, snapshot.mMetadata);
        return open(client, snapshot.mName, false);
    }

    private void save(Snapshot snapshot, SnapshotMetadata metadata) {
        mSaved.put(snapshot.mName, new Snapshot(snapshot.mName, snapshot.mData, metadata));
    }

    /** OK with the snapshot, or not found with null; the conflict getters always give null. */
    public static class OpenSnapshotResult {
        private final Snapshot mSnapshot;

        private OpenSnapshotResult(Snapshot snapshot) {
            mSnapshot = snapshot;
        }

        public Status getStatus() {
            return new Status(mSnapshot != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND);
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public String getConflictId() {
            return null;
        }
    }
}
