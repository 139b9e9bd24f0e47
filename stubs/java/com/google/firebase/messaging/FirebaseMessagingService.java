package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN for Firebase's messaging service (not served as a jar here). A run delivers a
 * message by calling onMessageReceived or onNewToken on the app's service.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Firebase's own service returns its base class's binder here; this one returns none.
        return null;
    }
}
