/*
 * Schedules and cancels one-shot alarms that broadcast to a given receiver, waking the device at a
 * wall-clock time. Each alarm is identified by its tag and id through the request code of its
 * pending intent. For that reason, cancel must be given the same tag, id and receiver that were
 * used to schedule it.
 */
package io.aida.plato.components.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

public class ReminderScheduler {

    private final Context context;

    public ReminderScheduler(Context context) {
        this.context = context;
    }

    public void scheduleReminder(Date date, String tag, String id, Class<? extends BroadcastReceiver> receiver, Bundle data) {
        Intent intent = new Intent(context, receiver);
        // Extras from data travel with the intent to the receiver when the alarm fires.
        intent.putExtras(data);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent(intent, tag, id));
    }

    public void cancelReminder(String tag, String id, Class<? extends BroadcastReceiver> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A fresh intent without extras still matches the scheduled one, because extras play no
        // part in matching pending intents.
        alarmManager.cancel(pendingIntent(new Intent(context, receiver), tag, id));
    }

    private PendingIntent pendingIntent(Intent intent, String tag, String id) {
        // The request code is the hash of tag and id joined, so "a" with "bc" gives the same code
        // as "ab" with "c". Update-current means that scheduling the same pair again replaces the
        // earlier extras and alarm rather than adding a second one.
        return PendingIntent.getBroadcast(context, (tag + id).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
