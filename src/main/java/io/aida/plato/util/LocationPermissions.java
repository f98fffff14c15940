/*
 * Gets one GPS location for a caller, or sends the user toward the system location settings when
 * GPS is off. fetchLocation checks the GPS provider first and shows showGpsDisabledDialog instead
 * of requesting a fix when it is disabled; otherwise it registers a one-shot listener that
 * forwards the fix to the smartlocation listener. Dialog texts come from the StringResolver the
 * caller passes in.
 */
package io.aida.plato.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import io.aida.plato.activities.base.StringResolver;
import io.nlopez.smartlocation.OnLocationUpdatedListener;

public class LocationPermissions {

    public static void showGpsDisabledDialog(final Activity activity, StringResolver strings) {
        // The dialog can't be dismissed with Back or outside taps; OK opens the location settings
        // screen and Cancel closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(strings.getString("global.message.enable_gps"))
                .setCancelable(false)
                .setPositiveButton(strings.getString("global.labels.ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The settings screen is started without awaiting a result, so nothing
                        // here retries the fetch when the user comes back.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(strings.getString("global.labels.cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Gets one GPS fix for the listener; asks the user to turn GPS on when it is off.
     */
    @SuppressLint("MissingPermission")
    public static void fetchLocation(Activity activity, StringResolver strings, final OnLocationUpdatedListener listener) {
        // The caller must already hold the fine location permission; the lint check is suppressed,
        // and without the permission requestSingleUpdate throws SecurityException.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog(activity, strings);
            // On this path the listener is never called.
            return;
        }
        // A null Looper delivers the update on the calling thread's looper, so this has to run on
        // a thread that has one, such as the main thread.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationUpdated(location);
            }

            // Status and provider changes are ignored; the listener hears only about a location
            // fix.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, null);
    }
}
