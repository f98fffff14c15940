/*
 * Shows a ranked list of teams with avatar, name, position and optional points, and filters it by
 * name. allParticipants holds the caller's full list and participants the list on screen. filter
 * replaces the shown list and notifies the view. Whether points appear is read once, in the
 * constructor, from the feature's leaderboard settings.
 */
package io.aida.plato.activities.leaderboard;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.App;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Participant;
import io.aida.plato.model.ParticipantList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class TeamLeaderboardAdapter extends RecyclerView.Adapter<TeamLeaderboardAdapter.TeamViewHolder> {

    private final App app;
    private final LeaderboardSettings settings;
    private final boolean showPoints;
    private Context context;
    private OrganisationLevel organisation;
    private final LayoutInflater inflater;
    private final ThemeStyler theme;
    /**
     * Every filter starts from this full list, so narrowing the query step by step does not
     * compound earlier matches.
     */
    private final ParticipantList allParticipants;
    private ParticipantList participants;
    private final AvatarLoader avatarLoader;

    public TeamLeaderboardAdapter(Context context, ParticipantList participants, OrganisationLevel organisation, String featureId) {
        this.context = context;
        this.allParticipants = participants;
        this.participants = this.allParticipants.copy();
        this.organisation = organisation;
        this.inflater = LayoutInflater.from(context);
        this.theme = new ThemeStyler(context, this.organisation);
        // Settings come from the current app's feature with this id; the feature must exist, since
        // its config is read directly.
        this.app = organisation.createStore(context).current();
        Feature feature = this.app.getFeatureById(featureId);
        this.settings = new LeaderboardSettings(feature.getConfig());
        this.showPoints = settings.showPoints();
        avatarLoader = new AvatarLoader();
    }

    @Override
    public TeamViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TeamViewHolder(inflater.inflate(R.layout.team_leaderboard_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TeamViewHolder viewHolder, int i) {
        Participant participant = participants.get(i);

        viewHolder.participant = participant;
        viewHolder.name.setText(viewHolder.participant.getName());
        // Rank is the position in the displayed list plus one, so ranks renumber after filtering:
        // the second match shows 2 whatever its place in the full list.
        viewHolder.rank.setText(String.valueOf(i+1));
        avatarLoader.load(viewHolder.avatar, viewHolder.participant.getImageUrl(), viewHolder.participant.getName());
        // The container background set in applyTheme is cast to a gradient shape and recoloured
        // with the theme's primary colour on every bind.
        GradientDrawable bgShape = (GradientDrawable) viewHolder.container.getBackground();
        bgShape.setColor(theme.primaryColor());
        // The points text and its container are shown or hidden together.
        if (showPoints) {
            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.points.setVisibility(View.VISIBLE);
            viewHolder.points.setText(String.valueOf(participant.getPoints()));
            viewHolder.points.setContentDescription("With " + viewHolder.participant.getPoints() + " points");
        } else {
            viewHolder.container.setVisibility(View.GONE);
            viewHolder.points.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }

    public void filter(String query) {
        // A query StringUtils treats as empty restores a copy of the full list; any other query
        // narrows it by name.
        if (StringUtils.isEmpty(query)) {
            participants = allParticipants.copy();
        } else {
            participants = allParticipants.filterByName(query);
        }
        notifyDataSetChanged();
    }

    public class TeamViewHolder extends BaseViewHolder {
        public Participant participant;
        public final TextView name, rank;
        public final AvatarView avatar;
        private final TextView points;
        private final RelativeLayout container;
        private final View itemView, separator;

        public TeamViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = (TextView) this.itemView.findViewById(R.id.name);
            rank = (TextView) this.itemView.findViewById(R.id.rank);
            points = (TextView) this.itemView.findViewById(R.id.points);
            avatar = (AvatarView) this.itemView.findViewById(R.id.image);
            separator = this.itemView.findViewById(R.id.card_separator);
            container = (RelativeLayout) this.itemView.findViewById(R.id.container);
            applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(itemView, Arrays.asList(name, rank), new ArrayList<TextView>());
            separator.setBackgroundColor(theme.textOnCardColor());
            points.setTextColor(theme.fallbackColor1());
            points.setAlpha(1.0f);

            // Each holder gets the circle chip drawable as its container background, which
            // onBindViewHolder then tints.
            Drawable drawable = context.getResources().getDrawable(R.drawable.circle_chip);
            container.setBackground(drawable);
        }
    }
}
