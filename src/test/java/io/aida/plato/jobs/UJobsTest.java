/*
 * Walks the content tabs a signed-in user can open and checks what each prints, mostly on the
 * current screen that last cuts from the transcript. Two tests look below the transcript. The
 * showcase test finds the fragment in the resumed activity to measure its image. A plain unit test
 * checks how ShowcaseContent picks an image by standing. The admin test signs in with another
 * account and reads back what the backend holds after the action.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.List;

import io.aida.plato.JobTestCase;
import io.aida.plato.activities.showcase.ShowcaseFragment;
import io.aida.plato.model.ShowcaseContent;
import io.aida.plato.model.Standing;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs U1-U9: info pages, FAQs, web views, sponsors, exhibitors, showcase, countdowns, the social wall and the assistant. */
public class UJobsTest extends JobTestCase {

  /**
   * Signs in with the first account, then runs the given lines. Only the transcript of those lines
   * is returned.
   */
  private String asAda(String... lines) throws Exception {
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
    return run(lines);
  }

  /**
   * The transcript from its last screen header on, that is the screen as it now stands. If no
   * screen was printed, lastIndexOf gives -1 and substring throws.
   */
  private static String last(String screens) {
    return screens.substring(screens.lastIndexOf("== "));
  }

  @Test
  public void U1_infoPagesShowTheSectionsOfTheirTab() throws Exception {
    String screen = last(asAda("tap \"Info\""));
    // Texts without an id print as "-". Two such lines in a row check both the section labels and
    // their order.
    assertTrue(screen, screen.contains("-: Venue\n  -: Wi-Fi"));
    assertTrue(screen, screen.contains("title: Opening hours\n  content: 8:00 to 19:00 on both days."));
    String wifi = last(run("tap \"Wi-Fi\""));
    assertTrue(wifi, wifi.contains("title: Network\n  content: plato-demo, password: engines."));
  }

  @Test
  public void U2_faqTabThenItsQuestionsAndAnswers() throws Exception {
    String tabs = last(asAda("tap \"FAQs\""));
    assertTrue(tabs, tabs.contains("title: Tickets\n  title: Venue"));
    String faq = last(run("tap \"Tickets\""));
    assertTrue(faq, faq.startsWith("== io.aida.plato.activities.faqs.FaqModalActivity"));
    assertTrue(faq, faq.contains("title: Can I transfer my ticket?\n  content: Yes, until a week before the conference."));
    assertFalse(faq, faq.contains("cloakroom"));
  }

  @Test
  public void U3_theOneLinkLoadsInTheWebView() throws Exception {
    String screen = last(asAda("tap \"Links\""));
    assertTrue(screen, screen.contains("web_browser: [page " + backend.getBaseUrl() + "/files/site.html]"));
  }

  @Test
  public void U4_sponsorsByCategoryThenOnesDetail() throws Exception {
    String list = last(asAda("tap \"Sponsors\""));
    // Comparing the two positions checks the order of the sponsors in the list, not only that both
    // appear.
    assertTrue(list, list.indexOf("title_no_cover: Difference Engines Ltd") < list.indexOf("title_no_cover: Punched Cards Co"));
    String detail = last(run("tap \"Punched Cards Co\""));
    assertTrue(detail, detail.contains("about: Cards for every loom.") && detail.contains("email: info@cards.example")
        && detail.contains("phone: +15550112") && detail.contains("web: http://cards.example"));
  }

  @Test
  public void U5_exhibitorDetailAndItsBrochure() throws Exception {
    String list = last(asAda("tap \"Exhibitors\""));
    assertTrue(list, list.contains("title: Jacquard Looms\n  hall: Hall 1\n  stall: A12"));
    String detail = last(run("tap \"Jacquard Looms\""));
    assertTrue(detail, detail.contains("about: Programmable looms.") && detail.contains("contact_person: Joseph Jacquard")
        && detail.contains("categories: Hardware"));
    String brochure = run("tap \"Loom brochure\"");
    // The brochure opens outside the app, so the device prints the VIEW intent with the file
    // address and the PDF type.
    assertTrue(brochure, brochure.contains("(outside the app: android.intent.action.VIEW file:") && brochure.contains("looms.pdf application/pdf)"));
  }

