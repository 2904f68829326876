package com.amazon.ags.api.whispersync;

/** Stand-in for Amazon GameCircle: why a sync failed. */
public enum FailReason { OFFLINE }
