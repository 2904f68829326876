package com.amazon.ags.api.whispersync;

/** Stand-in for Amazon GameCircle: sync events. */
public abstract class WhispersyncEventListener {
    public void onSyncFailed(FailReason reason) { }
    public void onThrottled() { }
    public void onAlreadySynchronized() { }
    public void onFirstSynchronize() { }
    public void onDataUploadedToCloud() { }
    public void onNewCloudData() { }
    public void onDiskWriteComplete() { }
}
