package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import io.aida.plato.JobTestCase;

import org.json.JSONObject;
import org.junit.Test;

/** The workforce jobs (Q1-Q10): the worker's jobs by state and their transitions, the customer's jobs, new jobs, notes, signature, reports. */
public class QJobsTest extends JobTestCase {

  private String jobs(String email, String pin, String... lines) throws Exception {
    run("type email " + email, "type pin " + pin, "tap login", "tap next_container", "tap \"Jobs\"");
    return run(lines);
  }

  private JSONObject held(String path) throws Exception {
    URL url = new URL(backend.getBaseUrl() + "/platforms/YOUR_APP_ID/domains/YOUR_LEVEL_ID_2/organisations/7e126afa-eaa4-4704-a548-27214c9b5466/feature_selections/workforce/" + path);
    try (InputStream in = url.openStream()) {
      return new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
    }
  }

  @Test
  public void Q1_Q2_aWorkerSeesTheJobsByState() throws Exception {
    String tabs = run("type email walt@example.org", "type pin 2580", "tap login", "tap next_container", "tap \"Jobs\"");
    assertTrue(tabs, tabs.contains("-: Open\n  -: In progress\n  -: Done"));
    assertTrue(tabs, tabs.contains("description: Kitchen sink leaks") && !tabs.contains("Porch lamp flickers"));
    String progress = run("tap \"In progress\"");
    assertTrue(progress, progress.contains("description: Porch lamp flickers"));
  }

  @Test
  public void Q3_aWorkerMovesAJobToItsNextState() throws Exception {
    String detail = jobs("walt@example.org", "2580", "tap \"Kitchen sink leaks\"");
    assertTrue(detail, detail.contains("address: 12 Harbour Street") && detail.contains("act1: Start job") && detail.contains("job_state: Open"));
    String moved = run("tap \"Start job\"", "tap \"Continue\"");
    assertTrue(moved, moved.contains("job_state: In progress") && moved.contains("act1: Finish job") && moved.contains("(toast) Start job Successful!"));
    assertEquals("s-progress", held("jobs/j-sink").getJSONObject("job_state").getString("id"));
  }
}
