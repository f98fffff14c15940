/*
 * Checks navigation jobs by signing in and reading the printed screens, picking backend overlays
 * from the test's name. It also reads the live top window for badges and texts that are not in the
 * transcript. The drawer and marketplace tests get their overlay through the overlay override,
 * which resetBackend calls before each test. Other tests layer JSON with overlayWith, send pushes
 * through run, or adjust sync times in the preferences. held reads back what the app uploaded.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.JobTestCase;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

/** Navigation: top tabs, drawer, marketplace, sync on resume, modals, feature groups, home screen, the fallback. */
public class CJobsTest extends JobTestCase {

  /**
   * The main organisation's id; a link scheme made of "f" followed by this id points at one of its
   * features in a push.
   */
  private static final String ORG = "7e126afa-eaa4-4704-a548-27214c9b5466";

  @Rule
  public final TestName test = new TestName();

  @Override
  protected String overlay() {
    // Tests named C2 get the drawer overlay and C3 the marketplace one; all other tests use the
    // plain seed.
    return test.getMethodName().startsWith("C2") ? "drawer" : test.getMethodName().startsWith("C3") ? "marketplace" : null;
  }

  private String signIn() throws Exception {
    return run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container");
  }

  // the unread badge on the tab of a feature
  private static boolean badgeShown(String feature) {
    // Only the last window, the topmost one, is searched; a feature with no tab there fails with
    // an assertion.
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    for (View window : windows.subList(windows.size() - 1, windows.size())) {
      ArrayList<View> found = new ArrayList<>();
      // Matches tabs by content description, using the platform's case-insensitive containment
      // search.
      window.findViewsWithText(found, feature, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
      for (View each : found) {
        // The first found view that holds a badge decides the answer.
        if (each.findViewById(R.id.badge) != null) {
          return each.findViewById(R.id.badge).getVisibility() == View.VISIBLE;
        }
      }
    }
    throw new AssertionError("no tab " + feature);
  }

  @Test
  public void C1_eachTabIsReachedByTappingItAndLoads() throws Exception {
    signIn();
    // Each tap is checked against a line that only that tab's content prints.
    assertTrue(run("tap \"Info\"").contains("-: Wi-Fi"));
    assertTrue(run("tap \"Home\"").contains("heading: Welcome to the conference"));
  }

  @Test
  public void C2_drawerRowsOpenTheirFeaturesAndTheBannerItsLink() throws Exception {
    String home = signIn();
    assertTrue(home, home.contains("== io.aida.plato.activities.navigation.DrawerNavigationActivity"));
    // The swipe makes the app print the screen again, so the last printed screen is the
    // notifications list after it settles.
    String screens = run("tap left", "tap \"Notifications\"", "swipe list up");
    String tapped = screens.substring(0, screens.indexOf("> swipe list up"));
    // Joins the last screen before the swipe with the last one after it, so a line from either
    // screen counts.
    String shown = tapped.substring(tapped.lastIndexOf("== ")) + screens.substring(screens.lastIndexOf("== "));
    assertTrue(shown, shown.contains("title: Notifications") && shown.contains("name: Grace Hopper likes your post"));
    // The timeline's welcome text must be absent, so the notifications screen replaces the
    // timeline rather than lying on top of it.
    assertFalse("the timeline stays under the notifications", shown.contains("source_name: Welcome"));
    // The banner opens its link outside the app.
    assertTrue(run("tap ad_banner").contains("(outside the app: android.intent.action.VIEW http://www.example.org/expo)"));
  }

  @Test
  public void C3_marketplaceReachesItsHomeNotificationsAndProfile() throws Exception {
    String home = signIn();
    assertTrue(home, home.contains("some_title: Marketplace"));
    String screens = run("tap left", "tap notifications_container");
    // The last printed screen is the one the notifications row led to.
    String shown = screens.substring(screens.lastIndexOf("== "));
    assertTrue(shown, shown.contains("some_title: Timeline") && shown.contains("source_name: Welcome"));
    // No marketplace category control may show there, so the timeline replaced the marketplace
    // home.
    assertFalse("the marketplace home stays under the timeline", shown.contains("view_all_categories"));
    screens = run("tap left", "tap account_header");
    assertTrue(screens, screens.substring(screens.lastIndexOf("== ")).contains("profile_name: Ada Lovelace"));
  }

  @Test
  public void C4_syncOnResumeRaisesTheUnreadBadgeAndUploadsAnalytics() throws Exception {
    String home = signIn();
    // The badge is up right after sign-in and must go down once the Notifications tab is opened.
    assertTrue(home, badgeShown("Notifications"));
    run("tap \"Notifications\"");
    assertFalse(badgeShown("Notifications"));
    // a minute later
    AppPreferences.setLastAnalyticsSyncTime(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel(), new Date().getTime() - 61000);
    AppPreferences.setLastSyncTime(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel(), new Date().getTime() - 61000);
    run("tap \"Agenda\"");
    // held reads what the backend now holds for analytics, which is what the app uploaded.
    JSONArray uploads = new JSONArray(held("analytics"));
    // each event once
    assertTrue(uploads.toString(), uploads.length() == 1 && uploads.getJSONObject(0).getJSONArray("data_points").length() > 0);
  }

  @Test
  public void C5_aFeatureOpensInAModalEvenAHiddenOneFromALink_aMissingOneClosesIt() throws Exception {
    signIn();
    // A push whose link names the backstage feature; tapping Show must open it in a modal even
    // though it is hidden from the tabs.
    run("push {\"title\": \"Backstage\", \"message\": \"Crew notes are up.\", \"link_url\": \"f" + ORG + "://backstage\"}");
    String modal = run("tap \"Show\"");
    assertTrue(modal, modal.contains("== io.aida.plato.activities.navigation.FeatureModalActivity") && modal.contains("-: Crew room"));
    // back closes the modal before a second push names a feature that is not there.
    run("back", "push {\"title\": \"Gone\", \"message\": \"A feature no longer there.\", \"link_url\": \"f" + ORG + "://gone\"}");
    // For the missing feature, tapping Show must not leave a modal open.
    assertFalse(run("tap \"Show\"").contains("FeatureModalActivity"));
  }

  @Test
  public void C6_featureGroupTilesItsVisibleSubFeaturesEachOpeningItsFeature() throws Exception {
    signIn();
    String group = run("tap \"More\"");
    // The group tiles only visible sub-features: Travel appears, the hidden Backstage does not.
    assertTrue(group, group.contains("title: Travel") && !group.contains("Backstage"));
    String modal = run("tap \"Travel\"");
    assertTrue(modal, modal.contains("== io.aida.plato.activities.navigation.FeatureModalActivity") && modal.contains("-: By train"));
  }

  @Test
  public void C7_homeScreenShowsItsHeadingAndTheRecentActivityOfItsFeature() throws Exception {
    signIn();
    String home = run("tap \"Home\"");
    assertTrue(home, home.contains("heading: Welcome to the conference"));
    assertTrue(home, home.contains("message1: Welcome to the Plato Demo Conference!") && home.contains("message3: See you all at the keynote."));
  }

  @Test
  public void C7_eachFeatureOfTheHomeScreenHasItsOwnCard() throws Exception {
    // Gives the home screen two features, timeline and forum, so each should get its own card.
    overlayWith("{\"content\": {\"feature_selections/home/home_screens\": {\"features\": "
        + "[{\"feature_id\": \"timeline\"}, {\"feature_id\": \"forum\"}]}}}");
    signIn();
    run("tap \"Home\"");
    for (String text : new String[] {"See you all at the keynote.", "Do you still write recursive descent by hand?"}) {
      ArrayList<View> shown = new ArrayList<>();
      // Searches the live top window rather than the transcript, so each feature's text must
      // really be on screen.
      topWindow().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
      assertFalse(text, shown.isEmpty());
    }
  }

  @Test
  public void C8_unknownFeatureTypeShowsTheFallbackPage() throws Exception {
    signIn();
    String lounge = run("tap \"Lounge\"");
    // The fallback page shows its placeholder text.
    assertTrue(lounge, lounge.contains("text1: Lorem ipsum"));
    // No retry line, printed at this two-space indent, may appear on the fallback page.
    assertFalse(lounge, lounge.contains("\n  retry: "));
  }
}
