package io.aida.plato.components.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";


    @Override
    public void onTokenRefresh() {
        // The refreshed token is fetched but its value is kept out of the log
        FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        Intent intent = new Intent(this, RegistrationIntentService.class);
        RegistrationIntentService.enqueue(this, intent);
    }

}
