/*
 * Stand-in for FirebaseMessagingService (com.google.firebase:firebase-messaging, not served): the service handed
 * each push message; with no Firebase here no message arrives.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
