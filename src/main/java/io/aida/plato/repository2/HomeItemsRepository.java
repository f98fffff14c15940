/*
 * Gathers the signed-in user's items across every feature of the current organisation into one
 * sorted EventList, on a background job. Agenda sessions and calendar events are included when the
 * user's cached RSVP says attending and the item is still found in that feature's stored data.
 * Presentation entries come from the cached schedule, but only for features whose settings show a
 * schedule.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.presentations.PresentationSettings;
import io.aida.plato.model.EventList;
import io.aida.plato.model.Feature;
import io.aida.plato.model.FeatureItemList;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.NotificationList2;
import io.aida.plato.model.Rsvp;
import io.aida.plato.model.Rsvp2;
import io.aida.plato.model.ScheduledFeature;
import io.aida.plato.model.Session;
import io.aida.plato.model.Session2;
import io.aida.plato.model.SessionData;
import io.aida.plato.model.SessionList;
import io.aida.plato.store.EventCalendarStore;
import io.aida.plato.store.PresentationStore;
import io.aida.plato.store.SessionStore;

import java.util.Collections;

public class HomeItemsRepository {
    private final Context context;
    private final OrganisationLevel config;
    private final UserApiClient session;

    public HomeItemsRepository(Context context, OrganisationLevel config) {
        this.context = context;
        this.config = config;
        this.session = new UserApiClient(context, config);
    }

    /**
     * Runs buildItems in a background job and hands the list to the callback when it finishes; the
     * success flag is always true, and an empty list means there is no user or nothing matched.
     */
    public void loadItems(final ResultCallback<EventList> callback) {
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<EventList> executor = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        executor
                .doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<EventList>() {
                    @Override
                    public EventList doAsync() {
                        return buildItems();
                    }
                })
                .doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<EventList>() {
                    @Override
                    public void onResult(EventList list) {
                        callback.onResult(true, list);
                    }
                }).create().start();
    }

    private EventList buildItems() {
        EventList eventList = new EventList();
        // Without a signed-in user nothing is gathered and the empty list is returned.
        if (session.getCurrentUser() == null) return eventList;
        // Features are read from the organisation's current stored configuration.
        FeatureItemList items = config.createStore(context).current().getFeatures().getAll();
        for (Feature feature : items) {
            // process agenda
            if (feature.getFeatureType().equals("Agenda")) {
                SessionRsvpRepository rsvpRepository = new SessionRsvpRepository(context, feature.getId(), config);
                SessionData sessionData = (SessionData) new SessionStore(context, feature.getId(), config).find();
                // Only attending RSVPs count, and an RSVP whose session no longer appears in the
                // stored data is skipped.
                for (Rsvp2 rsvp : rsvpRepository.getCachedList()) {
                    if (rsvp.isAttending()) {
                        // This local session variable hides the session field inside the loop.
                        Session2 session = sessionData.findSession(rsvp.getItemId());
                        if (session != null) {
                            // Tags each item with the id of the feature it came from.
                            session.setNote(feature.getId());
                            eventList.add(session);
                        }
                    }
                }
            }
            // process calendar events
            if (feature.getFeatureType().equals("EventCalendar")) {
                CalendarRepository rsvpRepository = new CalendarRepository(context, feature.getId(), config);
                SessionList sessionList = (SessionList) new EventCalendarStore(context, feature.getId(), config).find();
                // Calendar RSVPs are matched by event id against the event calendar store, in the
                // same way as agenda sessions.
                for (Rsvp rsvp : rsvpRepository.getCachedList()) {
                    if (rsvp.isAttending()) {
                        Session session = sessionList.findByIdentity(rsvp.getEventId());
                        if (session != null) {
                            session.setNote(feature.getId());
                            eventList.add(session);
                        }
                    }
                }
            }
            // process presentations
            if (feature.getFeatureType().equals("Presentations")) {
                PresentationSettings settings = new PresentationSettings(feature.getConfig());
                // Presentation items are added only when the feature's settings show a schedule.
                if (settings.isScheduleShown()) {
                    PresentationScheduleService scheduleService = new PresentationScheduleService(context, feature.getId(), config);
                    NotificationList2 dataList = (NotificationList2) new PresentationStore(context, feature.getId(), config).find();
                    for (ScheduledFeature event : scheduleService.getCachedList()) {
                        // A scheduled entry is kept only if its presentation is found, and that
                        // notification is then attached to it.
                        Notification3 notification = dataList.findNotificationByIdentity(event.getKey());
                        if (notification != null) {
                            eventList.add(event);
                            event.setNotification(notification);
                        }
                    }
                }
            }
        }
        // Sorts by the elements' natural order, which puts sessions, events and scheduled
        // presentations into one sequence.
        Collections.sort(eventList);
        return eventList;
    }
}
