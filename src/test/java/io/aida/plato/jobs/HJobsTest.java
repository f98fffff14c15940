/*
 * Checks the personal calendar and one-to-one meetings, both through scripted UI runs and by
 * reading the backend directly as a chosen account. signIn, calendar and graceInvited set up the
 * starting screen. held(path, email, pin) logs in over HTTP and sends the returned id and token in
 * an Authorization header, so a test can read data as either account. Tests that need two accounts
 * let the first one create an invite, sign out through the profile screen, and then sign in the
 * second one, so these steps must run in that order.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Scanner;

import io.aida.plato.AppConfig;
import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** My calendar and 1:1 meetings (H1-H7): slots, invites, requests, accepting and cancelling, the video call. */
public class HJobsTest extends JobTestCase {

  /**
   * Runs the login steps, then returns only the transcript of the lines that follow.
   */
  private String signIn(String email, String pin, String... then) throws Exception {
    run("type email " + email, "type pin " + pin, "tap login", "tap next_container");
    return run(then);
  }

  // the calendar on the month of the seed's slots, which are tomorrow's
  private String calendar() throws Exception {
    String screen = run("tap \"My calendar\"");
    // When tomorrow is the first of a month, its slots fall in the next month, so the calendar is
    // paged forward. For example, on the 31st tomorrow's day of month is 1, and next_month is
    // tapped. The day is reckoned in UTC.
    return LocalDate.now(ZoneOffset.UTC).plusDays(1).getDayOfMonth() == 1 ? run("tap next_month") : screen;
  }

  // what the stand-in answers the user signed in by e-mail and PIN
  private JSONArray held(String path, String email, String pin) throws Exception {
    // The first request posts the e-mail and PIN as a form body to the e-mail auth path.
    // setDoOutput turns the connection into a POST, and the JSON reply must hold id and
    // authentication_token.
    HttpURLConnection signIn = (HttpURLConnection) new URL(AppConfig.INSTANCE.getDefaultLevel().toJsonUrlForId("users/email_auth")).openConnection();
    signIn.setDoOutput(true);
    signIn.getOutputStream().write(("email=" + email + "&pin=" + pin).getBytes(StandardCharsets.UTF_8));
    JSONObject user = new JSONObject(read(signIn.getInputStream()));
    URLConnection get = new URL(AppConfig.INSTANCE.getDefaultLevel().toJsonUrlForId(path)).openConnection();
    // The header reads Token token="U:<id>:<token>". The second request reads the path as that
    // account, and its body must be a JSON array.
    get.setRequestProperty("Authorization", "Token token=\"U:" + user.getString("id") + ":" + user.getString("authentication_token") + "\"");
    return new JSONArray(read(get.getInputStream()));
  }

  private static String read(InputStream in) {
    // The \A delimiter matches only the start of input, so next() returns the whole stream as one
    // token. An empty body throws NoSuchElementException.
    return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
  }

  // Ada makes a slot that starts now and invites Grace into it
  private String graceInvited() throws Exception {
    // create_slot followed by request saves a slot that shows as "Your slot". Opening it,
    // searching "gra", picking the match and confirming with button1 sends the invite.
    return signIn("ada@example.org", "1234", "tap \"My calendar\"", "tap create_slot", "tap request", "tap \"Your slot\"",
        "tap add_user_card", "tap search", "type text gra", "tap \"Grace Hopper\"", "tap button1");
  }

  private void graceInvitedNow() throws Exception {
    graceInvited();
    // The two swipes scroll the profile down to the sign-out entry. The second account then opens
    // its calendar, where the invite waits.
    run("tap \"Profile\"", "swipe list up", "swipe list up", "tap \"Sign out\"");
    signIn("grace@example.org", "5678", "tap \"My calendar\"");
  }

  @Test
  public void H1_myCalendarShowsMySlotsOfTheMonth() throws Exception {
    signIn("grace@example.org", "5678");
    String screen = calendar();
    assertTrue(screen, screen.contains("create_slot: New slot"));
    // The exact line order ties one slot's start, end and title together, 15 minutes apart.
    assertTrue(screen, screen.contains("calendar_start_time: 10:00 AM\n  calendar_end_time: 10:15 AM\n  calendar_title: Your slot"));
    assertTrue(screen, screen.contains("calendar_location: Speakers' lounge"));
  }

  @Test
  public void H2_aNewSlotIsCreatedAndShown() throws Exception {
    String created = signIn("ada@example.org", "1234", "tap \"My calendar\"", "tap create_slot", "tap request");
    // The toast alone does not prove the slot was saved, so the text after request must also show
    // the new slot.
    assertTrue(created, created.contains("(toast) Created 1 Slots") && after(created, "tap request").contains("calendar_title: Your slot"));
    // Read as its owner, the newly created slot is not booked.
    JSONObject slot = held("users/u-ada/slots", "ada@example.org", "1234").getJSONObject(0);
    assertFalse(slot.getBoolean("is_booked"));
    // A start date 40 days ahead is past the 30-day limit named in the toast, so this second slot
    // is refused.
    String tooLate = run("tap create_slot", "tap label_edit", "set datePicker " + LocalDate.now().plusDays(40), "tap button1",
        "set timePicker 10:00", "tap button1", "tap request");
    assertTrue(tooLate, tooLate.contains("(toast) Start date must be within 30 days from now"));
  }

