/*
 * Shows sessions as cards in a RecyclerView, each with a time range, location, category image,
 * track colour, up to three speaker avatars and an attending badge. The adapter keeps a working
 * copy of the sessions apart from the base adapter's items. updateFilters rebuilds that copy from
 * the items and stores track, location and text filters; getItemCount applies them to the copy and
 * returns its size, and bindSession reads the copy by position. Taps on a card, a speaker avatar
 * or the location row open the matching modal activity.
 */
package io.aida.plato.activities.agenda;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.components.feed.ComparableListAdapter;
import io.aida.plato.model.App;
import io.aida.plato.model.Category3;
import io.aida.plato.model.EventList;
import io.aida.plato.model.Location2;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.Rsvp2;
import io.aida.plato.model.Session2;
import io.aida.plato.model.TagList2;
import io.aida.plato.model.User;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.SessionRsvpRepository;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.organisation.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class SessionsAdapter extends ComparableListAdapter {

    /**
     * Working copy that filtering narrows by replacement; the base items stay whole so they can be
     * copied again.
     */
    private EventList<Session2> sessions;
    private AvatarLoader helper;
    /**
     * The current organisation, whose branding image is the card image when a session's category
     * has none.
     */
    private final App defaultImage;
    /**
     * Pin icon tinted once with the text-on-card colour and shared by every card.
     */
    private final Bitmap locationIcon;
    /**
     * Empty filter lists and empty search text mean no narrowing.
     */
    private TagList2 trackFilter = new TagList2();
    private LocationList locationFilter = new LocationList();
    private String searchText = "";
    /**
     * RSVP store for this feature and level, read at bind time to show or hide the attending
     * badge.
     */
    private final SessionRsvpRepository rsvpStore;

    /**
     * An inner class so its listeners and styling can use the adapter's styler, labels, context,
     * level, feature id and icon.
     */
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.time)
        public TextView time;
        @BindView(R.id.location)
        public TextView location;
        @BindView(R.id.location_image)
        public ImageView locationImage;
        @BindView(R.id.image)
        public ImageView image;
        @BindView(R.id.speaker1)
        public AvatarView speaker1;
        @BindView(R.id.speaker2)
        public AvatarView speaker2;
        @BindView(R.id.speaker3)
        public AvatarView speaker3;
        /**
         * Set on every bind; the click listeners read it at click time, so a recycled holder acts
         * on the session it currently shows.
         */
        public Session2 session;
        @BindView(R.id.rsvp_badge)
        public TextView rsvpBadge;
        @BindView(R.id.speakers_container)
        public View speakersContainer;
        @BindView(R.id.location_container)
        public View locationContainer;
        @BindView(R.id.top_separator)
        public View topSeparator;
        @BindView(R.id.agenda_details_container)
        public View agendaDetailsContainer;
        @BindView(R.id.container)
        public View container;
        private final View rootView;


        public ViewHolder(View itemView) {
            super(itemView);
            // Fields must be bound before the styling and listeners below touch them.
            ButterKnife.bind(this, itemView);
            this.rootView = itemView;

            //preload some styles
            agendaDetailsContainer.setBackgroundColor(styler.cardColor());

            speaker1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each avatar opens the speaker at its own index; bindSession shows a slot
                    // only when the session has that many speakers.
                    openUser(session.getSpeakers().get(0));
                }
            });
            speaker2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUser(session.getSpeakers().get(1));
                }
            });
            speaker3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUser(session.getSpeakers().get(2));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the session itself in the feature item modal, keyed by its identity
                    // and this adapter's feature id.
                    Intent sessionIntent = new Intent(context, FeatureItemModalActivity.class);
                    new IntentBuilder(sessionIntent).putParcelable("level", level).putString("item_id", session.getIdentity()).putString("feature_id", featureId).apply();
                    context.startActivity(sessionIntent);
                }
            });
            locationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Location2 sessionLocation = session.getLocation();
                    // The location screen opens only when the location has coordinates or a map;
                    // otherwise the tap does nothing.
                    if (sessionLocation != null && (sessionLocation.hasCoordinates() || sessionLocation.hasMap())) {
                        Intent intent = new Intent(context, LocationModalActivity.class);
                        new IntentBuilder(intent).putParcelable("level", level).putString("location", sessionLocation.toString()).apply();
                        context.startActivity(intent);
                    }
                }
            });
            styleItem();
        }

        private void openUser(User user) {
            Intent intent = new Intent(context, UserModalActivity.class);
            // The user is passed on in its string form.
            new IntentBuilder(intent).putParcelable("level",level).putString("user", user.toString()).apply();
            context.startActivity(intent);
        }

        /**
         * Sets the default look; bindSession may later recolour the root with the session's track
         * colour.
         */
        public void styleItem() {
            styler.applyPrimaryColor(rootView);
            styler.applyCardAndTexts(container,Arrays.asList(location,time), Arrays.asList(title));
            styler.applyPrimaryWithTexts(rsvpBadge,Arrays.asList(rsvpBadge), new ArrayList<TextView>());
            locationImage.setImageBitmap(locationIcon);
            topSeparator.setBackgroundColor(styler.textOnCardColor());
            // The badge text is set once here, while each bind decides whether it is visible.
            rsvpBadge.setText(labels.getString("session.labels.attending"));
        }

    }

    private final LayoutInflater inflater;

    private final ThemeStyler styler;
    private final StringResolver labels;
    private Context context;
    private OrganisationLevel level;
    private String featureId;

    public SessionsAdapter(Context context, EventList<Session2> sessions, final OrganisationLevel level, String featureId) {
        // The base adapter keeps the original list and this adapter works on its own copy, so
        // filtering never shrinks the list that updateFilters copies from.
        super(sessions);
        this.sessions = sessions.copy();
        this.level = level;
        this.featureId = featureId;
        inflater = LayoutInflater.from(context);
        this.context = context;
        styler = new ThemeStyler(context, level);
        this.rsvpStore  = new SessionRsvpRepository(context, featureId, level);
        labels = new StringResolver(context, level);
        // Tinted once here instead of on every bind.
        this.locationIcon = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, styler.textOnCardColor());
        helper = new AvatarLoader();
        this.defaultImage = new OrganisationService(context, level).current();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSessionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSession((ViewHolder) holder, position);
    }

    public ViewHolder createSessionHolder(ViewGroup parent, int viewType) {
        View session = inflater.inflate(R.layout.session_card, parent, false);
        return new ViewHolder(session);
    }

    public void bindSession(final ViewHolder viewHolder, int position) {
        final Session2 session = sessions.get(position);
        String title = session.getTitle();
        viewHolder.title.setText(title);
        // Example: a session from 9:00 to 10:30 in the morning shows "9:00 AM - 10:30 AM"; the end
        // of the range is taken from getUpdatedDate.
        SimpleDateFormat parser = new SimpleDateFormat("h:mm a");
        viewHolder.time.setText(parser.format(session.getStartDate()) + " - " + parser.format(session.getUpdatedDate()));
        // Screen readers get the same range joined with "to" instead of a dash.
        viewHolder.time.setContentDescription(parser.format(session.getStartDate()) + " to " + parser.format(session.getUpdatedDate()));
        if (session.getLocation() != null) {
            viewHolder.locationContainer.setVisibility(View.VISIBLE);
            viewHolder.location.setText(session.getLocation().getName());
        } else {
            // INVISIBLE keeps the row's space, so cards line up whether or not a location is set.
            viewHolder.locationContainer.setVisibility(View.INVISIBLE);
        }
        Category3 category = session.getCategory3();
        // A category with a non-empty image URL loads with a placeholder; otherwise the
        // organisation's branding image is loaded.
        if (category != null  && StringUtils.isNotEmpty(category.getImageUrl())) {
            Picasso.get().load(category.getImageUrl()).placeholder(R.drawable.image_loading_placeholder).into(viewHolder.image);
        } else {
            Picasso.get().load(defaultImage.getBranding().getImageUrl()).into(viewHolder.image);
        }
        // Only the first tag's colour counts; with no tags or a null colour the card falls back to
        // the primary colour, which also resets a recycled card.
        String trackColor = session.getTags().isEmpty() ? null : session.getTags().get(0).getColor();
        if (trackColor == null) {
            styler.applyPrimaryColor(viewHolder.rootView);
        } else {
           styler.applyColor(viewHolder.rootView, styler.parseColor(trackColor));
        }

        // All three slots are hidden first so a recycled card never keeps the previous session's
        // speakers.
        viewHolder.speaker1.setVisibility(View.INVISIBLE);
        viewHolder.speaker2.setVisibility(View.INVISIBLE);
        viewHolder.speaker3.setVisibility(View.INVISIBLE);

        AvatarView[] speakerViews = {viewHolder.speaker1, viewHolder.speaker2, viewHolder.speaker3};
        // The loop stops at three slots or at the speaker count, whichever is smaller: five
        // speakers fill all three slots, one fills only speaker1.
        for (int i = 0; i < speakerViews.length && i < session.getSpeakers().size(); i++) {
            User speaker = session.getSpeakers().get(i);
            speakerViews[i].setVisibility(View.VISIBLE);
            helper.load(speakerViews[i], speaker.getPhotoUrl(), speaker.getFirstName());
        }

        // With no speakers the whole container collapses.
        viewHolder.speakersContainer.setVisibility(session.getSpeakers().isEmpty() ? View.GONE : View.VISIBLE);

        // Stored last, after the views are filled, for the click listeners.
        viewHolder.session = session;

        // The badge is updated only for a logged-in user; otherwise this block leaves it
        // untouched.
        LoginGuard.runIfLoggedIn(context, level, new io.aida.plato.util.Action(){
            @Override
            public void execute() {
                Rsvp2 rsvp = (Rsvp2) rsvpStore.getItem(session.getIdentity());
                if (rsvp != null && rsvp.isAttending()) {
                    viewHolder.rsvpBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rsvpBadge.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Each call narrows the working copy and stores the result, first by tracks, then by
        // locations, then by text. Example: 10 sessions, 4 in the chosen track, 2 of those at the
        // chosen location, gives a count of 2.
        if (!trackFilter.isEmpty()) {
            sessions = sessions.filterByTags(trackFilter);
        }
        if (!locationFilter.isEmpty()) {
            sessions = sessions.filterByLocation(locationFilter);
        }
        if (StringUtils.isNotEmpty(searchText)) {
            sessions = sessions.filterByText(searchText);
        }
        return sessions.size();
    }

    public void updateFilters(TagList2 trackFilter, LocationList locationFilter, String query) {
        // Restarts from a copy of the full items so that loosening a filter brings sessions back;
        // the cast relies on the base items being an EventList of Session2.
        sessions = ((EventList<Session2>)  items).copy();
        this.trackFilter = trackFilter;
        this.locationFilter = locationFilter;
        this.searchText = query;
        // Triggers a rebind, and the recount in getItemCount applies the new filters.
        notifyDataSetChanged();
    }
}
