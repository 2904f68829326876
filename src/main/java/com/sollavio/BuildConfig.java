package com.sollavio;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
