/*
 * Stand-in for FirebaseApp (com.google.firebase:firebase-common, not served): there is no Firebase here;
 * initializeApp only answers the one default app.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * The context goes unread here, while Firebase reads the app's options through it and gives
     * null without them.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
