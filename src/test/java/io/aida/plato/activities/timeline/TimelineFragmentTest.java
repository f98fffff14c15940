/*
 * Checks that the home screen's timeline feed updates in place when EventBus delivers PostEvents.
 * The test saves an organisation with a single Timeline feature, caches one post in that feature's
 * item store and sets the last sync time to now. It then launches TopTabsNavigationActivity for
 * the default level and idles the main looper until the feed list has an adapter. Two events
 * follow: one for an item that isn't a feed post, and one carrying the same post with a higher
 * like count.
 */
package io.aida.plato.activities.timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.App;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.store.TimelineItemStore;

@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest extends AppTestCase {

  private final OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();

  /**
   * Both id and identity are post-1, so every event built from this JSON targets the same card;
   * only the likes count varies.
   */
  private static String post(int likes) {
    return "{\"type\": \"Post\", \"id\": \"post-1\", \"identity\": \"post-1\", \"feature_selection_id\": \"timeline\","
        + " \"text\": \"See you at the keynote.\", \"time\": 1765200000, \"updated_time\": 1765200000,"
        + " \"user\": {\"id\": \"u-grace\", \"first_name\": \"Grace\"}, \"likes\": {\"count\": " + likes + "}, \"comments\": {\"count\": 0}}";
  }

  @Test
  public void aLikeChangesOnlyTheCountOfItsPostAndACommentAddsNoCard() throws Exception {
    level.createStore(RuntimeEnvironment.getApplication()).save(new App(new JSONObject("{\"id\": \"" + level.getOrganisationId()
        + "\", \"features\": [{\"id\": \"timeline\", \"feature_type\": \"Timeline\", \"name\": \"Timeline\","
        + " \"icon\": {\"type\": \"class\", \"value\": \"timeline\"}, \"config\": {}}]}")));
    new TimelineItemStore(RuntimeEnvironment.getApplication(), "timeline", level).saveValue("[" + post(0) + "]");
    AppPreferences.setLastSyncTime(RuntimeEnvironment.getApplication(), level, System.currentTimeMillis());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopTabsNavigationActivity.class).putExtra("level", level);
    TopTabsNavigationActivity home = Robolectric.buildActivity(TopTabsNavigationActivity.class, intent).setup().get();
    RecyclerView feed = null;
    // Polls for up to ten seconds of wall time, advancing the main looper 100 ms per pass, until
    // the list view exists and has an adapter. If that never happens, the later assertion fails
    // with a NullPointerException.
    for (long end = System.currentTimeMillis() + 10000; (feed == null || feed.getAdapter() == null) && System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      feed = home.findViewById(R.id.list);
    }

    // an item that is no post of this feed (here a comment, posted under its post's type) adds no card
    EventBus.getDefault().post(new PostEvent("{\"id\": \"c-1\", \"text\": \"Nice\", \"time\": 1765200100}", "Post"));
    // a like posts the post with its new count
    EventBus.getDefault().post(new PostEvent(post(1), "Post"));
    // One simulated second lets the main thread deliver both events before the checks run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    // There is still one card: the comment-shaped item added nothing, and the like replaced the
    // existing post instead of adding a second card with the same id. The like count view now
    // reads 1.
    assertEquals(1, feed.getAdapter().getItemCount());
    assertEquals("1", ((TextView) home.findViewById(R.id.like_count)).getText().toString());
  }
}
