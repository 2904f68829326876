package com.google.android.gms.common.api;

/** Stand-in for Google Play services' PendingResult: calls here finish before returning, so await() does not wait. */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Never blocks or checks the thread; the Play services await() fails on the main thread.
     */
    public R await() {
        return mResult;
    }
}
