/*
 * Forum job scripts in which later run calls continue from the screen the previous run left. For
 * example, compilers logs in and opens the Compilers category in one run, then issues the test's
 * own lines in a second run. last cuts a transcript down to its final screen, from the last "=="
 * header, so checks see only the state after the latest command.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The forum (J1-J4): its categories, a category's posts and a new post in it, votes on posts and comments, a post's comments. */
public class JJobsTest extends JobTestCase {

  /**
   * Absolute path of the picture, resolved once when the class loads.
   */
  private static final String PICTURE = new File("stubs/io/aida/plato/backend/files/picture.png").getAbsolutePath();

  /**
   * Logs in and opens Forum, then Compilers, in one run. It then runs the given lines from there
   * and returns that run's transcript.
   */
  private String compilers(String... lines) throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Forum\"", "tap \"Compilers\"");
    return run(lines);
  }

  /**
   * lastIndexOf returns -1 when the transcript has no "==" header, and substring then throws
   * StringIndexOutOfBoundsException.
   */
  private static String last(String screens) {
    return screens.substring(screens.lastIndexOf("=="));
  }

  @Test
  public void J1_theForumShowsItsCategories() throws Exception {
    String forum = run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Forum\"");
    // Keeps only the text from the last tap on, so the order is checked on the forum screen
    // itself.
    forum = forum.substring(forum.lastIndexOf("> tap"));
    int compilers = forum.indexOf("name: Compilers");
    // Compilers must be listed before Hardware, and the Categories label must show.
    assertTrue(forum, compilers > 0 && forum.indexOf("name: Hardware") > compilers && forum.contains("top_categories_label: Categories"));
  }

  @Test
  public void J2_aCategoryShowsItsPostsAndTakesANewOneWithAPicture_anEmptyOneIsRefused() throws Exception {
    String posts = run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Forum\"", "tap \"Compilers\"");
    // The Compilers category shows its own post and not the post from another category.
    assertTrue(posts, last(posts).contains("title_text: Hand-written parsers") && !last(posts).contains("Relays or valves?"));
    // A picture with no title or message is refused with a toast.
    String refused = run("tap fab_expand_menu_button", "tap camera_btn", "tap \"From gallery\"", "allow", "picture " + PICTURE, "tap menu_crop",
        "tap post");
    assertTrue(refused, refused.contains("(toast) Please write a message or add an image."));
    // Adding a title and a message lets the post through. The saved post is tied to category
    // fc-compilers, and its image lies under /files/uploads/.
    String posted = run("type title_text Parser combinators", "type message Has anyone tried them?", "tap post");
    assertTrue(posted, last(posted).contains("title_text: Parser combinators") && last(posted).contains("top_description: Has anyone tried them?"));
    JSONObject post = new JSONArray(held("feature_selections/forum/posts")).getJSONObject(0);
    assertEquals("fc-compilers", post.getString("category"));
    assertTrue(post.toString(), post.getString("image_url").contains("/files/uploads/"));
  }

  @Test
  public void J3_votesOnAPostAndAComment_theNetCountShows() throws Exception {
    // The counts are net values: the downvote reads 0, and the later upvote reads 2, so the upvote
    // both cancels the downvote and adds one.
    String up = compilers("tap downvote");
    assertTrue(up, last(up).contains("upvote_count: 0"));
    String down = run("tap upvote");
    assertTrue(down, last(down).contains("upvote_count: 2"));
    String comment = run("tap \"Hand-written parsers\"", "tap upvote");
    // The trailing newline anchors the match, so a count such as 10 or 12 would not pass.
    assertTrue(comment, last(comment).contains("upvote_count: 1\n"));
  }

  @Test
  public void J4_aPostsCommentsTakeANewOne_anEmptyOneIsRefused() throws Exception {
    String comments = compilers("tap comment", "enter comment_edit");
    // The existing comment is listed, and the first enter on an empty box gives the toast.
    assertTrue(comments, comments.contains("top_description: Always, the errors read better.") && comments.contains("(toast) Please write a comment."));
    String added = run("type comment_edit Only for small languages.", "enter comment_edit");
    // The label rises to 2 comments, and the server lists the new comment first under post
    // fp-parsers.
    assertTrue(added, last(added).contains("top_description: Only for small languages.") && last(added).contains("comments_label: 2 comments"));
    assertEquals("Only for small languages.", new JSONArray(held("feature_selections/forum/posts/fp-parsers/comments")).getJSONObject(0).getString("text"));
  }
}
