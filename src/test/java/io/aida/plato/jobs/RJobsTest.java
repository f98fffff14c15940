package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The attendance jobs: punch in and out with check-ins at a route's locations (R1), background tracking (R2). */
public class RJobsTest extends JobTestCase {

  private String attendance(String... lines) throws Exception {
    String home = run("type email walt@example.org", "type pin 2580", "tap login", "tap next_container", "tap \"Attendance\"");
    return home.substring(home.lastIndexOf("> tap")) + run(lines);
  }

  @Test
  public void R2_trackingAppendsAFixToTodaysVisit() throws Exception {
    String in = attendance("tap \"South round\"", "tap punch_in", "tap \"OK\"", "allow", "location 51.5033 -0.1195", "wait 60");
    System.out.println(in);
    System.out.println(held("feature_selections/attendance/attendances"));
    System.out.println(held("feature_selections/attendance/attendance_telemetries"));
  }
}
