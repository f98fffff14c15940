/*
 * Item repository for presentation schedules that also manages a local reminder for each saved
 * schedule. save stores the item through the base class, cancels any reminder already set for that
 * presentation key and sets a new one. The new reminder carries the level, feature id and schedule
 * JSON.
 */
package io.aida.plato.repository2;

import android.content.Context;
import android.os.Bundle;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.notifications.ReminderScheduler;
import io.aida.plato.model.ScheduledFeature;
import io.aida.plato.activities.presentations.SendPresentationScheduleReminder;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserPresentationScheduleRepository;

import java.util.Date;

public class PresentationScheduleService extends ItemRepository<ScheduledFeature>{

    public PresentationScheduleService(Context context, String endpoint, OrganisationLevel level) {
        super(context, endpoint, level, new UserPresentationScheduleRepository(context, level, AppPreferences.getAttendeeIdentity(context, level), endpoint));
    }

    @Override
    public String buildPath(final String presentationId) {
        return this.config.toJsonUrl(this.endpoint, String.format("/presentations/%s/schedule", presentationId));
    }


    @Override
    public void save(ScheduledFeature scheduledFeature){
        super.save(scheduledFeature);
        ReminderScheduler notifier = new ReminderScheduler(context);
        // The old reminder is cancelled first, under the same tag, key and receiver class, so that
        // saving a schedule again moves the reminder instead of adding a second one.
        notifier.cancelReminder("AIDA_MEETING_NOTIFICATION", scheduledFeature.getKey(), SendPresentationScheduleReminder.class);

        Bundle data = new Bundle();
        // The bundle gives the reminder the level, feature id and full schedule as a string, so it
        // can be handled without reading the store.
        data.putParcelable("level", config);
        data.putString("feature_id", endpoint);
        data.putString("presentation_schedule", scheduledFeature.toString());

        // 1 * 1000 * 60 * 30 is 1,800,000 ms, which is 30 minutes, so a presentation scheduled for
        // 10:00 gets a reminder at 09:30.
        Date reminderDate = new Date(scheduledFeature.getScheduledDate().getTime() - (1 * 1000 * 60 * 30));
        notifier.scheduleReminder(reminderDate, "AIDA_MEETING_NOTIFICATION", scheduledFeature.getKey(), SendPresentationScheduleReminder.class, data);

    }
}
