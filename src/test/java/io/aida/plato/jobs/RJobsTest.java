/*
 * Checks attendance: punching in on a chosen route, checking in at one of its locations, punching
 * out, and background tracking that appends the device's location to the day's attendance. Actions
 * run on the Attendance tab as the worker account. Results are read from the held attendance
 * records, of which exactly one is expected per run. Tracking runs as WorkManager work tagged
 * "attendance-" plus the visit's item_id, and punching out must cancel it.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The attendance jobs: punch in and out with check-ins at a route's locations (R1), background tracking (R2). */
public class RJobsTest extends JobTestCase {

  /** Signs Walt in, opens the Attendance tab, then acts the lines; returns what was printed from the tab's tap on. */
  private String attendance(String... lines) throws Exception {
    return tabAs("walt@example.org", "2580", "Attendance", lines);
  }

  /**
   * Parses the held records at the path and fails unless exactly one exists; that single record is
   * returned.
   */
  private static JSONObject heldToday(String path) throws Exception {
    JSONArray all = new JSONArray(held("feature_selections/attendance/" + path));
    assertEquals(all.toString(), 1, all.length());
    return all.getJSONObject(0);
  }

  @Test
  public void R1_aWorkerPunchesInChecksInAtARouteLocationAndPunchesOut() throws Exception {
    String routes = attendance("tap punch_in");
    // Punching in before a route is chosen is refused with a toast, and the routes are listed in
    // order.
    assertTrue(routes, routes.contains("title: North round\n  title: South round") && routes.contains("(toast) Please select a location before checkin"));
    // Once a route is chosen, the punch in is confirmed and the location permission allowed; the
    // screen then shows Punch out and the route's locations.
    String in = run("tap \"North round\"", "tap punch_in", "tap \"OK\"", "allow");
    assertTrue(in, in.contains("message: Do you want to punch in now?") && in.contains("punch_out: Punch out") && in.contains("selected_route: North round")
        && in.contains("title: Depot\n  more: 1 Depot Road"));
    // The location is set before the route location is tapped, which is why the check-in stores
    // latitude 51.52.
    String checkedIn = run("location 51.52 -0.1", "tap \"Depot\"", "tap punch_out", "tap \"OK\"", "wait 30");
    assertTrue(checkedIn, checkedIn.contains("(toast) Checked in.") && checkedIn.contains("message: Do you want to punch out now?"));
    // After the punch out is confirmed, neither the Punch out button nor a blank punch out time
    // may remain.
    assertTrue(checkedIn, !after(checkedIn, "tap \"OK\"").contains("punch_out: Punch out") && !after(checkedIn, "tap \"OK\"").contains("punch_out_time: --:-- -"));
    JSONObject visit = heldToday("attendances");
    assertEquals("rt-north", visit.getString("route_id"));
    assertTrue(visit.toString(), !visit.getString("punch_out_time").isEmpty());
    JSONObject checkin = visit.getJSONArray("route_locations").getJSONObject(0);
    assertEquals("l-depot", checkin.getString("location_id"));
    assertEquals(51.52, checkin.getDouble("lat"), 1e-9);
    // punching out stops the day's tracking
    for (WorkInfo work : WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("attendance-" + visit.getString("item_id")).get()) {
      assertEquals(WorkInfo.State.CANCELLED, work.getState());
    }
  }

  @Test
  public void R2_trackingAppendsTheDevicesFixToTodaysVisitEachPeriod() throws Exception {
    // Two locations are set with waits between them; exactly two points must be stored, each
    // holding the location set just before it.
    attendance("tap \"South round\"", "tap punch_in", "tap \"OK\"", "allow", "location 51.5033 -0.1195", "wait 60", "location 51.5055 -0.0754", "wait 900");
    JSONArray fixes = heldToday("attendances").getJSONArray("location");
    assertEquals(fixes.toString(), 2, fixes.length());
    assertEquals(51.5033, fixes.getJSONObject(0).getDouble("lat"), 1e-9);
    assertEquals(-0.1195, fixes.getJSONObject(0).getDouble("lng"), 1e-9);
    assertEquals(51.5055, fixes.getJSONObject(1).getDouble("lat"), 1e-9);
  }

  @Test
  public void aCheckInAndThePunchOutKeepTheTrackedPoints() throws Exception {
    attendance("tap \"North round\"", "tap punch_in", "tap \"OK\"", "allow", "location 51.52 -0.1", "wait 60", "tap \"Depot\"", "wait 900",
        "tap punch_out", "tap \"OK\"");
    JSONObject visit = heldToday("attendances");
    // The check-in and punch out must not replace the tracked points: two remain beside the
    // check-in.
    assertEquals(visit.toString(), 2, visit.getJSONArray("location").length());
    assertEquals("l-depot", visit.getJSONArray("route_locations").getJSONObject(0).getString("location_id"));
  }

  @Test
  public void trackingWithoutPermissionTellsThePersonAndRecordsWhy() throws Exception {
    attendance("tap \"South round\"", "tap punch_in", "tap \"OK\"", "allow", "location 51.5033 -0.1195", "wait 60");
    // Permissions are revoked after tracking has started, so the following waits run tracking
    // without them.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    String told = run("wait 1000", "wait 1000");
    assertTrue(told, told.contains("(notification) Need permission to access location: Please allow access to your location."));
    JSONArray data = heldToday("attendance_telemetries").getJSONArray("data");
    // The last telemetry entry must record the denial.
    assertEquals("PERMISSIONS DENIED", data.getJSONObject(data.length() - 1).getString("data"));
  }
}
