/*
 * Checks the start and onboarding jobs by driving the whole app through run and signIn, then
 * reading the printed transcript of screens. It also reads state the app leaves behind:
 * preferences, files, the current user and stored organisations. Screen order is checked with
 * assertInOrder. Backend variants are picked with the overlay helpers before the first run starts
 * the app. The phone-sized test uses shown, controls, assertUsable, press and touch to find each
 * control on the top window, check that it is visible and sized, and check that a real touch event
 * reaches it.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.Device;
import io.aida.plato.JobTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.container.splash.ContainerSplashActivity;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.ImageRotationActivity;
import io.aida.plato.activities.splash.LanguageSelectionModalActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.activities.splash.TOSActivity;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.repository2.UserOrganisationRepository;
import io.aida.plato.util.AppFiles;

/** The jobs of program start and onboarding (A1-A11), from the app's start to their result. */
public class AJobsTest extends JobTestCase {

  /**
   * The main organisation's level; repositories and file locations built from it are where the app
   * keeps the default organisation's data.
   */
  private static final OrganisationLevel DEFAULT = AppConfig.INSTANCE.getDefaultLevel();

  private void overlay(String name) throws IOException {
    // Unlike overlayWith, this names an overlay by itself rather than a file written here. The
    // property stays set until the next test's reset clears or replaces it, and the reset here
    // must come before run starts the app.
    System.setProperty("plato.backend.overlay", name);
    backend.reset();
  }

  private String signIn(String email, String pin, String... then) throws Exception {
    // Four fixed sign-in lines, then the extra ones. Example: two extra lines give an array of 6,
    // copied in from index 4.
    String[] lines = new String[4 + then.length];
    lines[0] = "type email " + email;
    lines[1] = "type pin " + pin;
    lines[2] = "tap login";
    lines[3] = "tap next_container";
    System.arraycopy(then, 0, lines, 4, then.length);
    return run(lines);
  }

  private static void assertInOrder(String screens, String... parts) {
    int at = 0;
    for (String part : parts) {
      // Each search starts where the previous part was found, so the parts must appear in the
      // given order; a missing part fails with the whole transcript in the message.
      at = screens.indexOf(part, at);
      assertTrue("no " + part + " in order in:\n" + screens, at >= 0);
    }
  }

  @Test
  public void A1_startMakesTheDeviceIdAndTheNoMediaFile() throws Exception {
    // With no lines, run only starts the app and waits for it to settle.
    run();
    assertTrue(AppPreferences.getDeviceId(app()).length() > 0);
    assertTrue(AppFiles.noMediaDir(app()).exists());
  }

  @Test
  public void A2_signOutFromTheProfileStartsAgainAtTheDownload() throws Exception {
    // The two swipes scroll the profile list until the Sign out row is on screen.
    String screens = signIn("ada@example.org", "1234", "tap \"Profile\"", "swipe list up", "swipe list up", "tap \"Sign out\"");
    assertInOrder(screens, "> tap \"Sign out\"", "== " + EmailPinLoginActivity.class.getName());
    // After sign out, no current user is stored for the main organisation.
    assertNull(new UserApiClient(app(), DEFAULT).getCurrentUser());
  }

  @Test
  public void A2_exitToTheContainerFromASubOrganisationShowsTheContainerAgain() throws Exception {
    // The container overlay gives the home a list of sub-organisations to open.
    overlay("container");
    String screens = signIn("ada@example.org", "1234", "tap card", "tap \"Me\"", "swipe list up", "swipe list up", "tap \"Back to all apps\"");
    assertInOrder(screens, "> tap \"Back to all apps\"",
        "== " + TopTabsNavigationActivity.class.getName(), "text: My events");
  }

  @Test
  public void A3_splashHandsOnToTheDownload() throws Exception {
    assertInOrder(run(), "== " + SplashActivity.class.getName(), "== " + FirstTimeDownloadActivity.class.getName());
  }

  @Test
  public void A4_firstDownloadStoresTheOrganisationThenAsksToSignIn() throws Exception {
    assertInOrder(run(), "Downloading the latest content", "== " + EmailPinLoginActivity.class.getName());
    assertEquals("Plato Demo Conference", new OrganisationService(app(), DEFAULT).current().getName());
  }

  @Test
  public void A4_anOrganisationWithAMalformedPrimaryColourStillSignsInToItsHome() throws Exception {
    // The overlay replaces only the theme's primary colour with text that is not a colour; the
    // sign-in must still reach the Timeline.
    overlayWith("{\"organisation\": {\"theme\": {\"primary\": \"not a colour\"}}}");
    assertInOrder(signIn("ada@example.org", "1234"), "== " + EmailPinLoginActivity.class.getName(), "text: Timeline");
  }

  @Test
  public void A5_rotationShowsTheDownloadedSplashFrameBeforeTheLogin() throws Exception {
    assertInOrder(run(), "== " + ImageRotationActivity.class.getName(), "== " + EmailPinLoginActivity.class.getName());
    // File.length is 0 for a missing file, so this also checks that the splash frame was saved.
    assertTrue(new File(AppFiles.mainSplashDir(app(), DEFAULT), "conference.png").length() > 0);
  }

