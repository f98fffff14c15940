/*
 * Admin job scripts built on DJobsTest's login prefix, file directory and fetch helper, using the
 * admin account's email and PIN. They open the admin hub from the expanding action button, publish
 * a draft notification, compose a new notification with a picture, and publish a draft poll.
 * Server state is then read with held at paths filtered by is_published.
 */
package io.aida.plato.jobs;

import static io.aida.plato.jobs.DJobsTest.FILES;
import static io.aida.plato.jobs.DJobsTest.as;
import static io.aida.plato.jobs.DJobsTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs E1-E3: the admin hub, organiser notifications and polls, as the seed's admin. */
public class EJobsTest extends JobTestCase {

  /**
   * Uses the same login flow as DJobsTest.as, with the admin credentials.
   */
  private String asAdmin(String... lines) throws Exception {
    return run(as("margaret@example.org", "2468", lines));
  }

  @Test
  public void E1_adminHubListsTheAdminTools() throws Exception {
    String screens = asAdmin("tap fab_expand_menu_button", "tap admin_btn");
    String hub = after(screens, "tap admin_btn");
    assertTrue(screens, hub.contains("== io.aida.plato.activities.admin.AdminModalActivity"));
    assertTrue(screens, hub.contains("title: Notifications") && hub.contains("title: Polls"));
  }

  @Test
  public void E2_draftIsPublishedAndANewNotificationReachesTheTimeline() throws Exception {
    // Opens Notifications and publishes the listed draft. Then, through action, it composes a
    // notification, first with nothing entered (refused) and then with text and a picture, and
    // backs out twice.
    String screens = asAdmin("tap fab_expand_menu_button", "tap admin_btn", "tap \"Notifications\"", "tap publish_button",
        "tap action", "tap post", "type message Doors open at 8.", "tap camera", "picture " + FILES + "photo.png", "tap post", "back", "back");
    assertTrue(screens, after(screens, "tap \"Notifications\"").contains("top_description: Lunch is served in the foyer at noon."));
    assertTrue(screens, after(screens, "tap publish_button").contains("(toast) Notification sent."));
    assertTrue(screens, screens.contains("(toast) Please write a message or add an image."));
    assertTrue(screens, after(screens, "tap post").contains("(toast) Notification sent."));
    // No unpublished notifications remain after publishing.
    assertEquals("[]", held("notifications?is_published=false"));
    JSONArray published = new JSONArray(held("notifications?is_published=true"));
    // Three notifications are published, with the one just composed first.
    assertEquals(3, published.length());
    // the text goes with the picture
    assertEquals("Doors open at 8.", published.getJSONObject(0).getString("text"));
    assertTrue(published.toString(), fetch(published.getJSONObject(0).getString("image_url")).length > 0);
    // Both the composed notification and the published draft appear among the timeline's published
    // items.
    String timeline = held("feature_selections/timeline/timeline_items/published");
    assertTrue(timeline, timeline.contains("Doors open at 8.") && timeline.contains("Lunch is served"));
  }

  @Test
  public void E3_draftPollIsPublished() throws Exception {
    String screens = asAdmin("tap fab_expand_menu_button", "tap admin_btn", "tap \"Polls\"", "tap publish_button");
    assertTrue(screens, after(screens, "tap \"Polls\"").contains("top_description: Shall we hold a conference dinner?"));
    assertTrue(screens, after(screens, "tap publish_button").contains("(toast) Poll published."));
    // Publishing leaves no unpublished polls in the polls feature.
    assertEquals("[]", held("feature_selections/polls/polls?is_published=false"));
  }
}
