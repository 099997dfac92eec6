package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase Cloud Messaging service: the real SDK needs the maker's Firebase
 * project to deliver pushes; this one is a plain Service whose subclass receives each message
 * through onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each incoming message; subclasses handle it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