  @Test
  public void A6_routerTakesAnAnonymousStartStraightToTheHome() throws Exception {
    overlay("anonymous");
    String screens = run();
    assertInOrder(screens, "== " + ImageRotationActivity.class.getName(), "== " + TopTabsNavigationActivity.class.getName());
    // Rejects any activity whose class name contains LoginActivity, not just the e-mail and PIN
    // one.
    assertFalse(screens, screens.contains("LoginActivity"));
  }

  @Test
  public void A7_termsOpenTheirPagesAndOnceAcceptedLeadToTheHome() throws Exception {
    overlay("terms");
    String screens = run("type email ada@example.org", "type pin 1234", "tap login", "tap \"Privacy Policy\"",
        "tap \"Terms of Service\"", "tap accept", "tap next_container");
    assertInOrder(screens, "== " + TOSActivity.class.getName(), "Welcome to",
        "(outside the app: android.intent.action.VIEW http://www.service.example/privacy-statement",
        "(outside the app: android.intent.action.VIEW http://www.service.example/terms-of-use/",
        "== " + TopTabsNavigationActivity.class.getName());
    assertTrue(AppPreferences.getAcceptPolicy(app(), DEFAULT));
  }

  @Test
  public void A8_chosenLanguageReloadsTheOrganisationInIt() throws Exception {
    overlay("language");
    // The first apply, with nothing chosen, must show a toast; only after Français is chosen does
    // the login show its French label.
    String screens = run("tap apply", "tap \"Français\"", "tap apply");
    assertInOrder(screens, "== " + LanguageSelectionModalActivity.class.getName(), "> tap apply",
        "(toast) Please select a language.", "> tap \"Français\"", "> tap apply", "login: Se connecter");
    assertInOrder(signIn("ada@example.org", "1234"), "text: Programme");
  }

  @Test
  public void A9_anOrganisationNeedingANewerAppAsksForTheUpgradeAtTheFirstDownload() throws Exception {
    overlay("forced-upgrade");
    assertInOrder(run("tap upgrade"), "== " + UpgradeActivity.class.getName(), "> tap upgrade",
        "(outside the app: android.intent.action.VIEW https://play.google.com/store/apps/details?id=" + app().getPackageName());
  }

  @Test
  public void A10_enteringASubOrganisationDownloadsItsSplashAndShowsItsHome() throws Exception {
    overlay("container");
    String screens = signIn("ada@example.org", "1234", "tap card");
    assertInOrder(screens, "== " + PreSplashActivity.class.getName(), "app_name: Engines Summit",
        "== " + ContainerSplashActivity.class.getName(), "== " + TopTabsNavigationActivity.class.getName(), "text: News");
    // The sub-organisation's level shares the default platform and domain ids and differs only by
    // its organisation id.
    OrganisationLevel summit = OrganisationLevel.create(DEFAULT.getPlatformId(), DEFAULT.getDomainId(), "org-summit");
    assertTrue(new File(AppFiles.mainSplashDir(app(), summit), "summit-splash.png").length() > 0);
    // The sub-organisation has its own signed-in user, copied from the container sign-in.
    assertEquals("Ada", new UserApiClient(app(), summit).getCurrentUser().getFirstName());
  }

  @Test
  public void A11_searchByCodeOpensAJoinedOrganisationAndJoinsANewOne() throws Exception {
    overlay("container");
    OrganisationLevel workshop = OrganisationLevel.create(DEFAULT.getPlatformId(), DEFAULT.getDomainId(), "org-workshop");
    String screens = signIn("grace@example.org", "5678", "tap search", "type text nowhere", "type text org-summit");
    // Everything printed before the second search: the last screen in it is the result for the
    // code that matches nothing.
    String nothingFound = screens.substring(0, screens.indexOf("> type text org-summit"));
    // That screen must list no title, so the unknown code found no organisation.
    assertFalse(screens, nothingFound.substring(nothingFound.lastIndexOf("== ")).contains("title:"));
    assertTrue(screens, screens.contains("join: OPEN"));
    screens = run("type text org-workshop", "tap join");
    assertInOrder(screens, "title: Compiler Workshop", "join: JOIN", "> tap join",
        "== " + PreSplashActivity.class.getName(), "app_name: Compiler Workshop", "== " + TopTabsNavigationActivity.class.getName(),
        "content: Lab 3, bring a laptop.");
    // Joining adds the workshop to the organisations stored for the main organisation's user.
    assertTrue(new UserOrganisationRepository(app(), DEFAULT.getOrganisationId(), DEFAULT).getAllItems()
        .containsApp(new OrganisationService(app(), workshop).current()));
    String myEvents = run("back");
    // Going back shows the container list, which now includes the joined workshop.
    assertTrue(myEvents, myEvents.substring(myEvents.lastIndexOf("== ")).contains("title: Compiler Workshop"));
  }

