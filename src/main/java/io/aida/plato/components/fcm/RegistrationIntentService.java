/*
 * Background job that initialises Firebase, fetches the current FCM token and passes it to
 * PushSubscriber under the default organisation level. enqueue is the entry point, and every call
 * uses job id 1000. Success or failure, a local "registrationComplete" broadcast follows.
 */
package io.aida.plato.components.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import io.aida.plato.AppConfig;

/**
 * Fetches the FCM token and subscribes it at the push server.
 */
public class RegistrationIntentService extends JobIntentService {


    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public static void enqueue(Context context,Intent intent) {
        enqueueWork(context,RegistrationIntentService.class,1000,intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {

            // Serialises initialisation, token fetch and subscription among threads of this
            // process that lock the same string constant.
            synchronized (TAG) {

                com.google.firebase.FirebaseApp.initializeApp(this);

                String token = FirebaseInstanceId.getInstance().getToken();

                Log.d(TAG,"token received");
                subscribeToken(token);
            }


        } catch (Exception e) {
            // Any exception from initialisation, token fetch or subscribe lands here and records
            // sentTokenToServer as false.
            Log.d(TAG, "Failed to complete token refresh", e);
            // Mark the token as not sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on both the success and the failure path.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }


    /**
     * Always subscribes under the default level, never a per-organisation one.
     */
    private void subscribeToken(String token) {

        PushSubscriber.subscribe(this,AppConfig.INSTANCE.getDefaultLevel(), token);
    }


}
