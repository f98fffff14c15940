/*
 * Shows a location check-in task and enables its check-in button only while the device's position
 * lies strictly inside the task's check-in radius. onCreate parses the task and challenge from
 * intent extras and builds the location listener. One second after onPostCreate the fine-location
 * permission is requested. Once it is granted and GPS is on, GPS updates and the last known fix
 * feed updateDistance, which toggles the button and prints the rounded distance. Updates are
 * removed in onStop and registered again in onRestart, and tapping the enabled button submits a
 * completed TaskSubmission through the answer repository and closes the screen.
 */
package io.aida.plato.activities.challenges.gpscheckin;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.components.e.DistanceCalculator;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.Location2;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Relies on the level, palette and strings members inherited from ModalActivity; only
 * updateDistance switches the check-in button on.
 */
public class ChallengeTaskGpsCheckinModalActivity extends ModalActivity {


    /**
     * Bound in setupViews and disabled there; updateDistance enables it whenever a fix falls
     * strictly inside the check-in radius.
     */
    @BindView(R.id.check_in)
    Button checkin;

    @BindView(R.id.task_image)
    CircleImageView taskImage;

    /**
     * Written only by updateDistance, so it keeps its layout content until the first location fix
     * arrives.
     */
    @BindView(R.id.distance)
    TextView distance;

    /**
     * Read from the feature_id extra and handed to the answer repository together with the
     * challenge id and the inherited level.
     */
    private String featureId;
    private ChallengeTask challengeTask;
    private Challenge challenge;
    /**
     * Obtained in onCreate. The listener is registered in the permission callback and in onRestart
     * and removed in onStop, so it receives fixes only between those points.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Both are rebuilt on every refresh from the tinted location icon.
     */
    private InsetDrawable markerDrawable;
    private Bitmap markerBitmap;
    /**
     * Receives the check-in submission through saveAndSync in the click handler.
     */
    private ChallengeTaskAnswerRepository presenter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, and the next line then throws
        // before any view is set up; challenge_task and challenge are expected as JSON strings.
        Bundle extras = getIntent().getExtras();
        featureId = extras.getString("feature_id");
        challengeTask = new ChallengeTask(JsonParser.parse(extras.getString("challenge_task")));
        challenge = new Challenge(JsonParser.parse(extras.getString("challenge")));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Must follow the challenge parse because it needs challenge.getId().
        presenter = new ChallengeTaskAnswerRepository(this, featureId, challenge.getId(), level);
        // The header action button is hidden; onActionClick just forwards to enableAction.
        hideActionButton();

