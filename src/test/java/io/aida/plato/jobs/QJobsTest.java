/*
 * End-to-end tests for the workforce Jobs screens, each signing in as a worker or a customer and
 * driving the app with scripted steps through the inherited run and tabAs helpers. Each test
 * checks the screen text that run returns, and most also read the stored JSON back through held to
 * confirm what was written. The offline tests switch the network off only around the step that
 * saves, then switch it back on before reading the stored job. This checks that the queued change
 * reaches storage.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The workforce jobs: jobs by state and their transitions, new jobs, rating, the job form with the customer's signature, notes, reports, offline uploads (Q1-Q10). */
public class QJobsTest extends JobTestCase {

  /**
   * Signs in with the given email and pin, opens the Jobs tab, then runs the extra steps and
   * returns their screen text.
   */
  private String jobs(String email, String pin, String... lines) throws Exception {
    return tabAs(email, pin, "Jobs", lines);
  }

  /**
   * Prefixes the path with the workforce feature root and parses the stored value as a JSON array.
   */
  private JSONArray heldList(String path) throws Exception {
    return new JSONArray(held("feature_selections/workforce/" + path));
  }

  @Test
  public void Q1_Q2_aWorkerSeesTheJobsByState() throws Exception {
    // Signs in step by step instead of using jobs, so the output still holds the tab strip listing
    // the states.
    String tabs = run("type email walt@example.org", "type pin 2580", "tap login", "tap next_container", "tap \"Jobs\"");
    assertTrue(tabs, tabs.contains("-: Open\n  -: In progress\n  -: Done"));
    // The first tab lists only jobs in the Open state, so the in-progress lamp job must be absent
    // until its tab is tapped.
    assertTrue(tabs, tabs.contains("description: Kitchen sink leaks") && !tabs.contains("Porch lamp flickers"));
    String progress = run("tap \"In progress\"");
    assertTrue(progress, progress.contains("description: Porch lamp flickers"));
  }

  @Test
  public void Q3_aWorkerMovesAJobToItsNextState() throws Exception {
    String detail = jobs("walt@example.org", "2580", "tap \"Kitchen sink leaks\"");
    assertTrue(detail, detail.contains("address: 12 Harbour Street") && detail.contains("act1: Start job") && detail.contains("job_state: Open"));
    // Start job asks for confirmation, so Continue is needed before the state changes.
    String moved = run("tap \"Start job\"", "tap \"Continue\"");
    assertTrue(moved, moved.contains("job_state: In progress") && moved.contains("act1: Finish job") && moved.contains("(toast) Start job Successful!"));
    // The screen change alone is not enough, so this also checks that the stored job now points to
    // the in-progress state id.
    assertEquals("s-progress", new JSONObject(held("feature_selections/workforce/jobs/j-sink")).getJSONObject("job_state").getString("id"));
  }

  @Test
  public void Q4_aCustomerAsksForAJob() throws Exception {
    String list = jobs("cora@example.org", "1357");
    assertTrue(list, list.contains("job_id_label: Job ID\n  job_id: J-102\n  job_state: In progress\n  job_type: Plumbing\n  description: Porch lamp flickers"));
    // An unknown store code must be rejected before any store can be picked.
    assertTrue(run("tap \"Request a job\"", "type workforce_store_code st-south", "tap workforce_store_search").contains("message: No store found with this code."));
    // Searching the same store a second time gives the already-selected message, and Next without
    // a problem gives the required toast.
    String form = run("tap \"OK\"", "type workforce_store_code st-north", "tap workforce_store_search", "tap \"OK\"", "tap next_container");
    assertTrue(form, form.contains("message: This store is already selected.") && form.contains("(toast) Problem is required."));
    // The list is swiped up first, presumably so the problem and category fields can be reached
    // before they are filled and picked.
    String sent = run("swipe list up", "type label_edit:4 Dripping tap", "tap label_edit:5", "tap \"Leak\"", "tap \"OK\"", "tap next_container", "tap \"Submit\"");
    assertTrue(sent, sent.contains("-- dialog") && sent.contains("Request a job"));
    JSONArray all = heldList("jobs");
    // The new request is read from index 0 of the stored jobs array.
    JSONObject created = all.getJSONObject(0);
    assertTrue(created.toString(), created.toString().contains("Dripping tap") && created.toString().contains("o-leak") && created.getString("customer_id").equals("u-cora"));
    assertEquals("s-open", created.getJSONObject("job_state").getString("id"));
    assertEquals("st-north", created.getString("workforce_store_id"));
  }

  @Test
  public void Q5_aCustomerRatesAFinishedJob() throws Exception {
    String detail = jobs("cora@example.org", "1357", "tap \"Bath tap replaced\"");
    assertTrue(detail, detail.contains("status: Done") && detail.contains("name: Walt Fixer") && detail.contains("rate: "));
    // The first tap on rate opens the rating form and the second submits it.
    String rated = run("tap rate", "set rating 4", "type feedback_edit Quick and tidy", "tap rate");
    assertTrue(rated, rated.contains("(toast) Thank you for your rating"));
    JSONObject rating = heldList("/jobs/j-tap/job_ratings").getJSONObject(0);
    // The rating is set as 4 but stored as the string "4.0".
    assertEquals("4.0", rating.getString("rating"));
    assertEquals("Quick and tidy", rating.getString("feedback"));
  }

  @Test
  public void Q7_aWorkerWritesTheJobsNotes() throws Exception {
    String notes = jobs("walt@example.org", "2580", "tap \"Kitchen sink leaks\"", "tap notes_card", "type notes Bring a new washer", "tap save");
    // The typed note already appears earlier in the transcript, so only the text after the last
    // save is checked.
    assertTrue(notes, notes.substring(notes.lastIndexOf("> tap save")).contains("notes: Bring a new washer"));
    assertEquals("Bring a new washer", new JSONObject(held("feature_selections/workforce/jobs/j-sink")).getString("notes"));
  }

