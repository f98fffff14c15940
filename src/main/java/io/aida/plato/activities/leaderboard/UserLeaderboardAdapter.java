/*
 * Shows a ranked list of users with avatar, first name, position, standing badge and optional
 * monthly or all-time points. It highlights the logged-in user's row and opens a user detail
 * screen on tap. allUsers keeps the full list and users the displayed one; filter swaps the
 * displayed list and notifies the view. The constructor reads the points setting and, when a user
 * is logged in, fetches the current user, which onBindViewHolder compares by id to colour rows.
 * Each holder remembers its last user, so a recycled highlighted row can be reset to the normal
 * card theme.
 */
package io.aida.plato.activities.leaderboard;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.model.App;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Standing;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class UserLeaderboardAdapter extends RecyclerView.Adapter<UserLeaderboardAdapter.UserViewHolder> {

    private final boolean monthly;
    private final App app;
    private final LeaderboardSettings settings;
    private final boolean showPoints;
    /**
     * Set only when a user is logged in at construction; onBindViewHolder reads it only under a
     * login check.
     */
    private User currentUser;
    private Context context;
    private OrganisationLevel organisation;
    private final LayoutInflater inflater;
    private final ThemeStyler theme;
    private final UserList allUsers;
    private UserList users;
    private final AvatarLoader avatarLoader;

    public UserLeaderboardAdapter(Context context, UserList users, OrganisationLevel organisation, String featureId, boolean monthly) {
        this.context = context;
        this.allUsers = users;
        this.users = this.allUsers.copy();
        this.organisation = organisation;
        this.inflater = LayoutInflater.from(context);
        this.monthly = monthly;
        this.theme = new ThemeStyler(context, this.organisation);
        this.app = organisation.createStore(context).current();
        Feature feature = this.app.getFeatureById(featureId);
        this.settings = new LeaderboardSettings(feature.getConfig());

        this.showPoints = settings.showPoints();
        // The current user is looked up once, when the adapter is created.
        LoginGuard.runIfLoggedIn(context, organisation, new Action() {
            @Override
            public void execute() {
                UserApiClient userApiClient = new UserApiClient(UserLeaderboardAdapter.this.context, UserLeaderboardAdapter.this.organisation);
                currentUser = userApiClient.getCurrentUser();
            }
        });
        avatarLoader = new AvatarLoader();

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new UserViewHolder(inflater.inflate(R.layout.user_leaderboard_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final UserViewHolder viewHolder, int i) {
        final User user = users.get(i);
        if (LoginGuard.isLoggedIn(context, organisation)) {
            // Inverted colours mark the logged-in user's row: the card text colour becomes the
            // background and the card colour becomes the text colour.
            if (user.getId().equals(currentUser.getId())) {
                viewHolder.itemView.setBackgroundColor(theme.textOnCardColor());
                viewHolder.name.setTextColor(theme.cardColor());
                viewHolder.rank.setTextColor(theme.cardColor());
            } else if (viewHolder.user != null && viewHolder.user.getId().equals(currentUser.getId())) {
                theme.applyCardAndTexts(viewHolder.itemView, Arrays.asList(new TextView[] { viewHolder.name, viewHolder.rank }), new ArrayList<TextView>());
            }
        }
        viewHolder.user = user;

        Standing standing = user.getStanding();

        viewHolder.name.setText(user.getFirstName());
        // Rank is the displayed position plus one, so filtered lists renumber from 1.
        viewHolder.rank.setText(String.valueOf(i + 1));
        avatarLoader.load(viewHolder.avatar, user.getPhotoUrl(), user.getFirstName());
        // Without a standing, the badge container is hidden and the standing, points and separator
        // views are not updated for this row.
        if (standing == null) {
            viewHolder.container.setVisibility(View.GONE);
        } else {
            viewHolder.container.setVisibility(View.VISIBLE);
            // mutate() gives this row its own drawable state, so its standing colour does not
            // carry over to other rows sharing the same background.
            GradientDrawable bgShape = (GradientDrawable) viewHolder.container.getBackground().mutate();
            bgShape.setColor(theme.parseColor(standing.getColor()));

            Picasso.get().load(standing.getImageUrl()).into(viewHolder.standingImage);

            viewHolder.standingTitle.setText(standing.getTitle());
            viewHolder.standingTitle.setContentDescription("At Level " + standing.getTitle());
            if (showPoints) {
                viewHolder.points.setVisibility(View.VISIBLE);
                viewHolder.pointsShadow.setVisibility(View.VISIBLE);
                // The monthly flag from the fragment chooses which points text is shown and read
                // aloud.
                if (monthly) {
                    viewHolder.points.setText(user.getMonthlyPointsText());
                    viewHolder.points.setContentDescription("With " + user.getMonthlyPointsText() + " points");
                } else {
                    viewHolder.points.setText(user.getPointsText());
                    viewHolder.points.setContentDescription("With " + user.getPointsText() + " points");
                }
                viewHolder.separator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.separator.setVisibility(View.GONE);
                viewHolder.points.setVisibility(View.GONE);
                viewHolder.pointsShadow.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void filter(String query) {
        // An empty query restores a copy of the full list; any other query is matched with
        // filterByText.
        if (StringUtils.isEmpty(query)) {
            users = allUsers.copy();
        } else {
            users = allUsers.filterByText(query);
        }
        notifyDataSetChanged();
    }

    public class UserViewHolder extends BaseViewHolder {
        public final TextView name, rank;
        public final AvatarView avatar;
        private final TextView points;
        private final View itemView, pointsShadow, separator, cardSeparator, standingCard;
        public User user;
        private final RelativeLayout container;
        private final TextView standingTitle;
        private final ImageView standingImage;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            name = (TextView) this.itemView.findViewById(R.id.name);
            rank = (TextView) this.itemView.findViewById(R.id.rank);
            points = (TextView) this.itemView.findViewById(R.id.points);
            avatar = (AvatarView) this.itemView.findViewById(R.id.image);
            pointsShadow = this.itemView.findViewById(R.id.points_shadow_container);
            cardSeparator = this.itemView.findViewById(R.id.card_separator);
            separator = this.itemView.findViewById(R.id.separator);
            standingCard = this.itemView.findViewById(R.id.standing_image_card);
            container = (RelativeLayout) this.itemView.findViewById(R.id.container);
            standingImage = (ImageView) this.itemView.findViewById(R.id.standing_image);
            standingTitle = (TextView) this.itemView.findViewById(R.id.standing_title);
            // The click reads the holder's user field at tap time, so it opens whichever user was
            // last bound. That user is passed to the detail screen in string form, together with
            // the organisation level.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", organisation)
                            .putString("user", user.toString())
                            .apply();
                    context.startActivity(intent);
                }
            });
            applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(itemView, Arrays.asList(name, rank), new ArrayList<TextView>());
            separator.setBackgroundColor(theme.fallbackColor1());
            cardSeparator.setBackgroundColor(theme.textOnCardColor());
            points.setTextColor(theme.fallbackColor1());
            ((GradientDrawable) pointsShadow.getBackground()).setColor(theme.fallbackColor2());
            // The shadow and standing card backgrounds are tinted, then faded to 20% opacity,
            // while the points text stays fully opaque.
            pointsShadow.setAlpha(0.2f);
            ((GradientDrawable) standingCard.getBackground()).setColor(theme.fallbackColor1());
            standingCard.setAlpha(0.2f);
            standingTitle.setTextColor(theme.fallbackColor1());
            points.setAlpha(1.0f);

            Drawable drawable = context.getResources().getDrawable(R.drawable.circle_chip);
            container.setBackground(drawable);
        }
    }
}
