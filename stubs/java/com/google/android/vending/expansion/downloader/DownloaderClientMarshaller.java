package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/** Stand-in for the expansion downloader library: starts the download service and links a client to it. */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0, LVL_CHECK_REQUIRED = 1, DOWNLOAD_REQUIRED = 2;
    public static final int MSG_STATE = 10, MSG_PROGRESS = 11;
    public static final String EXTRA_PENDING_INTENT = "pendingIntent";
    // Record of the app version whose download completed; none can complete here (no licence).
    private static final String PREFS = "expansion.downloader", DONE_VERSION = "doneVersion";

    /** NO_DOWNLOAD_REQUIRED if done for this version, else starts the service (licence first). */
    public static int startDownloadServiceIfRequired(Context c, PendingIntent pi, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        if (c.getSharedPreferences(PREFS, 0).getInt(DONE_VERSION, -1) == version) {
            return NO_DOWNLOAD_REQUIRED;
        }
        c.startService(new Intent(c, serviceClass).putExtra(EXTRA_PENDING_INTENT, pi));
        // Unlike the library, which returns DOWNLOAD_REQUIRED when the licence check is already
        // done and the expansion files are still missing, this stub never returns
        // DOWNLOAD_REQUIRED and never looks at the expansion files.
        return LVL_CHECK_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context c, Intent i, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(c, (PendingIntent) i.getParcelableExtra(EXTRA_PENDING_INTENT), serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean bound;
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message m) {
                    if (m.what == MSG_STATE) {
                        client.onDownloadStateChanged(m.arg1);
                    } else if (m.what == MSG_PROGRESS) {
                        client.onDownloadProgress(new DownloadProgressInfo(m.getData()));
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };

            public void connect(Context c) {
                if (!bound) {
                    // The library puts the client's Messenger into this bind Intent, but here the
                    // Intent carries none, so the service learns of the client only when it gets
                    // onClientUpdated.
                    bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
                }
            }

            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }

            public Messenger getMessenger() {
                return messenger;
            }
        };
    }
}
