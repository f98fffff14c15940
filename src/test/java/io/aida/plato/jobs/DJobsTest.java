/*
 * Checks the timeline, posts, likes, comments, one item, private messages and the image viewer.
 * Each test signs Ada in with asAda and drives the screens, then checks the printed transcript,
 * mostly after the last time a line was acted. It also checks the backend: held reads what it now
 * stores, and fetch downloads uploaded files by their address. Sample pictures and clips are read
 * from FILES by the picture command.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.ocpsoft.prettytime.PrettyTime;

/** Jobs D1-D8: the timeline, its posts, likes, comments, one item, private messages and the image viewer. */
public class DJobsTest extends JobTestCase {

  /**
   * A relative path, so the tests must run from the folder that holds stubs/.
   */
  static final String FILES = "stubs/io/aida/plato/backend/files/";

  static String[] as(String email, String pin, String... lines) {
    // The four sign-in lines come first, so the caller's lines act on the home screen; package
    // access lets other tests here share it.
    List<String> all = new ArrayList<>(Arrays.asList("type email " + email, "type pin " + pin, "tap login", "tap next_container"));
    all.addAll(Arrays.asList(lines));
    return all.toArray(new String[0]);
  }

  private String asAda(String... lines) throws Exception {
    return run(as("ada@example.org", "1234", lines));
  }

