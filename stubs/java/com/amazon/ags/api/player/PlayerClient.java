package com.amazon.ags.api.player;

/** Stand-in for Amazon GameCircle: the player, always signed in. */
public class PlayerClient {
    /**
     * GameCircle returns false when no player is signed in.
     */
    public boolean isSignedIn() {
        return true;
    }
}
