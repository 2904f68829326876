package com.sollavio;

import android.os.Bundle;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;

/** Holds BaseGameActivity's Play Games client and passes the sign-in outcome on to the activity. */
class GameHelper implements GoogleApiClient.ConnectionCallbacks {
    private static final String TAG = "GameHelper";
    private final BaseGameActivity mActivity;
    private final GoogleApiClient mClient = new GoogleApiClient(this);
    private boolean mDebugLog;

    GameHelper(BaseGameActivity activity) {
        mActivity = activity;
    }

    GoogleApiClient getApiClient() {
        return mClient;
    }

    void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        notifyListener(true);
    }

    /** Tells the activity that sign-in succeeded or failed. */
    void notifyListener(boolean success) {
        if (mDebugLog) {
            Log.d(TAG, success ? "Sign-in succeeded" : "Sign-in failed");
        }
        if (success) {
            mActivity.onSignInSucceeded();
        } else {
            mActivity.onSignInFailed();
        }
    }
}
