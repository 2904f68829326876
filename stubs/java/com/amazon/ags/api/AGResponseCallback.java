package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle: gets a request's answer. */
public interface AGResponseCallback<T> {
    void onComplete(T result);
}