  @Test
  public void Q6_Q8_aWorkerFinishesAJobWithItsFormAndTheCustomersSignature() throws Exception {
    // Twenty hours worked fails validation, and three (used next) is accepted.
    String form = jobs("walt@example.org", "2580", "tap \"In progress\"", "tap \"Porch lamp flickers\"", "tap \"Finish job\"", "type label_edit:3 20", "tap next_container");
    assertTrue(form, form.contains("(toast) Hours worked is not valid."));
    // The first Next moves to the parts page, and the second shows that parts are required.
    String parts = run("type label_edit:3 3", "tap next_container", "tap next_container");
    assertTrue(parts, parts.contains("label: Parts used") && parts.contains("(toast) Parts is required."));
    String signature = run("type label_edit New washer", "tap next_container", "tap \"Submit\"");
    // Submitting opens the signature screen, whose Save stays disabled until the pad has been
    // drawn on.
    assertTrue(signature, signature.contains("SignatureModalActivity") && signature.contains("save: Save [disabled]"));
    run("swipe signature_pad right", "tap save");
    JSONObject job = new JSONObject(held("feature_selections/workforce/jobs/j-lamp"));
    assertEquals("s-done", job.getJSONObject("job_state").getString("id"));
    // The finished job keeps the parts text and a customer signature URL pointing into files.
    assertTrue(job.toString(), job.toString().contains("New washer") && job.getString("customer_signature_url").contains("/files/"));
  }

  @Test
  public void Q9_aCustomerReadsTheDaysReport() throws Exception {
    String today = after(jobs("cora@example.org", "1357", "tap \"View reports\""), "tap \"View reports\"");
    // With no date chosen, the report does not show the lamp job.
    assertTrue(today, today.contains("JobReportModalActivity") && !today.contains("Porch lamp flickers"));
    String report = run("tap month_text", "set calendar 2030-03-12", "tap calendar_apply");
    // After picking the date, both jobs and the figure 125.0 appear in the report.
    assertTrue(report, report.contains("Porch lamp flickers") && report.contains("Kitchen sink leaks") && report.contains("125.0"));
  }

  @Test
  public void Q9_aPushedReportOpensTheTemplateItNames() throws Exception {
    // Takes the first existing report entry as text so it can be spliced back in after a new
    // entry.
    String day = new JSONObject(held("feature_selections/workforce/jobs/configuration")).getJSONArray("job_reports").getString(0);
    // The overlay makes r-names the first report, so opening the report named in the link proves
    // the link picks by id, not by position.
    overlayWith("{\"content\": {\"feature_selections/workforce/jobs/configuration\": {\"job_reports\": [{\"id\": \"r-names\", "
        + "\"report_type\": \"basic\", \"from_group_id\": \"g-workers\", \"to_group_id\": \"g-clients\", \"columns\": [{\"name\": \"Job\", \"field\": \"description\"}]}, "
        + day + "]}}}");
    // Signs in without opening the Jobs tab, so the report is reached only through the pushed
    // notification.
    run("type email cora@example.org", "type pin 1357", "tap login", "tap next_container");
    String report = run("push {\"title\": \"Reports\", \"message\": \"The day's report\", \"link_url\": \"j7e126afa-eaa4-4704-a548-27214c9b5466://workforce/r-day\"}",
        "tap \"Show\"", "tap month_text", "set calendar 2030-03-12", "tap calendar_apply");
    assertTrue(report, report.contains("Kitchen sink leaks") && report.contains("125.0"));
  }

  @Test
  public void Q10_aTransitionMadeOfflineIsUploadedWhenTheNetworkIsBack() throws Exception {
    jobs("walt@example.org", "2580", "tap \"Kitchen sink leaks\"");
    String moved = run("offline", "tap \"Start job\"", "tap \"Continue\"");
    // Offline, the screen still moves to In progress and says the change was saved locally.
    assertTrue(moved, moved.contains("job_state: In progress") && moved.contains("(toast) Start job Failed to Sync, It is saved locally!"));
    run("online");
    // After going back online, the stored job carries the new state.
    assertEquals("s-progress", new JSONObject(held("feature_selections/workforce/jobs/j-sink")).getJSONObject("job_state").getString("id"));
  }

  @Test
  public void aJobFinishedOfflineIsSavedLocallyThenUploaded() throws Exception {
    // Only the final save of the job form runs offline, and the network comes back straight after.
    jobs("walt@example.org", "2580", "tap \"In progress\"", "tap \"Porch lamp flickers\"", "tap \"Finish job\"", "type label_edit:3 3", "tap next_container",
        "type label_edit New washer", "tap next_container", "tap \"Submit\"", "swipe signature_pad right", "offline", "tap save", "online");
    assertEquals("s-done", new JSONObject(held("feature_selections/workforce/jobs/j-lamp")).getJSONObject("job_state").getString("id"));
  }

  @Test
  public void anApprovalMadeOfflineIsSavedLocallyThenUploaded() throws Exception {
    jobs("cora@example.org", "1357", "tap \"Bath tap replaced\"");
    String approved = run("offline", "tap \"Approve\"", "tap \"Continue\"");
    assertTrue(approved, approved.contains("(toast) Approve Failed to Sync, It is saved locally!"));
    run("online");
    // The approval is stored as the first job log entry, recording the approve transition.
    assertEquals("t-approve", heldList("jobs/j-tap/job_logs").getJSONObject(0).getJSONObject("job_transition").getString("id"));
  }
}
