/*
 * Checks the blog: the story list, sharing, reading and liking a story, writing one with a cover
 * picture, and deletion by an admin account. blog signs in with the given account and opens the
 * blog tab before running the extra lines, so each test picks the account whose rights it needs.
 * Assertions read the run transcript and, through held, the stories and views the backend kept.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The blog (I1-I4): its stories, one story read and liked, a story written with a cover, an admin deleting one. */
public class IJobsTest extends JobTestCase {

  /**
   * The absolute path lets the picture command find the file whatever the working directory is.
   */
  private static final String PICTURE = new File("stubs/io/aida/plato/backend/files/picture.png").getAbsolutePath();

  private String blog(String email, String pin, String... lines) throws Exception {
    run("type email " + email, "type pin " + pin, "tap login", "tap next_container", "tap \"Blog\"");
    return run(lines);
  }

  @Test
  public void I1_theBlogListsItsStoriesWithTheirLikers() throws Exception {
    String stories = run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Blog\"", "swipe list up");
    // Keeps the transcript from the last tap onward, which is the opening of the blog tab followed
    // by the scrolled list.
    stories = stories.substring(stories.lastIndexOf("> tap"));
    int loom = stories.indexOf("title: The engine weaves algebra");
    // loom > 0 also fails when the title is missing, since indexOf then returns -1; the second
    // story must come after the first.
    assertTrue(stories, loom > 0 && stories.indexOf("title: The first actual bug") > loom);
    assertTrue(stories, stories.contains("location_title: Main Hall") && stories.contains("likers_text: Grace Hopper likes this")
        && stories.contains("new_blog: [tap]"));
  }

  @Test
  public void I1_I2_storiesWithAndWithoutACoverAreSharedFromTheListAndFromTheStory() throws Exception {
    // The list's two share buttons are tapped, then each story's own share button. The two backs
    // return from the shared story to the list.
    String shared = blog("ada@example.org", "1234", "swipe list up", "tap share", "tap share:2", "tap \"The engine weaves algebra\"", "tap share", "back", "back",
        "tap \"The first actual bug\"", "tap share");
    String picture = "(outside the app: android.intent.action.SEND image/*)";
    String text = "(outside the app: android.intent.action.SEND text/plain)";
    // A story with a cover is shared as an image and one without as plain text. Requiring the two
    // results right after their own taps ties each intent to its button.
    assertTrue(shared, shared.contains("> tap share\n" + picture + "\n> tap share:2\n" + text));
    assertTrue(shared, after(shared, "tap \"The engine weaves algebra\"").contains(picture) && after(shared, "tap \"The first actual bug\"").contains(text));
  }

  @Test
  public void I2_aStoryOpensIsRecordedAsViewedAndTakesALike() throws Exception {
    String story = blog("ada@example.org", "1234", "swipe list up", "tap \"The first actual bug\"");
    assertTrue(story, story.contains("title: The first actual bug") && story.contains("like_count: 1"));
    // Opening the story records a view for the signed-in user.
    assertEquals("u-ada", new JSONArray(held("feature_selections/blog/blogs/b-bug/view")).getJSONObject(0).getString("user_id"));
    String liked = run("tap like");
    // Only the text after the last screen marker is checked, so the count of 1 shown earlier
    // cannot match.
    assertTrue(liked, liked.substring(liked.lastIndexOf("==")).contains("like_count: 2"));
  }

  @Test
  public void I3_aStoryWrittenWithACoverIsPublished_anEmptyTitleIsRefused() throws Exception {
    String refused = blog("ada@example.org", "1234", "tap new_blog", "tap action");
    assertTrue(refused, refused.contains("(toast) Please fill in the title and the text."));
    // The cover is taken from the gallery after the permission grant and cropped, then the story
    // is published.
    String published = run("type blog_title Notes on the engine", "type blog_content It computes Bernoulli numbers.", "tap camera",
        "tap \"From gallery\"", "allow", "picture " + PICTURE, "tap menu_crop", "tap action");
    assertTrue(published, published.contains("(toast) Blog post published.") && published.contains("title: Notes on the engine"));
    JSONObject written = new JSONArray(held("feature_selections/blog/blogs")).getJSONObject(0);
    assertEquals("It computes Bernoulli numbers.", written.getString("content"));
    // The stored cover URL must open and yield at least one byte; read returns -1 on an empty
    // stream.
    try (InputStream cover = new URL(written.getJSONArray("cover").getString(0)).openStream()) {
      assertTrue(cover.read() >= 0);
    }
  }

  @Test
  public void I4_anAdminDeletesAStoryThroughItsMenu() throws Exception {
    // Holding a story opens its menu, and the confirmation appears before anything is deleted.
    String menu = blog("margaret@example.org", "2468", "swipe list up", "hold \"The first actual bug\"", "tap \"Delete\"");
    assertTrue(menu, menu.contains("Do you want to delete this?"));
    String deleted = run("tap \"Yes\"");
    assertTrue(deleted, deleted.contains("(toast) Post Deleted"));
    // The last screen must no longer list the story, and the backend must keep only one story.
    assertFalse(deleted.substring(deleted.lastIndexOf("==")), deleted.substring(deleted.lastIndexOf("==")).contains("The first actual bug"));
    JSONArray left = new JSONArray(held("feature_selections/blog/blogs"));
    assertEquals(1, left.length());
  }
}
