package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The agenda jobs (F1-F8): the Agenda tab, its filter and search, a session's detail, notes, Q&A, reminder, location, speakers. */
public class FJobsTest extends JobTestCase {

  private String agenda(String... lines) throws Exception {
    // The sign-in and day-opening output is thrown away, so the returned text starts with the
    // test's own lines.
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Agenda\"", "tap \"14 December 2026\"");
    return run(lines);
  }

  @Test
  public void F1_agendaShowsEachDayOfItsSessionsOnATab() throws Exception {
    String first = tab("Agenda");
    // Each day tab prints as a "-: " line on its own indented row, listed in date order.
    assertTrue(first, first.contains("-: 15 December 2025\n  -: 14 December 2026\n  -: 16 December 2030"));
    // The last screen after opening the tab is the first day's list, which must not include the
    // later day's keynote.
    String shown = first.substring(first.lastIndexOf("== "));
    assertTrue(shown, shown.contains("time: 9:00 AM - 10:00 AM\n  title: Last year in review") && !shown.contains("Opening keynote"));
    String day = run("tap \"14 December 2026\"");
    shown = day.substring(day.lastIndexOf("== "));
    int keynote = shown.indexOf("title: Opening keynote");
    // The keynote must be listed before the 10:30 session, and keynote > 0 also proves it is
    // shown.
    assertTrue(shown, keynote > 0 && shown.indexOf("time: 10:30 AM - 11:30 AM\n  title: A short history of compilers") > keynote);
    assertTrue(shown, !shown.contains("Last year in review") && shown.contains("location: Room B") && shown.contains("speaker1: [tap]"));
  }

  @Test
  public void F2_filterByTrackThenSearchByText() throws Exception {
    String filtered = agenda("tap filter_btn", "tap \"Compilers\"", "tap apply");
    // Only the text from the apply onward is checked, so the sessions listed before filtering do
    // not count.
    String shown = filtered.substring(filtered.lastIndexOf("> tap apply"));
    assertFalse(shown, shown.contains("Opening keynote"));
    assertTrue(shown, shown.contains("title: A short history of compilers"));
    String searched = run("tap search", "type text decade");
    // The search for "decade" must hide the compilers session on this day; the match sits on the
    // 2030 day.
    assertFalse(searched, searched.contains("A short history of compilers"));
    String next = run("tap \"16 December 2030\"");
    assertTrue(next, next.contains("title: The next decade of languages"));
  }

  @Test
  public void F3_rsvpRatingAndDocumentOfASession() throws Exception {
    String detail = agenda("tap \"Opening keynote\"", "tap rsvp");
    assertTrue(detail, detail.contains("rsvp_badge: Attending") && detail.contains("snackbar_text: RSVP updated."));
    JSONObject rsvp = new JSONArray(held("feature_selections/agenda/sessions/s-keynote/rsvps")).getJSONObject(0);
    assertEquals("yes", rsvp.getString("status"));
    assertEquals("u-ada", rsvp.getString("user_id"));
    String pdf = run("tap presentation_card");
    assertTrue(pdf, pdf.contains("(outside the app: android.intent.action.VIEW file:") && pdf.contains("keynote.pdf application/pdf)"));
    // Two backs leave the document and the detail to reach the day tabs, and the rating is then
    // given on a past session.
    String rated = run("back", "back", "tap \"15 December 2025\"", "tap \"Last year in review\"", "set rating 4", "type feedback_edit Clear and short", "tap rating_ok");
    assertTrue(rated, rated.contains("snackbar_text: Thanks for your feedback."));
    JSONObject rating = new JSONArray(held("feature_selections/agenda/sessions/s-recap/ratings")).getJSONObject(0);
    // A delta of 0 requires exactly 4.0.
    assertEquals(4.0, rating.getDouble("rating"), 0);
    assertEquals("Clear and short", rating.getString("feedback"));
  }

  @Test
  public void ratingShowsOnlyAfterTheSessionWhenTheFeatureSaysSo() throws Exception {
    String future = agenda("tap \"16 December 2030\"", "tap \"The next decade of languages\"");
    // A future session's detail shows no rating, while a past one shows an empty five-star rating.
    assertTrue(future, future.contains("time: 9:00 AM - 10:00 AM") && !future.contains("rating:"));
    String past = run("back", "tap \"15 December 2025\"", "tap \"Last year in review\"");
    assertTrue(past, past.contains("rating: [0.0 of 5 stars]"));
  }

  @Test
  public void F4_notesOfASessionAreKeptOnTheDevice() throws Exception {
    // Entering an empty note must give the validation toast.
    String empty = agenda("tap \"Opening keynote\"", "tap notes_card", "enter text");
    assertTrue(empty, empty.contains("(toast) Please write a note."));
    String saved = run("type text Ask about A-0", "enter text", "back", "tap notes_card");
    // Checks only the text after reopening, so the note must have been kept and reloaded, not just
    // shown while typing.
    assertTrue(saved, saved.substring(saved.lastIndexOf("> tap notes_card")).contains("text: Ask about A-0"));
  }

  @Test
  public void F5_questionsOfASessionArePosted() throws Exception {
    String empty = agenda("tap \"Opening keynote\"", "tap qanda_card", "enter question_edit");
    assertTrue(empty, empty.contains("(toast) Please write a question."));
    String posted = run("type question_edit How did A-0 link routines?", "enter question_edit");
    assertTrue(posted, posted.contains("question: How did A-0 link routines?") && posted.contains("name: Ada Lovelace"));
    assertEquals("How did A-0 link routines?", new JSONArray(held("feature_selections/agenda/sessions/s-keynote/questions")).getJSONObject(0).getString("title"));
  }

  @Test
  public void F6_reminderOfAnRsvpdSessionIsNotifiedBeforeItStarts() throws Exception {
    // The two outputs are joined, because the second run(...) starts from an emptied buffer.
    String after = agenda("tap \"Opening keynote\"", "tap rsvp") + run("wait 400000");
    assertTrue(after, after.contains("(notification) Opening keynote: Opening keynote starts soon at Main Hall"));
  }

  @Test
  public void F7_locationOfASession() throws Exception {
    String location = agenda("tap location_container", "tap map_container");
    assertTrue(location, location.contains("location_name: Main Hall") && location.contains("location_address: 1 Example Street"));
    // Tapping the map opens a directions link built from the location's coordinates.
    assertTrue(location, location.contains("(outside the app: android.intent.action.VIEW http://maps.google.com/maps?daddr=51.5072,-0.1276"));
  }

  @Test
  public void F8_speakersAreListedSearchedAndOpened() throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
    String list = run("tap \"Speakers\"", "tap search", "type text backus");
    // Checks only what followed the search text, so the unfiltered list printed earlier does not
    // count.
    String searched = list.substring(list.lastIndexOf("> type text"));
    assertTrue(searched, searched.contains("name: John Backus") && !searched.contains("Grace Hopper"));
    String card = run("tap \"John Backus\"");
    // Opening a speaker shows their profile card with name and company.
    assertTrue(card, card.contains("profile_name: John Backus") && card.contains("profile_company: IBM"));
  }
}
