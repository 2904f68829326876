package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Stand-in for the expansion downloader library: sends a client's requests to the download service. */
public class DownloaderServiceMarshaller {
    public static final int MSG_PAUSE = 1, MSG_CONTINUE = 2, MSG_FLAGS = 3, MSG_CLIENT = 4;

    /** Each call becomes a Message (flags in arg1, client Messenger in replyTo). */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(int what, int arg, Messenger client) {
                Message m = Message.obtain(null, what, arg, 0);
                m.replyTo = client;
                try {
                    service.send(m);
                } catch (RemoteException e) {
                    // service gone: request dropped
                }
            }

            public void requestPauseDownload() {
                send(MSG_PAUSE, 0, null);
            }

            public void requestContinueDownload() {
                send(MSG_CONTINUE, 0, null);
            }

            public void setDownloadFlags(int flags) {
                send(MSG_FLAGS, flags, null);
            }

            public void onClientUpdated(Messenger client) {
                send(MSG_CLIENT, 0, client);
            }
        };
    }
}
