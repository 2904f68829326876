package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games saved games: snapshots kept in memory by name. Opening gives a
 * working copy that only commitAndClose or resolveConflict saves. A copy committed after another
 * commit of the same name, as from a second device, is kept as a conflict until it is resolved.
 */
public class Snapshots {
    private final Map<String, Snapshot> mSaved = new HashMap<>();
    private final Map<String, Snapshot> mConflicts = new HashMap<>();

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfMissing) {
        Snapshot saved = mSaved.get(name);
        if (saved == null && createIfMissing) {
            saved = new Snapshot(name, new byte[0], new SnapshotMetadata(null, 0, null));
            mSaved.put(name, saved);
        }
        return new PendingResult<>(new OpenSnapshotResult(workingCopy(saved), workingCopy(mConflicts.get(name))));
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        Snapshot committed = new Snapshot(snapshot.mName, snapshot.mData, change.applyTo(snapshot.mMetadata));
        if (mSaved.get(snapshot.mName) == snapshot.mOpenedFrom) {
            mSaved.put(snapshot.mName, committed);
        } else {
            mConflicts.put(snapshot.mName, committed);
        }
        // The status is always OK here; Play services can report a failed commit.
        return new PendingResult<>(new CommitSnapshotResult(new Status(GamesStatusCodes.STATUS_OK)));
    }

    /** Saves the given snapshot as it is, drops the conflict and opens the snapshot again. */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        mConflicts.remove(conflictId);
        mSaved.put(conflictId, new Snapshot(conflictId, snapshot.mData, snapshot.mMetadata));
        return open(client, conflictId, false);
    }

    private static Snapshot workingCopy(Snapshot saved) {
        if (saved == null) {
            return null;
        }
        Snapshot copy = new Snapshot(saved.mName, saved.mData, saved.mMetadata);
        copy.mOpenedFrom = saved;
        return copy;
    }

    /** OK with the snapshot, not found with null, or a conflict with both copies; the conflict id is the name. */
    public static class OpenSnapshotResult {
        private final Snapshot mSnapshot;
        private final Snapshot mConflictingSnapshot;

        private OpenSnapshotResult(Snapshot snapshot, Snapshot conflictingSnapshot) {
            mSnapshot = snapshot;
            mConflictingSnapshot = conflictingSnapshot;
        }

        public Status getStatus() {
            if (mConflictingSnapshot != null) {
                return new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT);
            }
            return new Status(mSnapshot != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND);
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return mConflictingSnapshot;
        }

        /**
         * Play Games gives a conflict id of its own rather than the snapshot name.
         */
        public String getConflictId() {
            return mConflictingSnapshot != null ? mConflictingSnapshot.mName : null;
        }
    }

    /** The outcome of a commit. */
    public static class CommitSnapshotResult {
        private final Status mStatus;

        private CommitSnapshotResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }
}
