/*
 * Shows one calendar event, with time, location, description, cover image, an RSVP button or
 * badge, and cards for notes, questions and attendees. onCreate builds the event list repository,
 * the RSVP store and the settings. When itemName is not empty, it also parses it as the event's
 * JSON, so bindContent can fill the views at once. onProgressHidden calls reload, which loads all
 * events, finds this one by identity, replaces event and fills the views again. saveRsvp writes to
 * the RSVP store, redraws the RSVP state from that store, and posts a PostEvent on the default
 * EventBus.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Rsvp;
import io.aida.plato.model.Session;
import io.aida.plato.model.SessionList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository.EventCalendarRepository;
import io.aida.plato.repository2.CalendarRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

// One event of an event calendar: its details, RSVP, and its notes, questions and attendees
public class EventCalendarFragment2 extends ItemFragment {

    /**
     * Supplies the full event list that reload searches by identity.
     */
    private EventCalendarRepository eventsLoader;
    /**
     * RSVPs are saved here and read back with getItem keyed by the event's identity.
     */
    private CalendarRepository rsvpStore;
    private EventCalendarSettings settings;
    /**
     * Null until itemName is parsed or reload finds the event. The click handlers read it when
     * clicked, so they use the latest loaded event.
     */
    private Session event;

    private View container;
    private View card;
    private TextView titleText;
    private TextView timeText;
    private TextView locationText;
    private View locationContainer;
    private TextView descriptionText;
    private View descriptionCard;
    private ImageView imageView;
    private Button rsvpButton;
    private TextView rsvpBadge;
    private View notesCard;
    private TextView notesText;
    private View qandaCard;
    private TextView qandaText;
    private View attendeesCard;
    private TextView attendeesText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventsLoader = new EventCalendarRepository(getActivity(), featureId2, level);
        rsvpStore = new CalendarRepository(getActivity(), featureId2, level);
        settings = new EventCalendarSettings(level.createStore(getActivity()).current().getFeatureById(featureId2).getConfig());
        // If itemName is empty, event stays null, and reload shows the loading overlay until it
        // finds the event.
        if (StringUtils.isNotEmpty(itemName)) {
            event = new Session(JsonParser.parse(itemName));
        }
    }

    @Override
    public void setupViews() {
        container = getView().findViewById(R.id.container);
        card = getView().findViewById(R.id.card);
        titleText = (TextView) getView().findViewById(R.id.title);
        timeText = (TextView) getView().findViewById(R.id.time);
        locationText = (TextView) getView().findViewById(R.id.location);
        locationContainer = getView().findViewById(R.id.location_container);
        descriptionText = (TextView) getView().findViewById(R.id.description);
        descriptionCard = getView().findViewById(R.id.description_card);
        imageView = (ImageView) getView().findViewById(R.id.image);
        rsvpButton = (Button) getView().findViewById(R.id.rsvp);
        rsvpBadge = (TextView) getView().findViewById(R.id.rsvp_badge);
        notesCard = getView().findViewById(R.id.notes_card);
        notesText = (TextView) getView().findViewById(R.id.notes);
        qandaCard = getView().findViewById(R.id.qanda_card);
        qandaText = (TextView) getView().findViewById(R.id.qanda);
        attendeesCard = getView().findViewById(R.id.speakers_card);
        attendeesText = (TextView) getView().findViewById(R.id.speakers);
        // The shared session layout also holds speakers, presentation and rating sections, which
        // this screen hides.
        getView().findViewById(R.id.speakers_list).setVisibility(View.GONE);
        getView().findViewById(R.id.presentation_card).setVisibility(View.GONE);
        getView().findViewById(R.id.rating_container).setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        // The button goes through runOrPromptLogin, while the badge below goes through
        // runIfLoggedIn.
        rsvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        saveRsvp("yes");
                        // The snackbar shows as soon as saveRsvp returns; this code gets no result
                        // back from the store.
                        Snackbar.make(getView(), strings.getString("session.message.rsvp_update"), Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        });
        rsvpBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        saveRsvp("no");
                        Snackbar.make(getView(), strings.getString("session.message.rsvp_update"), Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        });
        // All three cards use openWith and differ only in target activity and title key.
        notesCard.setOnClickListener(openWith(EventNotesModalActivity.class, "session.labels.notes"));
        qandaCard.setOnClickListener(openWith(EventQuestionsModalActivity.class, "session.labels.q_and_a"));
        attendeesCard.setOnClickListener(openWith(EventRsvpsModalActivity.class, "session.labels.attending"));
    }

    private View.OnClickListener openWith(final Class<?> activity, final String titleKey) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activity);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("title", strings.getString(titleKey))
                        .putString("event", event.toString())
                        .putString("feature_id", featureId2)
                        .apply();
                startActivity(intent);
            }
        };
    }

    private void saveRsvp(String status) {
        // The RSVP is built as JSON with just a status and the event's identity.
        Rsvp rsvp = new Rsvp(new JsonBuilder().put("status", status).put("event_id", event.getIdentity()).build());
        rsvpStore.save(rsvp);
        // Redraws from the store right away, so the badge and button reflect the saved status.
        showRsvpState();
        EventBus.getDefault().post(new PostEvent(event.toString(), "Event"));
    }

    private void showRsvpState() {
        // A logged-out user is treated as having no RSVP, so the badge is hidden and the button
        // shows if settings allow.
        Rsvp rsvp = LoginGuard.isLoggedIn(getActivity(), level) ? rsvpStore.getItem(event.getIdentity()) : null;
        boolean attending = rsvp != null && rsvp.isAttending();
        rsvpBadge.setVisibility(attending ? View.VISIBLE : View.GONE);
        // The button needs both allowRsvp and not attending. The badge shows whenever attending,
        // even if RSVP is turned off in settings.
        rsvpButton.setVisibility(settings.allowRsvp() && !attending ? View.VISIBLE : View.GONE);
        rsvpBadge.setText(strings.getString("event_calendar.labels.rsvp_confirmed"));
        // A maximum of -1 skips the seat count. For example, a maximum of 50 with 12 taken gives
        // the RSVP label followed by "(38 " plus the seats label and ")".
        if (!attending && event.getMaxRsvps() != -1) {
            rsvpButton.setText(strings.getString("session.labels.rsvp") + " (" + (event.getMaxRsvps() - event.getTotalRsvps()) + " " + strings.getString("event_calendar.labels.seats") + ")");
        } else {
            rsvpButton.setText(strings.getString("session.labels.rsvp"));
        }
    }

    private void populateViews() {
        titleText.setText(event.getTitle());
        String time = DateUtils.formatDayMonthTime(event.getStartDate());
        if (settings.showTime()) {
            // With showTime on, the 12-hour time of getUpdatedDate is appended after " - ".
            time = time + " - " + DateUtils.formatTime12(event.getUpdatedDate());
        }
        timeText.setText(time);
        // The location row shows only when the location exists and has a name.
        if (event.getLocation() != null && event.getLocation().hasName()) {
            locationContainer.setVisibility(View.VISIBLE);
            locationText.setText(event.getLocation().getName());
        } else {
            locationContainer.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(event.getDescription2())) {
            descriptionCard.setVisibility(View.VISIBLE);
            descriptionText.setText(event.getDescription2());
        } else {
            descriptionCard.setVisibility(View.GONE);
        }
        if (event.getCover() != null && !event.getCover().isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            // Only the first cover image is loaded, with Picasso.
            Picasso.get().load(event.getCover().getImages().get(0)).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Each card's visibility follows its own setting. The labels below are set either way.
        notesCard.setVisibility(settings.allowNotes() ? View.VISIBLE : View.GONE);
        qandaCard.setVisibility(settings.allowQuestions() ? View.VISIBLE : View.GONE);
        attendeesCard.setVisibility(settings.showRsvps() ? View.VISIBLE : View.GONE);
        notesText.setText(strings.getString("session.labels.notes"));
        qandaText.setText(strings.getString("session.labels.q_and_a"));
        attendeesText.setText(strings.getString("session.labels.attending"));
        showRsvpState();
    }

    @Override
    protected void bindContent() {
        // Without an event from the arguments, the views stay as inflated until reload finds one.
        if (event != null) {
            populateViews();
        }
        hideProgress();
    }

    @Override
    protected void onProgressHidden() {
        reload(false);
    }

    @Override
    protected void reload(boolean forceReload) {
        // With an event already on screen, the reload runs without an overlay, and the content
        // stays visible.
        if (event == null) {
            container.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);
            progressWheel2.spin();
        }
        eventsLoader.loadAll(new ResultCallback<SessionList>() {
            @Override
            public void onResult(boolean success, SessionList result) {
                if (!isAttached()) {
                    return;
                }
                // The overlay is hidden whatever the outcome.
                loadingOverlay.setVisibility(View.GONE);
                // Looks up the current event's identity when one is known, otherwise itemId2. If
                // nothing is found and an event is already shown, the old content stays without
                // any message. With no event at all, a toast and the retry overlay appear.
                Session loaded = success ? result.findByIdentity(event != null ? event.getIdentity() : itemId2) : null;
                if (loaded != null) {
                    event = loaded;
                    populateViews();
                    container.setVisibility(View.VISIBLE);
                } else if (event == null) {
                    Toasts.showToast(getActivity(), strings.getString("session.message.error"));
                    retryOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Themes every card and its texts, and styles the RSVP button as a secondary button.
        palette.applyGradient(container);
        palette.applyCardAndTexts(card, Arrays.asList(titleText, timeText, locationText), new ArrayList<TextView>());
        palette.applyCardAndTexts(descriptionCard, Arrays.asList(descriptionText), new ArrayList<TextView>());
        palette.applyCardAndTexts(notesCard, Arrays.asList(notesText), new ArrayList<TextView>());
        palette.applyCardAndTexts(qandaCard, Arrays.asList(qandaText), new ArrayList<TextView>());
        palette.applyCardAndTexts(attendeesCard, Arrays.asList(attendeesText), new ArrayList<TextView>());
        palette.applySecondaryButtons(Arrays.asList(rsvpButton));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.session;
    }
}
