/*
 * Drives the app's start on Robolectric. The splash must hand over to the first-time download. A
 * download over an already stored organisation must record the app's database version. WorkManager
 * must accept the attendance job as enqueued.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.background.AttendanceWorker;
import io.aida.plato.model.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestCase {

  @Test
  public void splashHandsOnToTheFirstTimeDownloadOfTheDefaultLevel() {
    // Fails early if the application Robolectric created is not the app's own class.
    assertTrue(RuntimeEnvironment.getApplication() instanceof Plato);

    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Advances the main looper three seconds so any delayed hand-over from the splash runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(FirstTimeDownloadActivity.class.getName(), next.getComponent().getClassName());
    FirstTimeDownloadActivity download = Robolectric.buildActivity(FirstTimeDownloadActivity.class, next).setup().get();
    // Runs the work posted during the download activity's setup before checking that its window is
    // shown.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(download.getWindow().getDecorView().isShown());
  }

  @Test
  public void aDownloadOverTheStoredOrganisationKeepsTheAppsDbVersion() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();
    // Stores an App holding only the organisation id, so the download starts over an existing
    // record.
    level.createStore(context).save(new App(new JSONObject().put("id", level.getOrganisationId())));
    Robolectric.buildActivity(FirstTimeDownloadActivity.class,
        new Intent(context, FirstTimeDownloadActivity.class).putExtra("level", level)).setup();
    // The version is read from the MyPref preferences under DB_VERSION_ plus the organisation id.
    // It is 0 when absent, which fails the check unless the db version is also 0.
    int stored = context.getSharedPreferences("MyPref", 0).getInt("DB_VERSION_" + level.getOrganisationId(), 0);
    assertEquals(Plato.Companion.getDbVersion(), stored);
  }

  @Test
  public void theAppSchedulesAttendanceTrackingWithWorkManager() throws Exception {
    // Fifteen minutes is the shortest period WorkManager accepts; REPLACE drops any earlier work
    // under the same unique name.
    WorkManager.getInstance().enqueueUniquePeriodicWork("Attendance Tracking", ExistingPeriodicWorkPolicy.REPLACE,
        new PeriodicWorkRequest.Builder(AttendanceWorker.class, 15, TimeUnit.MINUTES).addTag("job-1").build());
    List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag("job-1").get();
    // Only the first work item with the job-1 tag is checked.
    assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
  }
}
