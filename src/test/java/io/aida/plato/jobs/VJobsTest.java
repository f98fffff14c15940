package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.aida.plato.AppConfig;
import io.aida.plato.JobTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository2.AnalyticsReporter;
import io.aida.plato.repository2.SessionRsvpRepository;
import io.aida.plato.store.UserDataPointRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job V1: the views of features recorded and uploaded in one batch; V2: a row saved offline kept dirty and sent when the
 * network is back. The other services run under other jobs: V3 under every job that stores (F3 RSVPs), V4 under F6, V5
 * under D2 (the clip put in S3), V6-V9 under every screen.
 */
public class VJobsTest extends JobTestCase {

  @Test
  public void V1_aFeatureViewIsRecordedThenUploaded() throws Exception {
    // A feature view is recorded while the screen is open, and uploading it is a separate step.
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Sponsors\"");
    OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();
    // Sends the views still waiting; the empty run() after it lets the device settle before the
    // backend's copy is read.
    new AnalyticsReporter(RuntimeEnvironment.getApplication(), level).sendPending();
    run();
    // the navigation may have sent some on a tab change already
    JSONArray batches = new JSONArray(held("analytics"));
    // A view may be in any batch, so the data points of all batches are joined and searched
    // together.
    String points = "";
    for (int i = 0; i < batches.length(); i++) {
      JSONObject batch = batches.getJSONObject(i);
      // Every batch has to carry the device fields, not only the one holding the view.
      assertTrue(batch.toString(), batch.has("device_model") && batch.has("os_version") && batch.has("android_app_version"));
      points += batch.getJSONArray("data_points");
    }
    // A feature view, as opposed to an item view, carries an empty item_id.
    assertTrue(points, points.contains("{\"event\":\"Sponsors\",\"user_id\":\"u-ada\",\"item_id\":\"\",\"feature_id\":\"sponsors\""));
    // After the upload, no data point may be left dirty.
    assertEquals(0, new UserDataPointRepository(RuntimeEnvironment.getApplication(), level, "").loadDirty().size());
  }

  @Test
  public void V2_anRsvpSavedOfflineIsSentWhenTheNetworkIsBack() throws Exception {
    String saved = run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Agenda\"",
        "tap \"14 December 2026\"", "tap \"Opening keynote\"", "offline", "tap rsvp");
    // The badge changes while offline, so the RSVP is saved on the device before anything is sent.
    assertTrue(saved, after(saved, "tap rsvp").contains("rsvp_badge: Attending"));
    SessionRsvpRepository rsvps = new SessionRsvpRepository(RuntimeEnvironment.getApplication(), "agenda", AppConfig.INSTANCE.getDefaultLevel());
    // The row stays modified until the backend has it.
    assertTrue(rsvps.getItem("s-keynote").isModified());
    run("online");
    JSONObject rsvp = new JSONArray(held("feature_selections/agenda/sessions/s-keynote/rsvps")).getJSONObject(0);
    assertEquals("yes", rsvp.getString("status"));
    // Sending the RSVP clears the modified flag.
    assertTrue(!rsvps.getItem("s-keynote").isModified());
  }
}
