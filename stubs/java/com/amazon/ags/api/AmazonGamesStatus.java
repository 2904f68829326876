package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle: why the service is not ready. */
public enum AmazonGamesStatus { CANNOT_INITIALIZE }
