package com.sollavio;

import android.app.Activity;
import android.os.Bundle;
import com.google.android.gms.common.api.GoogleApiClient;

/** Activity signed in to Play Games while started; hears the outcome in onSignIn*. */
public abstract class BaseGameActivity extends Activity {
    protected GameHelper mHelper;

    /** requestedClients: bit mask of game clients; unused, as one client serves every API here. */
    protected BaseGameActivity(int requestedClients) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new GameHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getApiClient().connect();
    }

    @Override
    protected void onStop() {
        getApiClient().disconnect();
        super.onStop();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        return getApiClient().isConnected();
    }

    protected void beginUserInitiatedSignIn() {
        getApiClient().connect();
    }

    protected void signOut() {
        getApiClient().disconnect();
    }

    protected void enableDebugLog(boolean enabled) {
        mHelper.enableDebugLog(enabled);
    }
}
