package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Stands for the APK Expansion downloader's service marshaller: the client's proxy to the service. */
public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain();
                // Sends the messenger as replyTo; the library sends it in a Bundle.
                message.replyTo = clientMessenger;
                try {
                    msg.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
