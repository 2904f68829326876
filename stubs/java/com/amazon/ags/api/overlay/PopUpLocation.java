package com.amazon.ags.api.overlay;

/** Stand-in for Amazon GameCircle: where pop-ups show. */
public enum PopUpLocation { TOP_CENTER, BOTTOM_CENTER }