        // Each fix is forwarded to updateDistance, while status and provider events are ignored,
        // so turning GPS off freezes the last shown distance and button state.
        locationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                double userLat = location.getLatitude();
                double userLng = location.getLongitude();
                updateDistance(userLat, userLng);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {}
        };
        // setupViews binds checkin and distance before refresh styles them; reversing the two
        // calls would touch unbound views.
        setupViews();
        refresh();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The Handler belongs to the main thread's looper, so the permission request runs on the
        // main thread one second after onPostCreate.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                requestLocationPermission();
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void close() {
        // finish comes first so that the fade-in and top-to-bottom exit animations apply to this
        // activity's closing.
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected String getHeaderTitle() {
        return challengeTask.getTitle();
    }

    @Override
    protected void onActionClick() {
        enableAction();
    }

    @Override
    public void setupViews() {
        ButterKnife.bind(this, getContentView());
        // Half opacity marks the button as unavailable until a fix inside the radius arrives.
        checkin.setEnabled(false);
        checkin.setAlpha(0.5f);

    }

    @Override
    public void setupData() {
        checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fires only while the button is enabled. The timestamp is in Unix
                // seconds through integer division, for example 12345 ms becomes 12.
                JSONObject jsonObject = new JsonBuilder()
                        .put("challenge_task_id", challengeTask.getId())
                        .put("is_complete", true)
                        .put("timestamp", new Date().getTime() / 1000).build();
                TaskSubmission submission = new TaskSubmission(jsonObject);
                presenter.saveAndSync(submission);
                // The screen closes as soon as saveAndSync returns.
                finish();
            }
        });

    }

    @Override
    public void refresh() {
        // Uses the first cover image as the background when the challenge has a cover, and the
        // palette gradient otherwise.
        if (challenge.hasCover()) {
            palette.loadBackgroundImage(getContentView(), challenge.getCover().getImages().get(0));
        } else {
            palette.applyGradient(getContentView());
        }

        palette.applySecondaryButtons(Arrays.asList(checkin));
        palette.applyOnBgTexts(Arrays.asList(distance), new ArrayList<>());
        // The location icon is tinted with the palette's text-on-card colour and inset by 16 dp
        // inside the circular image, whose border takes the secondary colour.
        markerBitmap = ImageUtils.tintedBitmap(this, R.drawable.location_black_filled, palette.textOnCardColor());
        markerDrawable = new InsetDrawable(new BitmapDrawable(getResources(), markerBitmap), ImageUtils.dpToPx(this, 16));
        taskImage.setImageDrawable(markerDrawable);
        taskImage.setBorderColor(palette.secondaryColor());
        // This runs after applyOnBgTexts, so the secondary colour is the one the distance text
        // ends up with.
        distance.setTextColor(palette.secondaryColor());

    }

    /**
     * Measures the haversine distance from the user to the task location, gates the button on the
     * check-in radius and shows the distance rounded to two decimals.
     */
    private void updateDistance(double userLat, double userLng) {
        Location2 location = challengeTask.getLocation();
        Double targetLat = location.getLatitude();
        Double targetLng = location.getLongitude();

        float meters = DistanceCalculator.haversineDistance(userLat, userLng, targetLat, targetLng);
        // The comparison is strict: with a radius of 50, a distance of exactly 50.0 keeps the
        // button disabled, while 49.99 enables it.
        if (meters < challengeTask.getCheckinRadius()) {
            checkin.setEnabled(true);
            checkin.setAlpha(1.0f);
        } else {
            checkin.setEnabled(false);
            checkin.setAlpha(0.5f);
        }
        // Going through Float.toString keeps the float's short decimal form. 12.345678f becomes
        // 12.345678, is rounded half-up to 12.35 and is shown as "12.35" followed by the localized
        // label. A whole value such as 12 prints as "12.0".
        BigDecimal rounded = new BigDecimal(Float.toString(meters));
        rounded = rounded.setScale(2, BigDecimal.ROUND_HALF_UP);
        distance.setText(String.valueOf(rounded.floatValue()) + " " + strings.getString("checkin_task.labels.distance"));
    }

    /**
     * Skipped while Dexter already has a request in progress. Only ACCESS_FINE_LOCATION is
     * requested, and each callback below handles one outcome.
     */
    private void requestLocationPermission() {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {
                      @Override
                      public void onPermissionGranted(PermissionGrantedResponse response) {
                          // Both fine and coarse permissions are re-checked before LocationManager
                          // is used; if either is missing, nothing happens, with no updates and no
                          // dialog.
                          if (ActivityCompat.checkSelfPermission(ChallengeTaskGpsCheckinModalActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                  == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ChallengeTaskGpsCheckinModalActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                  == PackageManager.PERMISSION_GRANTED) {
                              // Check if GPS enabled
                              if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                  // Fixes arrive at most once per 1000 ms and only after at least
                                  // 1 m of movement. getBestProvider with enabledOnly false may
                                  // name a provider other than GPS, so the first distance can come
                                  // from another provider's cached fix; a null cache leaves the
                                  // display as it is until the first GPS update.
                                  locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0f, locationListener);
                                  Criteria criteria = new Criteria();
                                  Location userLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
                                  if (userLocation != null) {
                                      updateDistance(userLocation.getLatitude(), userLocation.getLongitude());
                                  }
                              } else {
                                  // No updates are registered on this path. After the user turns
                                  // GPS on in settings and comes back, onRestart registers them.
                                  showEnableGpsDialog();
                              }
                          }
                      }

                      @Override
                      public void onPermissionDenied(PermissionDeniedResponse response) {
                          // Only a permanent denial produces feedback; an ordinary denial leaves
                          // the button disabled and no distance shown.
                          if (response.isPermanentlyDenied()) {
                              View.OnClickListener settingsListener = new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      Intent intent = new Intent();
                                      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                      // Opens this app's details page in system settings, where
                                      // the permission can be granted by hand.
                                      Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                      intent.setData(uri);
                                      startActivity(intent);
                                  }
                              };
                            /*
                                If the user permanently denied our permission request, we inform them.
                            */
                              Snackbar.make(getContentView(), strings.getString("global.message.location_permission"), Snackbar.LENGTH_LONG).setAction("Settings", settingsListener).show();
                          }
                      }

                      @Override
                      public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                          // Continues straight to the system prompt without showing any rationale.
                          token.continuePermissionRequest();
                      }
                  }
                    , Manifest.permission.ACCESS_FINE_LOCATION
            );
        }
    }


    @Override
    protected void onStop() {
        // Stops updates whenever the activity is no longer visible, including while the settings
        // screens opened from here are in front.
        locationManager.removeUpdates(locationListener);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the fine permission and the GPS state are checked here, and no last-known fix is
        // read, so the distance changes only with the next GPS fix.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0f, locationListener);
        }
    }

    /**
     * The dialog is non-cancelable, so back or an outside tap cannot dismiss it. OK opens the
     * location source settings, and Cancel just closes the dialog and leaves check-in disabled.
     */
    private void showEnableGpsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(strings.getString("global.message.enable_gps"))
                .setCancelable(false)
                .setPositiveButton(strings.getString("global.labels.ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        alertDialogBuilder.setNegativeButton(strings.getString("global.labels.cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.challenge_task_gps;
    }
}
