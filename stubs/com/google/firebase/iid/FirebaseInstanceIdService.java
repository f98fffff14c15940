/*
 * Stand-in for FirebaseInstanceIdService (com.google.firebase:firebase-iid, not served): the service told when the
 * instance token changes; with no Firebase here it is never told.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