  @Test
  public void H3_aSlotOfMineInvitesSomeone() throws Exception {
    String invited = graceInvited();
    assertTrue(invited, invited.contains("message: Invite Grace Hopper?") && invited.contains("(toast) Appointment request sent."));
    assertTrue(invited, after(invited, "tap button1").contains("calendar_title: Appointment with Grace Hopper"));
    // Read as the inviting account, the invite is stored with status 0, against 1 once it is
    // accepted in H5. Its requester is u-grace.
    JSONObject request = held("users/u-grace/slot_requests", "ada@example.org", "1234").getJSONObject(0);
    assertEquals(0, request.getInt("status"));
    assertEquals("u-grace", request.getJSONObject("requester").getString("id"));
  }

  @Test
  public void H3_aLaterSlotIsDeleted() throws Exception {
    signIn("grace@example.org", "5678");
    calendar();
    // Opens the first entry labelled "Your slot" and confirms the delete dialog with button1.
    String deleted = run("tap \"Your slot\"", "tap delete_btn", "tap button1");
    assertTrue(deleted, deleted.contains("(toast) Slot deleted."));
    // Exactly one slot must remain for this account after the delete.
    assertEquals(1, held("users/u-grace/slots", "grace@example.org", "5678").length());
  }

  @Test
  public void H4_aMeetingIsRequestedInAPersonsFreeSlot() throws Exception {
    String slots = signIn("ada@example.org", "1234", "tap \"People\"", "tap \"Grace Hopper\"", "tap request_meeting_card");
    // The other person's free slots are listed by start time, 15 minutes apart.
    assertTrue(slots, slots.contains("title: 10:00 AM") && slots.contains("title: 10:15 AM"));
    String requested = run("tap \"10:00 AM\"", "tap request");
    assertTrue(requested, requested.contains("location: Speakers' lounge") && requested.contains("(toast) Appointment request sent."));
    JSONObject request = held("users/u-grace/slot_requests", "ada@example.org", "1234").getJSONObject(0);
    // The request names the chosen slot and is stored with status 1, unlike the invite in H3.
    // Reopening that slot then shows it as accepted.
    assertEquals("sl-grace-1", request.getString("slot_id"));
    assertEquals(1, request.getInt("status"));
    String again = run("tap request_meeting_card", "tap \"10:00 AM\"");
    assertTrue(again, again.contains("title: Accepted") && again.contains("cancel: Cancel appointment"));
  }

  @Test
  public void aSlotIsRequestedAtTheStartTimeTheFormShows() throws Exception {
    // No listed slot is picked. The first request opens the form with a start time already filled
    // in, and the second one sends it, which must succeed.
    String requested = signIn("ada@example.org", "1234", "tap \"People\"", "tap \"Grace Hopper\"", "tap request_meeting_card", "tap request", "tap request");
    assertTrue(requested, requested.contains("(toast) Successfully requested for a new slot"));
  }

  @Test
  public void H5_anInviteIsAcceptedThenCancelled() throws Exception {
    graceInvitedNow();
    // The invited account opens the appointment and accepts it through the same request button.
    String accepted = run("tap \"Appointment with Ada Lovelace\"", "tap request");
    assertTrue(accepted, accepted.contains("request: Accept") && accepted.contains("(toast) Appointment accepted."));
    assertEquals(1, held("users/u-ada/slot_requests", "grace@example.org", "5678").getJSONObject(0).getInt("status"));
    String cancelled = run("tap \"Appointment with Ada Lovelace\"", "tap cancel", "tap button1");
    assertTrue(cancelled, cancelled.contains("message: Do you want to cancel this appointment?") && cancelled.contains("(toast) Appointment cancelled."));
    // After cancelling, the list read as the invited account is empty.
    assertEquals(0, held("users/u-ada/slot_requests", "grace@example.org", "5678").length());
  }

  @Test
  public void H7_theVideoCallOpensForAnAcceptedMeetingAboutToStart() throws Exception {
    graceInvitedNow();
    String pending = run("tap \"Appointment with Ada Lovelace\"");
    // The join button stays hidden while the invite is still pending.
    assertFalse(pending, pending.contains("video_call: Join video call"));
    // Once accepted, the slot created just before is about to start. The join button then shows,
    // and tapping it opens the video call activity, seen by its "==" line in the transcript.
    String call = run("tap request", "tap \"Appointment with Ada Lovelace\"", "tap video_call_card");
    assertTrue(call, call.contains("video_call: Join video call") && call.contains("== io.aida.plato.activities.my_calendar.VideoCallModalActivity"));
  }
}
