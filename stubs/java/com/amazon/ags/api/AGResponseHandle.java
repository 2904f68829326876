package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle: an answered request; a callback gets the answer when set. */
public class AGResponseHandle<T> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(response);
    }
}
