/*
 * Drives the signed-in app through its notifications: the feed built from likes, comments and
 * posts, the push registration that must follow whoever is signed in, and how a push received in
 * the foreground is shown as a dialog. Each test signs in first and then checks the printed
 * screens that run returns.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import io.aida.plato.JobTestCase;

/** Notifications: the user's feed, push registration and pushes received. */
public class SJobsTest extends JobTestCase {

  private static final String ORG = "7e126afa-eaa4-4704-a548-27214c9b5466";

  /**
   * Signs in with the first account's e-mail and pin and passes the next page. The tests use it
   * only to leave the app signed in and ignore the returned transcript.
   */
  private String signIn() throws Exception {
    return run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
  }

  @Test
  public void S1_feedIsComputedFromLikesCommentsAndPostsAndARowOpensItsPost() throws Exception {
    signIn();
    String feed = run("tap \"Notifications\"");
    assertTrue(feed, feed.contains("name: Grace Hopper added a new post: See you all at the keynote.")
        && feed.contains("name: Grace Hopper commented on your post : \"Notes on the engine are up.\"")
        && feed.contains("name: Grace Hopper likes your post : \"Notes on the engine are up.\""));
    // name:3 is the third view whose id name is name, here the comment row. Its post must open in
    // PostModalActivity with that post's text.
    String post = run("tap name:3");
    assertTrue(post, post.contains("== io.aida.plato.activities.posts.PostModalActivity") && post.contains("top_description: Notes on the engine are up."));
  }

  @Test
  public void S2_theDevicesOneSubscriberNamesTheSignedInUser() throws Exception {
    // The waits before and after sign-in let time pass so the app's enqueued background work runs
    // before the subscribers are read. Without them the registration may not have reached the
    // backend yet.
    run("wait 1");
    signIn();
    run("wait 1");
    JSONArray subscribers = new JSONArray(held("push/subscribers"));
    assertEquals(subscribers.toString(), 1, subscribers.length());
    assertEquals("u-ada", subscribers.getJSONObject(0).getString("user_id"));
    assertFalse(subscribers.getJSONObject(0).getString("token").isEmpty());
    run("tap \"Profile\"", "swipe list up", "swipe list up", "tap \"Sign out\"", "type email grace@example.org", "type pin 5678", "tap login", "tap next_container", "wait 1");
    subscribers = new JSONArray(held("push/subscribers"));
    assertEquals(subscribers.toString(), 1, subscribers.length());
    assertEquals("u-grace", subscribers.getJSONObject(0).getString("user_id"));
  }

  @Test
  public void S3_inTheForegroundAPushAsksAndShowOpensItsItem_withoutALinkItOnlyTells() throws Exception {
    signIn();
    String asked = run("push {\"title\": \"Keynote moved\", \"message\": \"The keynote starts at 9:30.\", \"link_url\": \"p" + ORG
        + "://agenda/s-keynote\", \"notification_id\": \"n-keynote\"}");
    assertTrue(asked, asked.contains("alertTitle: Keynote moved") && asked.contains("message: The keynote starts at 9:30."));
    String item = run("tap \"Show\"");
    assertTrue(item, item.contains("== io.aida.plato.activities.navigation.FeatureItemModalActivity") && item.contains("title: Opening keynote"));
    String told = run("back", "push {\"title\": \"Doors open\", \"message\": \"Doors open at 8:30.\"}");
    assertTrue(told, told.contains("alertTitle: Doors open") && told.contains("button1: Ok") && !told.contains(": Show\n"));
  }
}
