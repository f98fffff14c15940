/*
 * Drives the app through scripted UI commands and checks the event calendar: the month's list and
 * its category filter, an event's detail and RSVP, notes, questions and attendees. Each test signs
 * in and opens the events tab, then passes more command lines to run. run returns a transcript
 * that the test searches for screen fields, and held reads back what the backend stored after a
 * tap sent it. Each run call continues on the screen the previous one left, so the order of
 * commands within a test matters.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The event calendar jobs (G1-G5): the month's events and their filter, an event's detail, RSVP, notes, questions, attendees. */
public class GJobsTest extends JobTestCase {

  /**
   * Signs in with the seeded account and opens the events tab in one run. Only the transcript of
   * the extra lines is returned, so assertions never match text from the sign-in screens.
   */
  private String events(String... lines) throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Events\"");
    return run(lines);
  }

  @Test
  public void G1_eventsOfTheMonthAndTheirFilter() throws Exception {
    // Keeps the sign-in steps in the same run as the swipe. The swipe scrolls the list so that the
    // later event rows reach the transcript.
    String month = run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Events\"", "swipe list up");
    // The exact field order pins down one row's layout: time, categories, a tappable location, the
    // room, then the seats badge.
    assertTrue(month, month.contains("month_text: Mar - 2030")
        && month.contains("time: Mar 12, 6:00 PM - 8:00 PM\n  categories: #Meetup\n  location_container: [tap]\n  location_title: Room B\n  rsvp_badge: 19 seats left"));
    // An event of another month must not show in this month's list.
    assertTrue(month, month.contains("title: Parser workshop") && !month.contains("Spring social"));
    String filtered = run("tap filter_btn", "tap \"Workshop\"", "tap apply");
    // Only the text after the last apply is checked, because the unfiltered list higher up in the
    // transcript still holds the other event.
    String shown = filtered.substring(filtered.lastIndexOf("> tap apply"));
    assertTrue(shown, shown.contains("title: Parser workshop") && !shown.contains("Compiler meetup"));
    String next = run("tap next_month");
    assertTrue(next, next.contains("month_text: Apr - 2030"));
  }

  @Test
  public void filterOpensWithTheCategoriesChosenBefore() throws Exception {
    // The filter is opened a second time and applied without touching any category. If the earlier
    // choice were not kept, this second apply would show every event again and the meetup would
    // appear.
    String again = events("tap filter_btn", "tap \"Workshop\"", "tap apply", "tap filter_btn", "tap apply");
    String shown = again.substring(again.lastIndexOf("> tap apply"));
    assertTrue(shown, shown.contains("title: Parser workshop") && !shown.contains("Compiler meetup"));
  }

  @Test
  public void G2_eventDetailAndRsvp() throws Exception {
    String detail = events("tap \"Compiler meetup\"");
    // The detail screen writes the same time as the list row but in another form, with the day
    // before the month and zero-padded hours.
    assertTrue(detail, detail.contains("time: 12 Mar, 06:00 PM - 08:00 PM") && detail.contains("description: Short talks and pizza."));
    assertTrue(detail, detail.contains("rsvp: RSVP (19 seats left)"));
    // The badge text changes only once the RSVP is sent. The stored record is then read back to
    // check its status and its user.
    String rsvpd = run("tap rsvp");
    assertTrue(rsvpd, rsvpd.contains("rsvp_badge: RSVP confirmed"));
    // Reading index 0 means this RSVP must be the first one stored for the event.
    JSONObject rsvp = new JSONArray(held("feature_selections/events/event_calendars/e-meetup/rsvps")).getJSONObject(0);
    assertEquals("yes", rsvp.getString("status"));
    assertEquals("u-ada", rsvp.getString("user_id"));
  }

  @Test
  public void G3_notesOfAnEvent() throws Exception {
    String notes = events("tap \"Compiler meetup\"", "tap notes_card", "type text Bring a laptop", "enter text");
    assertTrue(notes, notes.contains("title: Notes") && notes.contains("snackbar_text: Note saved."));
    // Only the text after the last enter is searched, so the typed words echoed in the "> type"
    // line cannot satisfy the check; they must appear in the note list.
    assertTrue(notes, notes.substring(notes.lastIndexOf("> enter text")).contains("text: Bring a laptop"));
  }

  @Test
  public void aCameraPhotoBecomesANoteOfTheEvent() throws Exception {
    // The camera needs the permission grant from allow before the picture command can supply the
    // image file.
    String photo = events("tap \"Compiler meetup\"", "tap notes_card", "tap camera", "allow", "picture stubs/io/aida/plato/backend/files/picture.png");
    assertTrue(photo, after(photo, "picture").contains("snackbar_text: Note saved."));
  }

  @Test
  public void G4_questionsOfAnEvent() throws Exception {
    // Entering an empty question shows a toast instead of posting anything.
    String empty = events("tap \"Compiler meetup\"", "tap qanda_card", "enter question_edit");
    assertTrue(empty, empty.contains("title: Q&A") && empty.contains("(toast) Please write a question."));
    String posted = run("type question_edit Is there pizza for vegans?", "enter question_edit");
    assertTrue(posted, posted.contains("top_description: Is there pizza for vegans?") && posted.contains("source_name: Ada Lovelace"));
    assertEquals("Is there pizza for vegans?", new JSONArray(held("feature_selections/events/event_calendars/e-meetup/questions")).getJSONObject(0).getString("title"));
  }

  @Test
  public void G5_attendeesAreThoseWhoSaidYes() throws Exception {
    // The user RSVPs first, so the attendee list holds both the user and the other attendee.
    String attending = events("tap \"Compiler meetup\"", "tap rsvp", "tap speakers_card");
    assertTrue(attending, attending.contains("title: Attending") && attending.contains("name: Ada Lovelace") && attending.contains("name: Grace Hopper"));
    // back returns to the detail screen, where tapping the confirmed badge changes the RSVP.
    // Reopening the attendee list must then leave the user out.
    String cancelled = run("back", "tap rsvp_badge", "tap speakers_card");
    assertTrue(cancelled, cancelled.contains("snackbar_text: RSVP updated."));
    // Only the second attendee screen is checked, since the first one higher up still lists the
    // user.
    String shown = cancelled.substring(cancelled.lastIndexOf("> tap speakers_card"));
    assertTrue(shown, shown.contains("name: Grace Hopper") && !shown.contains("Ada Lovelace"));
    assertEquals("no", new JSONArray(held("feature_selections/events/event_calendars/e-meetup/rsvps")).getJSONObject(0).getString("status"));
  }
}
