/*
 * Checks under Robolectric that, once an app record, a user record, that user's attendee identity
 * and an accepted policy are stored for the default organisation level, UserApiClient.logout
 * leaves getCurrentUser returning null and getAcceptPolicy returning false.
 */
package io.aida.plato.repository2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.AppTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.store.UserStore;

@RunWith(RobolectricTestRunner.class)
public class UserApiClientTest extends AppTestCase {

  @Test
  public void signingOutForgetsTheUserAndTheAcceptedTerms() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();
    // The saved App carries the level's own organisation id, so it belongs to the same level that
    // the client and the preferences are given below.
    level.createStore(context).save(new App(new JSONObject("{\"id\": \"" + level.getOrganisationId() + "\", \"app_type\": 2}")));
    new UserStore(context).save("{\"id\": \"u-ada\", \"first_name\": \"Ada\"}");
    AppPreferences.setAttendeeIdentity(context, level, "u-ada");
    AppPreferences.setAcceptPolicy(context, level, true);

    UserApiClient session = new UserApiClient(context, level);
    session.logout();

    assertNull(session.getCurrentUser());
    assertFalse(AppPreferences.getAcceptPolicy(context, level));
  }
}
