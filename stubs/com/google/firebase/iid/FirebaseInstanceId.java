/*
 * Stand-in for FirebaseInstanceId (com.google.firebase:firebase-iid, not served): there is no Firebase here, so the
 * instance makes its registration token itself, as Firebase would hand one out: one token for the app's process,
 * made on first demand.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
