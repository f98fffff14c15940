/*
 * Checks that the agenda and presentation reminder receivers each post their notification on a
 * channel that exists in the NotificationManager, before any push has arrived. The test saves an
 * organisation with only an id and calls each receiver's onReceive directly with the extras it
 * reads. It then counts the posted notifications and looks up each one's channel.
 */
package io.aida.plato.components.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.aida.plato.AppConfig;
import io.aida.plato.AppTestCase;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.agenda.SendSessionReminder;
import io.aida.plato.activities.presentations.SendPresentationScheduleReminder;
import io.aida.plato.model.App;
import io.aida.plato.store.PresentationStore;
import io.aida.plato.util.SerializationUtils;

@RunWith(RobolectricTestRunner.class)
public class ReminderChannelTest extends AppTestCase {

  @Test
  public void remindersDueBeforeAnyPushArePostedToAChannelOfTheApp() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    OrganisationLevel level = AppConfig.INSTANCE.getDefaultLevel();
    level.createStore(context).save(new App(new JSONObject().put("id", level.getOrganisationId())));
    // The session reminder gets the level marshalled through SerializationUtils, while the
    // presentation reminder below gets the level object itself as its extra.
    new SendSessionReminder().onReceive(context, new Intent()
        .putExtra("session", "{\"identity\": \"s-keynote\", \"title\": \"Opening keynote\"}")
        .putExtra("feature_id", "agenda").putExtra("level", SerializationUtils.marshall(level)));
    // The deck is saved first because the schedule names it only by item_id d-1 under feature
    // decks.
    new PresentationStore(context, "decks", level).saveValue("[{\"identity\": \"d-1\", \"slideshow\": {\"title\": \"Warm-up\"}}]");
    new SendPresentationScheduleReminder().onReceive(context, new Intent()
        .putExtra("presentation_schedule", "{\"item_id\": \"d-1\", \"feature_id\": \"decks\", \"scheduled_date\": "
            + (System.currentTimeMillis() / 1000 + 1800) + "}")
        .putExtra("feature_id", "decks").putExtra("level", level));

    NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    List<Notification> posted = shadowOf(notifications).getAllNotifications();
    // Exactly two notifications are expected, one per receiver.
    assertEquals(2, posted.size());
    for (Notification notification : posted) {
      assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
    }
  }
}
