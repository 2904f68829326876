package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

/**
 * Stand-in for the expansion downloader library's download service: checks the licence before any
 * download, which the licence stand-in always refuses. No network code, so never any progress.
 */
public abstract class DownloaderService extends Service {
    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags; // would govern cellular use by a download; none runs here
    private Messenger mClient;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
            case DownloaderServiceMarshaller.MSG_PAUSE:
                if (mState != IDownloaderClient.STATE_FAILED_UNLICENSED) {
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                }
                break;
            case DownloaderServiceMarshaller.MSG_CONTINUE:
                if (mState == IDownloaderClient.STATE_PAUSED_BY_REQUEST) {
                    // Where the library would resume the download, this only repeats the licence
                    // check, which always fails here, so the state goes from paused straight back
                    // to STATE_FAILED_UNLICENSED.
                    checkLicence();
                }
                break;
            case DownloaderServiceMarshaller.MSG_FLAGS:
                mFlags = m.arg1;
                break;
            case DownloaderServiceMarshaller.MSG_CLIENT:
                mClient = m.replyTo;
                setState(mState);
                break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    private void checkLicence() {
        if (!LicenseChecker.isLicensed(this, getPublicKey(), getSALT())) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    /** Stores the state and sends it to the client, if any. */
    private void setState(int state) {
        mState = state;
        if (mClient != null) {
            try {
                mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE, state, 0));
            } catch (RemoteException e) {
                mClient = null; // client gone
            }
        }
    }
}
