/*
 * Stand-in for FirebaseInstanceId (com.google.firebase:firebase-iid, not served): there is no Firebase here,
 * so no token is ever issued (getToken() answers null).
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