  @Test
  public void U6_showcaseShowsTheImageOfMyStanding() throws Exception {
    asAda("tap \"Showcase\"");
    // The resumed activity hosts the showcase. Its fragment tree is searched because the showcase
    // can sit in a child fragment manager.
    List<?> resumed = (List<?>) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
    ShowcaseFragment showcase = find(((FragmentActivity) resumed.get(0)).getSupportFragmentManager().getFragments());
    assertNotNull(showcase);
    BitmapDrawable shown = (BitmapDrawable) ((ImageView) showcase.getView().findViewById(R.id.image)).getDrawable();
    // Ada stands at Gold: the 16x16 picture, not the 36x64 default
    assertEquals(16, shown.getBitmap().getWidth());
  }

  /**
   * Depth-first search through fragments and their children. A fragment that is not added has its
   * children skipped, and null means no showcase was found.
   */
  private static ShowcaseFragment find(List<Fragment> fragments) {
    for (Fragment fragment : fragments) {
      ShowcaseFragment found = fragment instanceof ShowcaseFragment ? (ShowcaseFragment) fragment
          : !fragment.isAdded() ? null : find(fragment.getChildFragmentManager().getFragments());
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void showcaseFallsBackToTheImageWithoutStanding() throws Exception {
    // The image whose standing is empty is the one expected for any other standing and for none.
    ShowcaseContent content = new ShowcaseContent(new JSONObject().put("images", new JSONArray()
        .put(new JSONObject().put("url", "gold.png").put("standing", "Gold"))
        .put(new JSONObject().put("url", "default.png").put("standing", ""))));
    assertEquals("gold.png", content.imageFor(new Standing(new JSONObject().put("title", "Gold"))).getUrl());
    assertEquals("default.png", content.imageFor(new Standing(new JSONObject().put("title", "Silver"))).getUrl());
    // A null standing must also get that image rather than fail.
    assertEquals("default.png", content.imageFor(null).getUrl());
  }

  @Test
  public void U7_countdownToTheOpening() throws Exception {
    String screen = last(asAda("tap \"Countdown\""));
    assertTrue(screen, screen.contains("countdown_date: 14 December 2030") && screen.contains("days_label: Days"));
    // Whole days left until the opening, truncated. Either this count or one less is accepted, so
    // a day boundary passed between the app's count and this one does not fail the test; with 10.5
    // days left, 10 or 9 passes.
    long days = (java.time.OffsetDateTime.parse("2030-12-14T09:00:00Z").toEpochSecond() - System.currentTimeMillis() / 1000) / 86400;
    assertTrue(screen, screen.contains("days_value: " + days) || screen.contains("days_value: " + (days - 1)));
  }

  @Test
  public void U8_socialWallShowsThePublishedPostsAndTweetsItsTags() throws Exception {
    String wall = last(asAda("tap \"Social\""));
    assertTrue(wall, wall.contains("top_description: The engine on display #engines") && wall.contains("top_description: Great keynote at #platodemo"));
    // The pending post must not be on the wall until an admin shows it, as the next test does.
    assertFalse(wall, wall.contains("Waiting for the compilers talk"));
    String tweet = run("tap fab_expand_menu_button", "tap tweet_btn");
    // The tweet text carries the wall's tags URL-encoded, %23 for # and + between them.
    assertTrue(tweet, tweet.contains("(outside the app: android.intent.action.VIEW https://twitter.com/intent/tweet?text=%23platodemo+%23engines)"));
  }

  @Test
  public void U8_anAdminShowsAPendingPost() throws Exception {
    run("type email margaret@example.org", "type pin 2468", "tap login", "tap next_container");
    String pending = last(run("tap \"Social\""));
    assertTrue(pending, pending.contains("top_description: Waiting for the compilers talk #platodemo"));
    // For the admin, the pending post's delete control is what shows it, as the toast says. The
    // backend's published list must then hold the post.
    String shown = run("tap delete");
    assertTrue(shown, shown.contains("(toast) Showing post"));
    String published = held("feature_selections/social/social/published");
    assertTrue(published, published.contains("Waiting for the compilers talk"));
  }

  @Test
  public void U9_assistantAsksForTheMicrophone() throws Exception {
    String screen = last(asAda("tap \"Assistant\""));
    assertTrue(screen, screen.contains("comment_edit: []") && screen.contains("speak: [tap]"));
    String asked = run("tap speak");
    assertTrue(asked, asked.contains("(asks for permission: android.permission.RECORD_AUDIO)"));
    // After the permission is granted, the speak button must still print as a bare tappable view.
    assertTrue(run("allow").contains("speak: [tap]"));
  }
}
