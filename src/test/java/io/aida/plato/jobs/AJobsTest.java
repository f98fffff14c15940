package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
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

  private static final OrganisationLevel DEFAULT = AppConfig.INSTANCE.getDefaultLevel();

  /**
   * The property is set before the reset, so the backend that is reset already sees the new
   * overlay name.
   */
  private void overlay(String name) throws IOException {
    System.setProperty("plato.backend.overlay", name);
    backend.reset();
  }

  /**
   * Signs in with email and pin, moves past the container step, then appends the given steps. The
   * script has 4 + then.length lines.
   */
  private String signIn(String email, String pin, String... then) throws Exception {
    String[] lines = new String[4 + then.length];
    lines[0] = "type email " + email;
    lines[1] = "type pin " + pin;
    lines[2] = "tap login";
    lines[3] = "tap next_container";
    System.arraycopy(then, 0, lines, 4, then.length);
    return run(lines);
  }

  /**
   * Each part is searched from where the previous one was found, not past its end. Two equal parts
   * in a row can therefore match the same occurrence.
   */
  private static void assertInOrder(String screens, String... parts) {
    int at = 0;
    for (String part : parts) {
      at = screens.indexOf(part, at);
      assertTrue("no " + part + " in order in:\n" + screens, at >= 0);
    }
  }

  @Test
  public void A1_startMakesTheDeviceIdAndTheNoMediaFile() throws Exception {
    // No steps: only the start itself.
    run();
    assertTrue(AppPreferences.getDeviceId(app()).length() > 0);
    assertTrue(AppFiles.noMediaDir(app()).exists());
  }

  @Test
  public void A2_signOutFromTheProfileStartsAgainAtTheDownload() throws Exception {
    String screens = signIn("ada@example.org", "1234", "tap \"Profile\"", "tap \"Sign out\"");
    assertInOrder(screens, "> tap \"Sign out\"", "== " + EmailPinLoginActivity.class.getName());
    assertNull(new UserApiClient(app(), DEFAULT).getCurrentUser());
  }

  @Test
  public void A2_exitToTheContainerFromASubOrganisationShowsTheContainerAgain() throws Exception {
    overlay("container");
    String screens = signIn("ada@example.org", "1234", "tap card", "tap \"Me\"", "tap \"Back to all apps\"");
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
  public void A5_rotationShowsTheDownloadedSplashFrameBeforeTheLogin() throws Exception {
    assertInOrder(run(), "== " + ImageRotationActivity.class.getName(), "== " + EmailPinLoginActivity.class.getName());
    // File.length() is 0 for a missing file, so this also checks that the splash frame was stored.
    assertTrue(new File(AppFiles.mainSplashDir(app(), DEFAULT), "conference.png").length() > 0);
  }

  @Test
  public void A6_routerTakesAnAnonymousStartStraightToTheHome() throws Exception {
    overlay("anonymous");
    String screens = run();
    assertInOrder(screens, "== " + ImageRotationActivity.class.getName(), "== " + TopTabsNavigationActivity.class.getName());
    // The substring matches the class name of any login activity.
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
    String screens = run("tap apply", "tap \"Français\"", "tap apply");
    assertInOrder(screens, "== " + LanguageSelectionModalActivity.class.getName(), "> tap apply",
        "(toast) Please select a language.", "> tap \"Français\"", "> tap apply", "login: Se connecter");
    // The same organisation, signed in, now shows its titles in French.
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
    // A sub-organisation shares platform and domain with the default level and differs only in its
    // organisation id.
    OrganisationLevel summit = OrganisationLevel.create(DEFAULT.getPlatformId(), DEFAULT.getDomainId(), "org-summit");
    assertTrue(new File(AppFiles.mainSplashDir(app(), summit), "summit-splash.png").length() > 0);
    assertEquals("Ada", new UserApiClient(app(), summit).getCurrentUser().getFirstName());
  }

  @Test
  public void A11_searchByCodeOpensAJoinedOrganisationAndJoinsANewOne() throws Exception {
    overlay("container");
    OrganisationLevel workshop = OrganisationLevel.create(DEFAULT.getPlatformId(), DEFAULT.getDomainId(), "org-workshop");
    String screens = signIn("grace@example.org", "5678", "tap search", "type text nowhere", "type text org-summit");
    // This is everything shown before the second search. Its last screen is the result of
    // searching "nowhere", which must list no titles.
    String nothingFound = screens.substring(0, screens.indexOf("> type text org-summit"));
    assertFalse(screens, nothingFound.substring(nothingFound.lastIndexOf("== ")).contains("title:"));
    assertTrue(screens, screens.contains("join: OPEN"));
    // This continues from the screen the previous run left.
    screens = run("type text org-workshop", "tap join");
    assertInOrder(screens, "join: JOIN", "title: Compiler Workshop", "> tap join",
        "== " + PreSplashActivity.class.getName(), "app_name: Compiler Workshop", "== " + TopTabsNavigationActivity.class.getName(),
        "content: Lab 3, bring a laptop.");
    assertTrue(new UserOrganisationRepository(app(), DEFAULT.getOrganisationId(), DEFAULT).getAllItems()
        .containsApp(new OrganisationService(app(), workshop).current()));
    String myEvents = run("back");
    // The last screen after going back is the list of joined organisations.
    assertTrue(myEvents, myEvents.substring(myEvents.lastIndexOf("== ")).contains("title: Compiler Workshop"));
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }
}
