/*
 * Tests each login type from the start screen and checks the printed screens and the stored
 * session. The overlay() override picks each test's backend overlay from its method-name prefix,
 * using the TestName rule. JUnit fills that rule before the @Before reset calls overlay(). After
 * the lines run, session() reads the current user of the main organisation, so the tests can check
 * who ended up signed in.
 */
package io.aida.plato.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.JobTestCase;
import io.aida.plato.repository2.TimelineRepository;
import io.aida.plato.repository2.UserApiClient;

/** Jobs B: each login type from the start (with its overlay), the login prompt and logout. */
public class BJobsTest extends JobTestCase {

  /**
   * Prefix of any login screen's header; the tests add the sub-package and class, such as
   * "email_pin.EmailPinLoginActivity".
   */
  private static final String LOGIN = "== io.aida.plato.activities.login.";
  /**
   * Header of the screen that appears once a sign-in succeeds, used to check that sign-in happened
   * and where it comes in the order.
   */
  private static final String SIGNED_IN = "== io.aida.plato.activities.profile.EditProfileModalActivity";

  @Rule
  public final TestName name = new TestName();

  @Override
  protected String overlay() {
    // Each entry is a prefix and an overlay name separated by a space. For "B8_phoneOtp…" the
    // prefix "B8" plus "_" matches, and "phone-otp" is returned. B1 and B10 tests match no entry
    // and get no overlay.
    String[] overlays = {"B2 phone-pin", "B3 external-pin", "B4 external-no-pass", "B5 social", "B6 oauth",
        "B7 email-password", "B8 phone-otp", "B9 anonymous"};
    for (String overlay : overlays) {
      if (name.getMethodName().startsWith(overlay.split(" ")[0] + "_")) {
        return overlay.split(" ")[1];
      }
    }
    return null;
  }

  private UserApiClient session() {
    // A new client each call, so every assertion reads the session stored at that moment.
    return new UserApiClient(RuntimeEnvironment.getApplication(), AppConfig.INSTANCE.getDefaultLevel());
  }

  @Test
  public void B1_emailPinWrongPinIsRefusedAndTheSentCodeResetsIt() throws Exception {
    String screens = run("type email ada@example.org", "type pin 9999", "tap login", "tap reset", "tap reset",
        "type code {code}", "type pin 4321", "tap reset");
    // The wrong PIN 9999 must be refused before the reset path is taken.
    assertTrue(screens, screens.contains("(toast) Login failed. Please check your details and try again."));
    // Compares first occurrences, so the first signed-in header must come after the first reset
    // screen's header.
    assertTrue(screens, screens.indexOf(SIGNED_IN) > screens.indexOf(LOGIN + "email_pin.EmailResetPinActivity"));
    assertEquals("u-ada", session().getCurrentUser().getId());
  }

  @Test
  public void B2_phonePinSignUpFromTheStartScreenKeepsTheEmailAndConfirmsWithTheSentCode() throws Exception {
    String screens = run("tap signup", "type name Alan Turing", "type email alan@elsewhere.com", "type phone +15550142",
        "type pin 2468", "tap sign_up", "type email alan@example.org", "tap sign_up", "type code 0000", "tap reset",
        "type code {code}", "tap reset");
    // The first e-mail, outside the organisation's domain, is refused; the second one is accepted.
    assertTrue(screens, screens.contains("(toast) Please sign up with your organisation email."));
    // The code 0000 is typed first and must be refused before the real one is confirmed.
    assertTrue(screens, screens.contains("(toast) The code could not be confirmed. Please try again."));
    assertTrue(screens, screens.contains(SIGNED_IN));
    assertEquals("alan@example.org", session().getCurrentUser().getEmail());
  }

  @Test
  public void B2_skipOnTheStartScreenOpensTheHomeWithoutUser() throws Exception {
    String screens = run("tap skip_login");
    assertTrue(screens, screens.contains("== io.aida.plato.activities.navigation.TopTabsNavigationActivity"));
    assertNull(session().getCurrentUser());
  }

  @Test
  public void B3_externalIdAndPinSignIn() throws Exception {
    String screens = run("type email EMP-001", "type pin 0000", "tap login", "type pin 1234", "tap login");
    // Sign-in must follow the refusal of the first PIN, 0000.
    assertTrue(screens, screens.indexOf(SIGNED_IN) > screens.indexOf("(toast) Login failed."));
    assertEquals("u-ada", session().getCurrentUser().getId());
  }

  @Test
  public void B4_externalIdSignInWithoutPin() throws Exception {
    String screens = run("tap login", "type external_id EMP-999", "tap login", "type external_id EMP-001", "tap login");
    // The first tap comes with an empty ID, to get the validation toast; EMP-999 is then refused
    // and EMP-001 accepted.
    assertTrue(screens, screens.contains("(toast) Please enter your ID."));
    assertTrue(screens, screens.indexOf(SIGNED_IN) > screens.indexOf("(toast) Login failed. Please check your ID"));
    assertEquals("u-ada", session().getCurrentUser().getId());
  }

  @Test
  public void B5_socialLoginWithTheProvidersAccountCancelledOrSignedIn() throws Exception {
    // Backing out of the provider's account step counts as a failed login.
    assertTrue(run("tap fb_login", "back").contains("(toast) Login failed. Please try again."));
    String screens = run("tap google_login", "account katherine@example.org Katherine Johnson");
    assertTrue(screens, screens.contains(SIGNED_IN) && screens.contains("first_name_edit: Katherine Johnson"));
    assertEquals("katherine@example.org", session().getCurrentUser().getEmail());
  }

