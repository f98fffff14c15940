/*
 * Gallery job scripts in which gallery logs in with one run and then runs the given lines, so each
 * test starts after login. The tests check album order in the transcript, audio items in a talk
 * album, and documents and shares handed to other apps, which show as "(outside the app: ...)"
 * lines. They also check the image pager, and a finish record the server holds for a video played
 * to its end.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.aida.plato.JobTestCase;

import org.json.JSONArray;
import org.junit.Test;

/** Galleries (N1-N4): the albums, an album of each kind, the picture pager, a YouTube video. */
public class NJobsTest extends JobTestCase {

  private String gallery(String... lines) throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
    return run(lines);
  }

  @Test
  public void N1_theGalleryShowsItsAlbums() throws Exception {
    String albums = gallery("tap \"Gallery\"");
    int photos = albums.indexOf("title: Photos");
    // Photos comes first; the other albums only need to appear after it, in any order among
    // themselves.
    assertTrue(albums, photos > 0 && albums.indexOf("title: Videos") > photos && albums.indexOf("title: Handouts") > photos
        && albums.indexOf("title: Talks") > photos);
  }

  @Test
  public void N2_audioPlaysThroughTheAlbumAndADocumentOpensOutsideTheApp() throws Exception {
    String talks = gallery("tap \"Gallery\"", "tap \"Talks\"", "tap ImageButton:3", "tap \"Welcome talk\"");
    // Welcome talk must be listed before Closing talk.
    int welcome = talks.indexOf("-: Welcome talk");
    assertTrue(talks, welcome > 0 && talks.indexOf("-: Closing talk") > welcome);
    // Continues from the talk album: back to the albums, then opens the Programme handout. It is
    // handed outside the app as a VIEW intent on a file URI with PDF type.
    String handout = run("back", "tap \"Handouts\"", "tap \"Programme\"");
    assertTrue(handout, handout.contains("(outside the app: android.intent.action.VIEW file:")
        && handout.contains("/documents/documents_programme.pdf application/pdf)"));
  }

  @Test
  public void N3_picturesPageBySwipingAndShare() throws Exception {
    String second = gallery("tap \"Gallery\"", "tap \"Photos\"", "tap image:2");
    assertTrue(second, second.contains("== io.aida.plato.activities.galleries.ImagesPagerModalActivity") && second.contains("caption: Grace on stage"));
    // Swiping right returns to the first picture, and the action shares it as a SEND intent of
    // image type.
    String first = run("swipe list right", "tap action");
    assertTrue(first, first.contains("caption: The main hall before the keynote") && first.contains("(outside the app: android.intent.action.SEND image/*)"));
  }

  @Test
  public void N4_aYouTubeVideoPlayedToItsEndIsCountedWatched() throws Exception {
    String player = gallery("tap \"Gallery\"", "tap \"Videos\"", "tap \"Keynote recording\"");
    // The player opens with no toast.
    assertTrue(player, player.contains("== io.aida.plato.activities.galleries.YouTubeFullScreenPlayerActivity") && !player.contains("(toast)"));
    assertEquals(0, new JSONArray(held("albums/al-videos/gallery_items/gi-keynote/finish")).length());
    // No finish is recorded when the player opens; after the 60-second wait, the server holds one
    // finish record with the user's id.
    run("wait 60");
    JSONArray finished = new JSONArray(held("albums/al-videos/gallery_items/gi-keynote/finish"));
    assertEquals("u-ada", finished.getJSONObject(0).getString("user_id"));
  }
}