  /**
   * Runs on a 360 by 740 dp screen so that layout sizes match a common phone.
   */
  @Test
  @Config(qualifiers = "w360dp-h740dp")
  public void A4_onAPhoneEachControlFromTheStartOnHasItsRoomOnTheScreenAndTakesATouch() throws Exception {
    run();
    assertUsable("sign-in");
    // touch sends a real down and up at the middle of the control, so the trouble dialog opens the
    // way a finger would open it.
    touch(shown(null, "have_trouble"));
    assertUsable("trouble dialog");
    // back closes the dialog before the sign-in fields are filled.
    run("back", "type email ada@example.org", "type pin 1234");
    touch(shown(null, "login"));
    assertUsable("profile");
    touch(shown(null, "next_container"));
    assertUsable("home");
    touch(shown("Agenda", null));
    assertUsable("agenda");
    // The day label text must match the agenda data exactly, because shown compares full TextView
    // text.
    touch(shown("14 December 2026", null));
    assertUsable("agenda's day");
  }

  /** The top window's shown view with this text or id name, once the app has settled. */
  private View shown(String text, String name) throws Exception {
    // Settles the app first, so the search sees the screen the last act led to.
    run();
    for (View view : Device.views(topWindow())) {
      // With a text, only a TextView whose whole text equals it matches; without one, the view's
      // id name must equal the given name. The first match in Device.views order wins.
      if (text != null ? view instanceof TextView && text.equals(((TextView) view).getText().toString()) : name.equals(Device.name(view))) {
        return view;
      }
    }
    throw new AssertionError("no " + (text != null ? text : name) + " shown");
  }

  /** The controls a person sees in a window: what takes a click or text. */
  private static List<View> controls(View window) {
    List<View> controls = new ArrayList<>();
    for (View view : Device.views(window)) {
      // A view counts as a control only while enabled, and only if it has a click listener or
      // takes text.
      if (view.isEnabled() && (view.hasOnClickListeners() || view instanceof EditText)) {
        controls.add(view);
      }
    }
    return controls;
  }

  /** Each control of the screen has a size, lies on the screen (or in what scrolls to it) and takes a touch. */
  private void assertUsable(String screen) throws Exception {
    run();
    View window = topWindow();
    for (View control : controls(window)) {
      String name = screen + ": " + Device.name(control);
      // A control laid out with zero width or height cannot be seen or touched.
      assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
      Rect seen = new Rect();
      int[] at = new int[2];
      control.getLocationOnScreen(at);
      // The control counts as seen only if its middle point lies in its visible rectangle.
      // Example: a 40 by 20 px control at (10, 100) must show the point (30, 110).
      boolean middleSeen = control.getGlobalVisibleRect(seen)
          && seen.contains(at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
      // A control whose middle is hidden passes only if some ancestor can scroll it into view.
      assertTrue(name + " is off the screen", middleSeen || scrolls(control));
      if (middleSeen) {
        // A cancel ends the gesture, so checking the touch never fires the control's click.
        assertTrue(name + " takes no touch", press(control, MotionEvent.ACTION_CANCEL));
      }
    }
  }

  private static boolean scrolls(View view) {
    // Walks up the parents until one is no longer a View, looking for any of the scrolling
    // container types below.
    for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
      if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AbsListView
          || parent instanceof android.support.v4.widget.NestedScrollView || parent instanceof android.support.v7.widget.RecyclerView) {
        return true;
      }
    }
    return false;
  }

  /** A finger down on the middle of the view, then lifted (or cancelled): whether the view, or the one holding it that takes clicks, or one inside that took it. */
  private static boolean press(View view, int end) {
    View window = view.getRootView();
    int[] at = new int[2];
    // The point is taken in window coordinates, because the events are sent straight to the
    // window's root view.
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // Sends only the down first, so the views that claimed the touch can be read before the
    // gesture ends.
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    View taker = window;
    // Follows each ViewGroup's first touch target down to the child that took the down event,
    // stopping at a view that is not a group or has no target.
    for (Object target = null; taker instanceof ViewGroup
        && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null; ) {
      taker = ReflectionHelpers.getField(target, "child");
    }
    View clickable = view;
    // Climbs from the view to the nearest clickable view, which is what a click on it would
    // actually reach.
    while (!clickable.isClickable() && clickable.getParent() instanceof View) {
      clickable = (View) clickable.getParent();
    }
    boolean reached = false;
    // The press counts when the clickable view is the taker itself or one of its ancestors.
    for (Object v = taker; v instanceof View && !reached; v = ((View) v).getParent()) {
      reached = v == clickable;
    }
    // The closing event comes 50 ms after the down, with the chosen action: up fires a click,
    // cancel does not.
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, end, x, y, 0));
    return reached;
  }

  private void touch(View view) throws Exception {
    // An up event, so the control's click really happens.
    assertTrue(view + " takes no touch", press(view, MotionEvent.ACTION_UP));
    run(""); // the touch is an act: the app is given a person's patience from it on
  }

  private static Application app() {
    // The application Robolectric made for this test, which holds the preferences and files the
    // app wrote.
    return RuntimeEnvironment.getApplication();
  }
}
