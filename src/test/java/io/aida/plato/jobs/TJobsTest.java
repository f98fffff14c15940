/*
 * Checks the signed-in user's profile screen and what its menu opens: editing fields and the
 * picture, choosing a badge, the activity log with its filters, the session calendar and ticket
 * codes. Most tests act on the screen and then assert on the last printed screen, cut at the last
 * "== " header so that earlier screens cannot satisfy a check. Edits are also checked against the
 * user the backend stored, fetched by ada.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.aida.plato.AppConfig;
import io.aida.plato.JobTestCase;
import io.aida.plato.repository2.UserApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs T1-T6: my profile and its menu, editing it, my badge, my activity log, my sessions and my tickets. */
public class TJobsTest extends JobTestCase {

  /**
   * Signs in and opens the Profile tab, then runs the given lines. Only those lines' transcript is
   * returned, so assertions see nothing from before the profile opened.
   */
  private String profile(String... lines) throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Profile\"");
    return run(lines);
  }

  /** Ada as the stand-in holds her, asked with her token. */
  private JSONObject ada() throws Exception {
    // Reads the user's JSON from the backend over HTTP, sending the authorization of the app's
    // current user. The test therefore sees what the server kept, not what the screen shows.
    HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl()
        + "/platforms/YOUR_APP_ID/domains/YOUR_LEVEL_ID_2/organisations/7e126afa-eaa4-4704-a548-27214c9b5466/users/u-ada.json").openConnection();
    connection.setRequestProperty("Authorization", new UserApiClient(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel()).getCurrentUser().getAuthorization());
    try (InputStream in = connection.getInputStream()) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  public void T1_myProfileShowsMeMyFieldsAndTheMenu() throws Exception {
    String screen = run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Profile\"",
        "swipe list up", "swipe list up", "swipe list down");
    // Keeps only the transcript from the last Profile tap on. The swipes up and back down print
    // the lower menu rows as well as the fields at the top.
    String shown = screen.substring(screen.lastIndexOf("> tap \"Profile\""));
    assertTrue(shown, shown.contains("profile_name: Ada Lovelace"));
    assertTrue(shown, shown.contains("title: T-shirt size\n  content: M"));
    for (String row : new String[] {"Tickets", "My sessions", "Conversations", "Activity log", "Pick a badge", "Edit profile", "Sign out"}) {
      assertTrue(row, shown.contains("title: " + row));
    }
  }

  @Test
  public void T2_editProfileWithAPictureAndAnAdditionalField() throws Exception {
    // type with no text empties the first-name field, so saving must be refused with a toast.
    String empty = profile("swipe list up", "tap \"Edit profile\"", "type first_name_edit", "tap next_container");
    assertTrue(empty, empty.contains("(toast) Please enter your first name."));
    String saved = run("type first_name_edit Ada", "type label_edit Vegetarian", "tap profile_image", "tap \"From gallery\"", "allow",
        "picture " + DJobsTest.FILES + "picture.png", "tap menu_crop", "tap next_container");
    assertTrue(saved, saved.contains("(toast) Profile saved."));
    // The screen printed after saving must list the new value under its field's title.
    assertTrue(saved, saved.substring(saved.lastIndexOf("== ")).contains("title: Dietary needs\n  content: Vegetarian"));
    JSONObject ada = ada();
    assertEquals("Vegetarian", ada.getJSONObject("additional_fields").getString("f-diet"));
    assertTrue(ada.toString(), ada.getString("photo_url").contains("/files/uploads/"));
  }

  @Test
  public void T3_pickABadgeTheServerThenShows() throws Exception {
    // image:1 is the first badge image on the screen; a tap on it alone must set the badge on the
    // server.
    profile("swipe list up", "tap image:1");
    assertEquals("b-pioneer", ada().getJSONObject("badge").getString("id"));
  }

  @Test
  public void T4_activityLogListsWhatIDidFilteredByKind() throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container",
        "tap fab_expand_menu_button", "tap post_btn", "type message Words only", "tap post");
    String all = run("tap \"Profile\"", "swipe list up", "swipe list up", "swipe list down", "tap \"Activity log\"");
    assertTrue(all, all.substring(all.lastIndexOf("== ")).contains("top_description: Words only"));
    String images = run("tap images");
    String pictured = images.substring(images.lastIndexOf("== "));
    assertTrue(pictured, pictured.contains("top_description: Notes on the engine are up.") && !pictured.contains("Words only"));
    String polls = run("tap list_header", "tap polls");
    // After switching the filter to polls, the last screen must show no row with a
    // top_description.
    assertFalse(polls, polls.substring(polls.lastIndexOf("== ")).contains("top_description:"));
  }

  @Test
  public void T5_mySessionsOpenMyCalendarOfTheMonth() throws Exception {
    String screen = profile("tap \"My sessions\"");
    String calendar = screen.substring(screen.lastIndexOf("== "));
    assertTrue(calendar, calendar.startsWith("== io.aida.plato.activities.profile.MyCalendarModalActivity"));
    // The expected month text is formatted from today's date in the default locale, so the check
    // follows the day the test runs.
    assertTrue(calendar, calendar.contains("month_text: " + new java.text.SimpleDateFormat("MMM - y").format(new java.util.Date())));
  }

  @Test
  public void T6_myTicketCodes() throws Exception {
    String screen = profile("tap \"Tickets\"");
    assertTrue(screen, screen.substring(screen.lastIndexOf("== ")).contains("caption: AL-1815"));
  }
}
