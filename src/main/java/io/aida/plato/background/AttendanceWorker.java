/*
 * Background worker that, on each run, tries to add one device location to today's open attendance
 * visit. doWork first checks that the scheduled date is still today, that a visit exists without a
 * punch-out, that location permission is granted and that location services are on. If any check
 * fails, it stops; the permission and GPS cases also post a notification and append a telemetry
 * status. Otherwise it requests high-accuracy updates on its own HandlerThread and blocks on a
 * one-count latch until the first fix or a ten-minute timeout releases it. The fields carry that
 * shared state between doWork, the location callback and the timeout runnable, and every path
 * returns success.
 */
package io.aida.plato.background;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.app.R;
import io.aida.plato.model.DataRecord;
import io.aida.plato.model.RouteVisit;
import io.aida.plato.repository2.AttendanceRepository;
import io.aida.plato.repository2.AttendanceTelemetryRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.nlopez.smartlocation.SmartLocation;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class AttendanceWorker extends Worker {

    /**
     * Count of one, released by the first fix or by the timeout; extra countDown calls after it
     * reaches zero have no effect.
     */
    private CountDownLatch latch;
    /**
     * Its looper delivers both location callbacks and the timeout runnable, so they run one after
     * another while the worker thread waits in await.
     */
    private HandlerThread locationThread;
    private Looper looper;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    public AttendanceWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        String jobId = getInputData().getString("job_id");
        // ISO date the job was scheduled for, compared with today below.
        String pastDateStr = getInputData().getString("date");
        String platformId = getInputData().getString("platform_id");
        String domainId = getInputData().getString("domain_id");
        String orgId = getInputData().getString("organisation_id");
        String featureId = getInputData().getString("feature_id");

        OrganisationLevel organisation = OrganisationLevel.create(platformId, domainId, orgId);

        String todayStr = DateUtils.formatIsoDate(new Date());

        // Once the date has moved on, for example a job scheduled for yesterday running after
        // midnight, all work tagged with job_id is cancelled instead of tracking a new day.
        if(!todayStr.equals(pastDateStr)) {
            WorkManager.getInstance().cancelAllWorkByTag(jobId);
            return ListenableWorker.Result.success();
        }

        AttendanceRepository repository = new AttendanceRepository(getApplicationContext(), featureId, organisation);
        // Visits are keyed by today's ISO date, the same format as the date check above.
        final RouteVisit visit = repository.getItem(DateUtils.formatIsoDate(new Date()));

        // Nothing to track before punch-in or after punch-out.
        if(visit == null || visit.getPunchOutTime() != null) {
            return ListenableWorker.Result.success();
        }

        // Either fine or coarse permission is enough; the worker stops only when both are missing.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

          showPermissionNotification(organisation);
          recordStatus(featureId, organisation, "PERMISSIONS DENIED");

          return ListenableWorker.Result.success();
        }

        if(!SmartLocation.with(getApplicationContext()).location().state().locationServicesEnabled()) {
            showGpsNotification(organisation);
            recordStatus(featureId, organisation, "GPS OFF");

            return ListenableWorker.Result.success();
        }

        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        locationThread = new HandlerThread("Location Fetch Thread", Process.THREAD_PRIORITY_BACKGROUND);
        locationThread.start();

        looper = locationThread.getLooper();

        locationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Only the first delivered batch is used, because the callback removes updates after a
        // fix, so the 20000 ms interval matters only while waiting for that first result.
        locationRequest.setInterval(20000L);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {

                if(result == null) {
                    return;
                }

                List<Location> locations = result.getLocations();

                // Every non-null location in one batch is recorded, not just the first; the latch
                // and removal calls repeat harmlessly.
                for(Location location : locations) {
                    if(location != null) {

                        SafeExecutor.runSafely(new Action() {
                            @Override
                            public void execute() {
                                Toasts.showAltToast(AttendanceWorker.this.getApplicationContext(), "Got Location");
                            }
                        });

                        // Re-reads the visit by key, because the user may have punched out during
                        // the wait; recording on the stale copy would add points after punch-out.
                        RouteVisit current = repository.getItem(visit.getKey());
                        if (current != null && current.getPunchOutTime() == null) {
                            recordLocation(location, current, repository);
                        }
                        // Releases doWork from await, which then quits the location thread.
                        latch.countDown();

                        if(locationClient != null) {
                            locationClient.removeLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        };

        // The latch is assigned before updates are requested, so the callback never sees it unset.
        latch = new CountDownLatch(1);
        locationClient.requestLocationUpdates(locationRequest, locationCallback, looper);


        Handler backgroundHandler = new Handler(looper);

        // Gives up after ten minutes without a location fix
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 10 * 60 * 1000 = 600000 ms. If a fix arrives first, quitSafely on the looper
                // drops this still-pending delayed message, so the timeout status is not recorded.
                SafeExecutor.runSafely(new Action() {
                    @Override
                    public void execute() {
                        if(locationClient != null) {
                            locationClient.removeLocationUpdates(locationCallback);
                        }
                        latch.countDown();
                        // The timeout quits the thread itself, so the isAlive check in doWork may
                        // find it already stopping.
                        locationThread.quitSafely();
                        recordStatus(featureId, organisation, "GPS TIMEOUT");
                    }
                });
            }
        }, 10 * 60 * 1000);


        try {
            // No time limit here; the ten-minute runnable is the only fallback if no fix arrives.
            latch.await();

            if(locationThread.isAlive()) {
                locationThread.quitSafely();
            }
        }
        catch(Exception ex) {
            Crashlytics.logException(ex);
        }

        return ListenableWorker.Result.success();
    }

    /**
     * Rebuilds the visit from its item_id, punch_in_time, route_id and route_locations, with the
     * existing location array plus one {time, lat, lng} point, then saves and syncs it through the
     * repository.
     */
    private void recordLocation(Location location, RouteVisit visit, AttendanceRepository repository) {
        JSONObject locationJson = new JsonBuilder()
                .put("time", System.currentTimeMillis())
                .put("lat", location.getLatitude())
                .put("lng", location.getLongitude()).build();

        JsonArrayBuilder jsonBuilder = visit.buildLocations();
        jsonBuilder.add(locationJson);

        JSONObject visitJson = new JsonBuilder()
                .put("item_id", visit.getKey())
                .put("punch_in_time", visit.getPunchInTime())
                .put("route_id", visit.getRouteId())
                .put("location", jsonBuilder.build())
                .put("route_locations", visit.buildRouteLocations().build()).build();

        repository.saveAndSync(new RouteVisit(visitJson));
    }


    /**
     * Appends a {time, data} entry to today's telemetry record, keyed by ISO date; if none exists
     * yet, a record holding only item_id is started, so the first status yields a data array of
     * one entry.
     */
    private void recordStatus(String featureId, OrganisationLevel organisation, String status) {
        AttendanceTelemetryRepository repository =
                new AttendanceTelemetryRepository(getApplicationContext(), featureId, organisation);

        DataRecord todaysData = repository.getItem(DateUtils.formatIsoDate(new Date()));

        if(todaysData == null) {
            todaysData = new DataRecord(new JsonBuilder()
                    .put("item_id", DateUtils.formatIsoDate(new Date())).build());
        }

        JSONObject dataJson = new JsonBuilder()
                .put("time", System.currentTimeMillis())
                .put("data", status).build();

        JsonArrayBuilder jsonBuilder = todaysData.buildData();
        jsonBuilder.add(dataJson);

        // Only item_id and the grown data array are written back.
        JSONObject updatedJson = new JsonBuilder()
                .put("item_id", todaysData.getKey())
                .put("data", jsonBuilder.build()).build();


        repository.saveAndSync(new DataRecord(updatedJson));
    }



    /**
     * Posts a notification whose tap opens the system location settings; title and icon are fixed,
     * while the body text comes from the organisation's string resources.
     */
    private void showGpsNotification(OrganisationLevel organisation) {
        Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        PendingIntent pendingIntent = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(notificationIntent)
                .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager =
                (NotificationManager)  getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = getApplicationContext().getPackageName() + "_default";

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle((CharSequence) "Turn On GPS")
                        .setContentText((CharSequence) new StringResolver(getApplicationContext(), organisation).getString("global.message.enable_gps"))
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // Dismisses the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The millisecond clock truncated to int serves as the id, so successive notifications
        // usually get different ids and do not replace one another.
        notificationManager.notify((int) new Date().getTime(), notification);
    }

    /**
     * Same pattern as the GPS notification, but the tap opens this app's details page, where the
     * user can grant location permission.
     */
    private void showPermissionNotification(OrganisationLevel organisation) {
        Intent notificationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this application rather than a list of
        // apps.
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        notificationIntent.setData(uri);

        PendingIntent pendingIntent = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(notificationIntent)
                .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager =
                (NotificationManager)  getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = getApplicationContext().getPackageName() + "_default";

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle((CharSequence) "Need permission to access location")
                        .setContentText((CharSequence) new StringResolver(getApplicationContext(), organisation).getString("global.message.give_location_permission"))
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify((int) new Date().getTime(), notification);
    }

}