  /** What the stand-in answers at an address. */
  static byte[] fetch(String url) throws Exception {
    // getInputStream throws IOException for an error reply, so a failed download fails the test
    // rather than giving empty bytes.
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads the whole reply into memory; InputStream.transferTo needs Java 9 or later.
      in.transferTo(out);
      return out.toByteArray();
    }
  }

  @Test
  public void D1_feedShowsTheItemsWithTheirCounts() throws Exception {
    String screens = asAda("swipe list up");
    assertTrue(screens, screens.contains("top_description: Welcome to the Plato Demo Conference!"));
    // Only the screens printed after the swipe are searched, so the scrolled-in post must be among
    // them.
    String scrolled = after(screens, "swipe list up");
    int post = scrolled.indexOf("top_description: Notes on the engine are up.");
    assertTrue(screens, post > 0);
    // The likers and counts are searched from the post's position on, so they must come after that
    // post.
    assertTrue(screens, scrolled.indexOf("likers_text: Grace Hopper likes this", post) > post);
    assertTrue(screens, scrolled.indexOf("like_count: 1", post) > post);
    assertTrue(screens, scrolled.indexOf("comments_count: 1", post) > post);
  }

  @Test
  public void D1_anEditedPostShowsWhenItWasPosted() throws Exception {
    // An overlay with a single post, created at 946684800 seconds and updated now, so the posted
    // and edited times differ.
    overlayWith("{\"content\": {\"feature_selections/timeline/posts\": [{\"type\": \"Post\", \"id\": \"post-1\", \"identity\": \"post-1\","
        + " \"feature_selection_id\": \"timeline\", \"text\": \"See you all at the keynote.\", \"time\": 946684800, \"updated_time\": "
        + System.currentTimeMillis() / 1000 + ", \"user\": {\"id\": \"u-grace\", \"first_name\": \"Grace\", \"last_name\": \"Hopper\"}}]}}");
    String screens = asAda("swipe list up");
    // The card must show the creation time, not the update; the seconds are multiplied by 1000 for
    // Date, giving 946684800000 ms.
    assertTrue(screens, after(screens, "swipe list up").contains("created_time: " + new PrettyTime().format(new Date(946684800000L))));
  }

  @Test
  public void D2_photoPostIsCroppedUploadedAndShownOnReturn() throws Exception {
    // The first post is tapped with nothing written so the empty-post toast appears, and back
    // leaves that form. The second round picks a gallery picture, grants the permission, crops it
    // and posts it with a message.
    String screens = asAda("tap fab_expand_menu_button", "tap post_btn", "tap post", "back",
        "tap fab_expand_menu_button", "tap camera_btn", "tap \"From gallery\"", "allow", "picture " + FILES + "photo.png",
        "tap menu_crop", "type message My picture", "tap post");
    assertTrue(screens, screens.contains("(toast) Please write a message or add an image."));
    assertTrue(screens, after(screens, "tap post").contains("top_description: My picture"));
    // The new post is the first one the backend holds, and it must name Ada as its author.
    JSONObject post = new JSONArray(held("feature_selections/timeline/posts")).getJSONObject(0);
    assertEquals("My picture", post.getString("text"));
    assertEquals("u-ada", post.getJSONObject("user").getString("id"));
    // The image address must serve a non-empty file, so the picture was uploaded.
    assertTrue(post.toString(), fetch(post.getString("image_url")).length > 0);
  }

  @Test
  public void D2_videoPostPutsTheClipInS3() throws Exception {
    String screens = asAda("tap fab_expand_menu_button", "tap video_btn", "allow", "picture " + FILES + "clip.mp4",
        "type message My first clip", "tap post");
    assertTrue(screens, after(screens, "tap post").contains("top_description: My first clip"));
    JSONObject post = new JSONArray(held("feature_selections/timeline/posts")).getJSONObject(0);
    // The clip is filed under the organisation id and a name that starts with Ada's user id.
    assertTrue(post.toString(), post.getString("video_url").contains("/posts/videos/7e126afa-eaa4-4704-a548-27214c9b5466/u-ada_"));
    // The https address is fetched over http, and the bytes must equal the uploaded file.
    byte[] clip = fetch(post.getString("video_url").replace("https://", "http://"));
    assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(FILES + "clip.mp4")), clip));
    // A picture is uploaded alongside the clip.
    assertTrue(post.toString(), fetch(post.getString("image_url")).length > 0);
  }

  @Test
  public void D3_ownPostIsEditedThenDeleted() throws Exception {
    // Holding a post opens its menu. The first round edits the text and the second deletes the
    // revised post after the confirmation.
    String screens = asAda("swipe list up", "hold \"Notes on the engine are up.\"", "tap \"Edit\"",
        "type message Notes on the engine, revised.", "tap action", "swipe list up", "hold \"Notes on the engine, revised.\"",
        "tap \"Delete\"", "tap \"Yes\"");
    assertTrue(screens, after(screens, "tap action").contains("top_description: Notes on the engine, revised."));
    assertTrue(screens, screens.contains("message: Do you want to delete this?"));
    String deleted = after(screens, "tap \"Yes\"");
    assertTrue(screens, deleted.contains("(toast) Post Deleted"));
    // The last screen after the deletion must no longer list the post.
    assertFalse(screens, deleted.substring(deleted.lastIndexOf("== ")).contains("Notes on the engine"));
    // The backend must no longer hold the deleted post's id.
    assertFalse(held("feature_selections/timeline/posts").contains("post-ada"));
  }

  @Test
  public void D3_anotherUsersPostHasNoMenu() throws Exception {
    String screens = asAda("swipe list up", "hold \"See you all at the keynote.\"");
    // Holding another user's post must not offer Edit.
    assertFalse(screens, after(screens, "hold").contains("-: Edit"));
  }

  @Test
  public void D4_likeCountsTheLikerWhoIsListedAndUnlikeTakesItBack() throws Exception {
    String screens = asAda("tap like", "tap likers_text", "back", "tap like");
    // The screens between the first like and the likers tap show the liked card.
    String liked = screens.substring(screens.indexOf("> tap like"), screens.indexOf("> tap likers_text"));
    assertTrue(screens, liked.contains("likers_text: Ada Lovelace likes this"));
    assertTrue(screens, liked.contains("like_count: 1"));
    String likers = after(screens, "tap likers_text");
    assertTrue(screens, likers.contains("== io.aida.plato.activities.posts.LikesModalActivity") && likers.contains("name: Ada Lovelace"));
    // After the second like, which takes the first back, no like count line is printed.
    assertFalse(screens, after(screens, "tap like").contains("like_count"));
    // The backend keeps an empty likes list for the welcome notification.
    assertEquals("[]", held("notifications/n-welcome/likes"));
  }

  @Test
  public void D5_commentIsListedAndCountedOnTheCard() throws Exception {
    // The first enter, with an empty field, must show the toast; the second posts the typed
    // comment, and back returns to the card.
    String screens = asAda("tap comment", "enter comment_edit", "type comment_edit Nice one", "enter comment_edit", "back");
    assertTrue(screens, screens.contains("(toast) Please write a comment."));
    // Everything from the last enter on, which is the posted comment and its count.
    String posted = after(screens, "enter comment_edit");
    assertTrue(screens, posted.contains("comments_label: 1 comments") && posted.contains("top_description: Nice one"));
    // Back on the card, the comment count is 1.
    assertTrue(screens, after(screens, "back").contains("comments_count: 1"));
  }

  @Test
  public void D6_notificationCardOpensAndCountsItsLike() throws Exception {
    String screens = asAda("tap top_description", "tap like");
    // The top description opens the item in its own modal.
    String opened = after(screens, "tap top_description");
    assertTrue(screens, opened.contains("== io.aida.plato.activities.posts.TimelineItemModalActivity"));
    assertTrue(screens, opened.contains("top_description: Welcome to the Plato Demo Conference!"));
    assertTrue(screens, after(screens, "tap like").contains("like_count: 1"));
  }

  @Test
  public void D7_privateMessageWithAPictureReachesTheOrganisers() throws Exception {
    // The first post, with no text and no picture, must show the empty-message toast; the second
    // carries the text and a picture.
    String screens = asAda("tap fab_expand_menu_button", "tap private_msg_btn", "tap post", "type message Where is the cloakroom?",
        "tap camera", "picture " + FILES + "photo.png", "tap post");
    assertTrue(screens, screens.contains("(toast) Please write a message or add an image."));
    assertTrue(screens, after(screens, "tap post").contains("(toast) Posted."));
    // The backend's first private message holds the text, Ada's id and a picture that can be
    // downloaded.
    JSONObject message = new JSONArray(held("private_messages")).getJSONObject(0);
    assertEquals("Where is the cloakroom?", message.getString("text"));
    assertEquals("u-ada", message.getString("user_id"));
    assertTrue(message.toString(), fetch(message.getString("image_url")).length > 0);
  }

  @Test
  public void D8_cardPictureOpensInTheImageViewer() throws Exception {
    // The post is opened by its text, then its picture is tapped.
    String screens = asAda("swipe list up", "tap \"Notes on the engine are up.\"", "tap content_image");
    assertTrue(screens, after(screens, "tap content_image").contains("== io.aida.plato.activities.connects.ShowImageModalActivity"));
  }
}
