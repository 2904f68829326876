package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle: features a game asks for. */
public enum AmazonGamesFeature { Achievements, Leaderboards, Whispersync }
