/*
 * Drives the app through scripted screen actions to check the people directory, a person's card,
 * giving a badge, conversations and the contact list. It then reads the backend over HTTP to
 * confirm what the screens reported. Each test starts with signIn, which logs in with one fixed
 * account and passes the remaining lines to run, whose printed screen output the assertions search
 * for labelled values. The backend helper signs in on its own as any account, so a test can read
 * or write data as another user. For example, it can post a message that the app's user then
 * receives by push.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import io.aida.plato.AppConfig;
import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** People, contacts and chat (M1-M7): the connect directory, a person's card and badges, conversations, my contacts. */
public class MJobsTest extends JobTestCase {

  /**
   * Logs in and passes the screen shown after login first; only the output of the given lines is
   * returned, so assertions never match text printed during login.
   */
  private String signIn(String... then) throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
    return run(then);
  }

  // what the stand-in answers a request of the user signed in by e-mail and PIN
  private static String backend(String method, String path, String email, String pin, String form) throws Exception {
    // Makes two requests: the e-mail and PIN sign-in, whose JSON answer supplies the id and
    // authentication_token, then the real request authorised with those two fields.
    HttpURLConnection signIn = (HttpURLConnection) new URL(AppConfig.INSTANCE.getDefaultLevel().toJsonUrlForId("users/email_auth")).openConnection();
    signIn.setDoOutput(true);
    signIn.getOutputStream().write(("email=" + email + "&pin=" + pin).getBytes(StandardCharsets.UTF_8));
    JSONObject user = new JSONObject(read(signIn.getInputStream()));
    HttpURLConnection request = (HttpURLConnection) new URL(AppConfig.INSTANCE.getDefaultLevel().toJsonUrlForId(path)).openConnection();
    request.setRequestMethod(method);
    // The header is built as Token token="U:" + id + ":" + token + "\"", taking both values from
    // the sign-in answer.
    request.setRequestProperty("Authorization", "Token token=\"U:" + user.getString("id") + ":" + user.getString("authentication_token") + "\"");
    // A null form sends no body, as the GET calls here do; otherwise output is switched on and the
    // form is written as UTF-8 before the answer is read.
    if (form != null) {
      request.setDoOutput(true);
      request.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
    }
    return read(request.getInputStream());
  }

  private static String read(InputStream in) {
    // The \A delimiter matches only at the start of input, so next() returns the whole stream as
    // one token; an empty stream makes next() throw NoSuchElementException.
    return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
  }

  @Test
  public void M1_directoryByGroupWithSearch() throws Exception {
    // The directory opens on its first group, so an attendee-only name must be absent until the
    // Attendees tab is tapped.
    String speakers = signIn("tap \"People\"");
    assertTrue(speakers, speakers.contains("name: Grace Hopper") && !speakers.contains("name: Charles Babbage"));
    String attendees = run("tap \"Attendees\"");
    assertTrue(attendees, attendees.contains("name: Ada Lovelace") && attendees.contains("name: Charles Babbage"));
    // Only the output after the typed query is checked, so names printed by the unfiltered list
    // before it do not count.
    String searched = after(run("tap search", "type text char"), "type text char");
    assertTrue(searched, searched.contains("name: Charles Babbage") && !searched.contains("name: Ada Lovelace"));
  }

  @Test
  public void M2_aPersonsCard() throws Exception {
    String card = signIn("tap \"People\"", "tap \"Grace Hopper\"");
    assertTrue(card, card.contains("profile_name: Grace Hopper") && card.contains("profile_company: Navy") && card.contains("email: grace@example.org"));
    assertTrue(card, card.contains("request_meeting: Request meeting") && card.contains("chat: Chat") && card.contains("assign_badge: Give badge"));
  }

  @Test
  public void M3_aBadgeIsGiven() throws Exception {
    // Picks a badge, adds a comment and confirms with button1; the card must then show the
    // person's title and the confirming toast.
    String given = signIn("tap \"People\"", "tap \"Grace Hopper\"", "tap assign_badge_card", "tap \"Thank you\"", "type comment Great keynote", "tap button1");
    assertTrue(given, given.contains("title: Star speaker") && given.contains("(toast) Badge given."));
    // Reads the recipient's record as the giving user; the first badge listed must be the one just
    // given.
    JSONArray badges = new JSONObject(backend("GET", "users/u-grace", "ada@example.org", "1234", null)).getJSONArray("badges");
    assertEquals("b-thanks", badges.getJSONObject(0).getString("id"));
  }

  @Test
  public void M4_aConversationIsReadWrittenAndTakesNewMessages() throws Exception {
    // Entering an empty comment_edit must raise a toast instead of sending anything.
    String thread = signIn("tap \"Profile\"", "swipe list up", "swipe list up", "swipe list down", "tap \"Conversations\"", "tap \"Grace Hopper\"", "enter comment_edit");
    assertTrue(thread, thread.contains("top_description: Happy to talk compilers at the break.") && thread.contains("(toast) Please write a comment."));
    String sent = run("type comment_edit Which session first?", "enter comment_edit");
    // The sent message must appear as one block with sender, time, standing and text in exactly
    // this order and indentation.
    assertTrue(sent, after(sent, "enter comment_edit").contains("source_name: Ada Lovelace\n  created_time: moments ago\n  standing_title: Gold\n  top_description: Which session first?"));
    // Posts as the other participant, so a new message exists on the backend before the push about
    // it arrives.
    backend("POST", "conversations/conv-grace/messages", "grace@example.org", "5678", "text=The keynote");
    // The link joins "c", the default level's organisation id, and the conversation and user ids;
    // the test expects it to reach the open thread.
    String link = "c" + AppConfig.INSTANCE.getDefaultLevel().getOrganisationId() + "://conv-grace/u-grace";
    String arrived = run("push {\"title\": \"Grace Hopper\", \"message\": \"The keynote\", \"link_url\": \"" + link + "\"}");
    // With the thread open, the pushed message must be added to it and no system notification may
    // be printed.
    assertTrue(arrived, arrived.contains("source_name: Grace Hopper\n  created_time: moments ago\n  top_description: The keynote") && !arrived.contains("(notification)"));
  }

  @Test
  public void M4_aChatFromACardStartsTheConversation() throws Exception {
    String sent = signIn("tap \"People\"", "tap \"Attendees\"", "tap \"Charles Babbage\"", "tap chat_card", "type comment_edit Tea at four?", "enter comment_edit");
    assertTrue(sent, sent.contains("top_description: Tea at four?"));
    // Checked from the recipient's side: their first conversation must carry the sent text as its
    // first message, which relies on that account having no other conversation first.
    JSONArray conversations = new JSONArray(backend("GET", "conversations", "charles@example.org", "4321", null));
    String id = conversations.getJSONObject(0).getString("id");
    JSONArray messages = new JSONArray(backend("GET", "conversations/" + id + "/messages", "charles@example.org", "4321", null));
    assertEquals("Tea at four?", messages.getJSONObject(0).getString("text"));
  }

  @Test
  public void M5_contactsByTemperatureAndExport() throws Exception {
    String contacts = signIn("tap \"Contacts\"");
    // All four temperature filters, including All, must be listed on the contacts screen.
    assertTrue(contacts, contacts.contains("-: All") && contacts.contains("-: Hot") && contacts.contains("-: Warm") && contacts.contains("-: Cold"));
    String exported = run("tap fab_expand_menu_button", "tap export_leads");
    assertTrue(exported, exported.contains("(toast) Contacts exported."));
  }

  @Test
  public void M6_aScannedContactIsAnnotatedAndKept() throws Exception {
    // The camera permission is allowed before the code is scanned; the scanned person then opens
    // the add-contact form.
    signIn("tap \"Contacts\"", "tap fab_expand_menu_button", "tap scan_btn", "allow", "scan GH-1906");
    String saved = run("type notes Asked about A-0", "tap hot_container", "tap add_btn", "tap \"Compilers\"", "tap save_with_tags");
    assertTrue(saved, saved.contains("(toast) Contact added.") && after(saved, "tap save_with_tags").contains("name: Grace Hopper"));
    // The saved contact must also appear once the Hot filter is chosen.
    String hot = after(run("tap \"Hot\":2"), "tap \"Hot\":2");
    assertTrue(hot, hot.contains("name: Grace Hopper"));
    JSONObject kept = new JSONArray(backend("GET", "feature_selections/contacts/my_contacts", "ada@example.org", "1234", null)).getJSONObject(0);
    assertEquals("u-grace", kept.getJSONObject("user").getString("id"));
    assertEquals("Asked about A-0", kept.getString("notes"));
    // Tapping hot_container is stored as category 1.
    assertEquals(1, kept.getInt("category"));
    assertEquals("t-compilers", kept.getJSONArray("tags").getJSONObject(0).getString("id"));
    // Saving the same person again must update the kept contact in place: the list still holds one
    // entry, now with the new notes.
    run("tap \"Grace Hopper\"", "type notes Wants the manual", "tap add_btn");
    JSONArray contacts = new JSONArray(backend("GET", "feature_selections/contacts/my_contacts", "ada@example.org", "1234", null));
    assertEquals(1, contacts.length());
    assertEquals("Wants the manual", contacts.getJSONObject(0).getString("notes"));
  }

  @Test
  public void M7_aScannedCodeFindsThePerson() throws Exception {
    // An unknown code gives a toast and leaves scanning open, which is why the next scan follows
    // without reopening the scanner.
    String unknown = signIn("tap \"Contacts\"", "tap fab_expand_menu_button", "tap scan_btn", "allow", "scan NOPE-1");
    assertTrue(unknown, unknown.contains("(toast) No contact found for this code."));
    String found = run("scan GH-1906");
    assertTrue(found, found.contains("== io.aida.plato.activities.my_contacts.AddContactModalActivity") && found.contains("profile_name: Grace Hopper"));
    // A known code goes straight to the add-contact screen without any toast.
    assertFalse(found, found.contains("(toast)"));
  }
}
