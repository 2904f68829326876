package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** Stand-in for the expansion downloader library: a client's link to the download service. */
public interface IStub {
    void connect(Context c);

    void disconnect(Context c);

    Messenger getMessenger();
}
