/*
 * Checks how MyFirebaseMessagingService turns data messages into system notifications for the
 * default organisation. The test saves an organisation with one Agenda feature and feeds the
 * service two RemoteMessages built from key/value bundles. It then collects every posted
 * notification from the NotificationManager shadow and keys each one by title to the last intent
 * its content PendingIntent would start. A message with a link must open the linked agenda item,
 * and one with no link or id must open the home screen.
 */
package io.aida.plato.components.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.model.App;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestCase {

  /**
   * Takes alternating keys and values, each pair becoming a string in the data bundle. An odd
   * count throws ArrayIndexOutOfBoundsException when the last key has no value.
   */
  private static RemoteMessage message(String... pairs) {
    Bundle data = new Bundle();
    for (int i = 0; i < pairs.length; i += 2) {
      data.putString(pairs[i], pairs[i + 1]);
    }
    return new RemoteMessage(data);
  }

  @Test
  public void inTheBackgroundAPushIsANotificationOpeningItsLink_oneWithoutLinkOrIdOpensTheHomeOfTheDefaultOrganisation() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();
    level.createStore(context).save(new App(new JSONObject("{\"id\": \"" + level.getOrganisationId() + "\", \"platform_id\": \"YOUR_APP_ID\","
        + " \"domain_id\": \"YOUR_LEVEL_ID_2\", \"app_config\": {\"anonymous_allowed\": true},"
        + " \"features\": [{\"id\": \"agenda\", \"feature_type\": \"Agenda\", \"name\": \"Agenda\"}]}")));
    MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    // The link has scheme "p" followed by the organisation id, host agenda and path s-keynote. It
    // must resolve to FeatureItemModalActivity with item_id s-keynote.
    service.onMessageReceived(message("title", "Keynote moved", "message", "The keynote starts at 9:30.",
        "link_url", "p" + level.getOrganisationId() + "://agenda/s-keynote", "notification_id", "n-keynote"));
    // This message has neither link_url nor notification_id.
    service.onMessageReceived(message("title", "Doors open", "message", "Doors open at 8:30."));

    Map<String, Intent> opened = new HashMap<>();
    for (Notification notification : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      // Notifications without a content intent are skipped. A PendingIntent may save several
      // intents as a back stack, and the last one is the screen that is shown.
      if (notification.contentIntent != null) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // Titles serve as map keys, so two notifications with the same title would keep only the
        // later one.
        opened.put(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)), intents[intents.length - 1]);
      }
    }
    Intent item = opened.get("Keynote moved");
    assertEquals(FeatureItemModalActivity.class.getName(), item.getComponent().getClassName());
    assertEquals("s-keynote", item.getStringExtra("item_id"));
    assertEquals(TopTabsNavigationActivity.class.getName(), opened.get("Doors open").getComponent().getClassName());
  }
}
