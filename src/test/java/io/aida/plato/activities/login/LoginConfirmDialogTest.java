/*
 * Checks where the login prompt takes its button labels: a label set in the stored organisation's
 * resources wins, and a label it lacks falls back to the app's string resource.
 */
package io.aida.plato.activities.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

@RunWith(RobolectricTestRunner.class)
public class LoginConfirmDialogTest extends AppTestCase {

  private final OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();

  @Test
  public void labelsComeFromTheOrganisationsResourcesElseFromTheStringResources() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    JSONObject app = new JSONObject().put("id", level.getOrganisationId())
        .put("resources", new JSONObject().put("login.alert.btn", "Sign in"));
    // Only login.alert.btn is overridden, so the cancel label must come from
    // R.string.login_alert_cancel.
    level.createStore(activity).save(new App(app));

    // A null fallback is passed, and the negative button must still be shown.
    LoginConfirmDialog.show2(activity, level, null);

    // show2 must have created the dialog synchronously, as the latest one Robolectric recorded.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    Button signIn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    Button notNow = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("Sign in", signIn.getText().toString());
    assertEquals(activity.getString(R.string.login_alert_cancel), notNow.getText().toString());
    assertEquals(View.VISIBLE, notNow.getVisibility());
  }
}
