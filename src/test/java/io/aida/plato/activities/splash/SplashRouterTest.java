/*
 * Checks that SplashRouter.dispatchStep opens the right next screen for three steps: login, terms
 * and main. Each case saves an organisation record into the default level's store, dispatches one
 * step from a bare Robolectric activity, and reads the class of the next started activity from
 * that activity's shadow. Cases that build more than one organisation in a single test method call
 * clearProcessSingletons before each build.
 */
package io.aida.plato.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinStartActivity;
import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.activities.navigation.MarketplaceNavigationActivity;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.model.App;

@RunWith(RobolectricTestRunner.class)
public class SplashRouterTest extends AppTestCase {

  /**
   * The default level supplies both the organisation id and the store, and every helper and
   * assertion uses this same level.
   */
  private final OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();

  /**
   * Saves an organisation parsed from the given JSON, with its id set to the level's organisation
   * id, and returns a set-up activity that the dispatches then use as their context.
   */
  private Activity withOrganisation(String json) throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    JSONObject app = new JSONObject(json).put("id", level.getOrganisationId());
    level.createStore(activity).save(new App(app));
    return activity;
  }

  /**
   * Takes the next started intent off the activity's shadow, so each call consumes one intent. If
   * nothing was started, getNextStartedActivity returns null and the test fails here with a
   * NullPointerException.
   */
  private String next(Activity activity) {
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void loginStepOpensTheStartScreenOfTheLoginTypeWhichShowsWhenTheOrganisationEnablesIt() throws Exception {
    // With start_screen_enabled true, the start screen stays open. With it false, the start screen
    // finishes at once and forwards to PhonePinLoginActivity.
    assertFalse(loginStep(true).isFinishing());
    Activity start = loginStep(false);
    assertTrue(start.isFinishing());
    assertEquals(PhonePinLoginActivity.class.getName(), next(start));
  }

  /**
   * Dispatches the login step for a PhonePinLogin organisation that doesn't require login. It
   * asserts that PhonePinStartActivity is launched first whatever the flag is, then builds that
   * screen from the router's own intent so it runs with the extras the router gave it.
   */
  private Activity loginStep(boolean startScreen) throws Exception {
    clearProcessSingletons();
    Activity activity = withOrganisation("{\"login_config\": {\"login_type\": \"PhonePinLogin\", \"login_required\": false,"
        + " \"start_screen_enabled\": " + startScreen + "}}");
    SplashRouter.dispatchStep(SplashRouter.STEP_LOGIN, activity, level);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(PhonePinStartActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(PhonePinStartActivity.class, intent).setup().get();
  }

  @Test
  public void termsStepAsksForTheTermsUntilTheyAreAccepted() throws Exception {
    // Terms are required, so the first dispatch goes to TOSActivity. After acceptance is saved for
    // this level, the same step passes on to the main screen, which with no navigation block is
    // TopTabsNavigationActivity.
    Activity activity = withOrganisation("{\"login_config\": {\"terms_required\": true, \"login_required\": true}}");
    SplashRouter.dispatchStep(SplashRouter.STEP_TERMS, activity, level);
    assertEquals(TOSActivity.class.getName(), next(activity));

    // The earlier next call already consumed the TOS intent, so the second assertion sees only
    // what the second dispatch started.
    AppPreferences.setAcceptPolicy(activity, level, true);
    SplashRouter.dispatchStep(SplashRouter.STEP_TERMS, activity, level);
    assertEquals(TopTabsNavigationActivity.class.getName(), next(activity));
  }

  @Test
  public void mainStepOpensTheNavigationTheOrganisationChose() throws Exception {
    // Navigation type 1 maps to the drawer layout and type 2 to the marketplace layout.
    assertEquals(DrawerNavigationActivity.class.getName(), mainScreenFor(1));
    assertEquals(MarketplaceNavigationActivity.class.getName(), mainScreenFor(2));
  }

  /**
   * Builds a fresh organisation with the given navigation.type and returns the class name of the
   * screen that the main step opens.
   */
  private String mainScreenFor(int navigationType) throws Exception {
    clearProcessSingletons();
    Activity activity = withOrganisation("{\"navigation\": {\"type\": " + navigationType + "}}");
    SplashRouter.dispatchStep(SplashRouter.STEP_MAIN, activity, level);
    return next(activity);
  }
}