  @Test
  public void B6_azureAdAccountUnknownIsRefusedAndKnownSignsInWithItsGraphProfile() throws Exception {
    // An unknown account is refused and leaves no session; the known one that follows signs in.
    String screens = run("tap login", "account nobody@example.org No Body");
    assertTrue(screens, screens.contains("(toast) Login failed. Please check your details and try again."));
    assertNull(session().getCurrentUser());
    screens = run("tap login", "account katherine@example.org Katherine Johnson");
    assertTrue(screens, screens.contains(SIGNED_IN) && screens.contains("first_name_edit: Katherine"));
    // Phone and designation are joined into one string so a single assertion checks both fields
    // taken from the Graph profile.
    assertEquals("+15550177 Mathematician", session().getCurrentUser().getPhone() + " " + session().getCurrentUser().getDesignation());
    assertTrue(session().getCurrentUser().getPhotoUrl(), session().getCurrentUser().getPhotoUrl().contains("/files/uploads/"));
  }

  @Test
  public void B7_emailPasswordSignUpConfirmsWithTheSentCode() throws Exception {
    String screens = run("tap signup", "type name Alan Turing", "type email alan@example.org", "type password enigma",
        "tap sign_up", "tap reset", "type code {code}", "tap reset");
    // The first reset tap comes before any code is typed, to get the validation toast.
    assertTrue(screens, screens.contains("(toast) Please enter the code."));
    assertTrue(screens, screens.indexOf(SIGNED_IN) > screens.indexOf(LOGIN + "email_password.EmailConfirmActivity"));
    assertEquals("alan@example.org", session().getCurrentUser().getEmail());
  }

  @Test
  public void B7_emailPasswordResetSetsTheNewPassword() throws Exception {
    String screens = run("tap login", "type email ada@example.org", "tap login", "tap reset", "tap reset",
        "type code {code}", "type password babbage", "tap confirm");
    // The first reset tap comes with empty fields; the new password must be set before the
    // signed-in header appears.
    assertTrue(screens, screens.contains("(toast) Please fill in all the fields."));
    assertTrue(screens, screens.indexOf(SIGNED_IN) > screens.indexOf(LOGIN + "email_password.EmailResetPasswordActivity"));
  }

  @Test
  public void B8_phoneOtpInTheChosenCountrySignsIn() throws Exception {
    String screens = run("tap country_code", "tap \"Argentina (+54)\"", "type phone 91123456789", "tap login",
        "type pin_view 9999", "type pin_view {code}");
    assertTrue(screens, screens.contains("(toast) The code could not be confirmed. Please try again."));
    assertTrue(screens, screens.contains(SIGNED_IN));
    // The stored phone joins the chosen country's +54 with the typed number.
    assertEquals("+5491123456789", session().getCurrentUser().getPhone());
  }

  @Test
  public void B9_loginPromptCancelsOrOpensTheLoginScreenWithSupport() throws Exception {
    String screens = run("tap like", "tap button2");
    // The text from the "Not now" tap onward: the timeline must show again, with no dialog over
    // it.
    String cancelled = screens.substring(screens.indexOf("> tap button2"));
    assertTrue(screens, screens.contains("button2: Not now") && cancelled.contains("text: Timeline"));
    assertFalse(screens, cancelled.contains("-- dialog"));
    screens = run("tap like", "tap button1", "tap have_trouble");
    assertTrue(screens, screens.contains(LOGIN + "email_pin.EmailPinLoginActivity"));
    assertTrue(screens, screens.contains("email: support@service.example"));
    assertTrue(screens, screens.contains("phone: +15550199"));
  }

  @Test
  public void B9_visitorsProfileShowsItsMenuAndItsPictureOpensTheLogin() throws Exception {
    String agenda = run("tap \"Agenda\"", "tap \"Last year in review\"", "back");
    assertTrue(agenda, agenda.contains("title: Last year in review") && !agenda.contains("rsvp_badge"));
    // Only the slice between the last tap and the back is checked, and there the session's detail
    // shows the RSVP button.
    assertTrue(agenda, agenda.substring(agenda.lastIndexOf("> tap"), agenda.lastIndexOf("> back")).contains("rsvp: RSVP"));
    String profile = run("tap \"Profile\"");
    assertTrue(profile, profile.contains("title: Privacy policy") && profile.contains("profile_name: Log in"));
    assertTrue(run("tap profile_image").contains(LOGIN + "email_pin.EmailPinLoginActivity"));
  }

  @Test
  public void B10_signOutForgetsTheUserAndTheCachedContent() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    run("type email ada@example.org", "type pin 1234", "tap login", "tap next_container", "tap \"Profile\"");
    // Opening the profile after sign-in has filled the timeline cache; a new repository reads it
    // before and after sign-out.
    assertFalse(new TimelineRepository(context, "timeline", AppConfig.INSTANCE.getDefaultLevel()).getCached().isEmpty());
    String screens = run("swipe list up", "swipe list up", "tap \"Sign out\"");
    assertTrue(screens, screens.contains(LOGIN + "email_pin.EmailPinLoginActivity"));
    assertNull(session().getCurrentUser());
    assertTrue(new TimelineRepository(context, "timeline", AppConfig.INSTANCE.getDefaultLevel()).getCached().isEmpty());
  }
}
