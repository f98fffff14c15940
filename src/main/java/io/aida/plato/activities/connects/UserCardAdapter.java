/*
 * Binds users to cards that show name, avatar and optional status, designation and company, and
 * routes card taps. sourceList holds the unfiltered list and items holds what is displayed. filter
 * rebuilds items from sourceList, so one filter never narrows the result of another. Each view
 * holder remembers the user it last bound. Its click handler either hands that user to a supplied
 * ResultCallback or, with none, lets LoginGuard choose between opening the own-profile feature and
 * a user modal.
 */
package io.aida.plato.activities.connects;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.model.Feature;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;

import java.util.Arrays;

public class UserCardAdapter extends RecyclerView.Adapter<UserCardAdapter.UserViewHolder> {

    private Context context;
    /**
     * Displayed rows: a copy of sourceList, a filtered subset of it, or, after setItems, the same
     * instance.
     */
    private UserList items;
    private final LayoutInflater inflater;
    /**
     * Unfiltered list that every filter call starts from.
     */
    private UserList sourceList;
    private final ThemeStyler styler;
    private OrganisationLevel level;
    private AvatarLoader avatarLoader;
    /**
     * When set, taps are reported here instead of navigating; may be null.
     */
    private ResultCallback<User> clickListener;

    public UserCardAdapter(Context context, UserList items, OrganisationLevel level, ResultCallback<User> clickListener) {
        this.context = context;
        this.sourceList = items;
        this.items = items.copy();
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.styler = new ThemeStyler(context, level);
        avatarLoader = new AvatarLoader();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        bindUser(holder, position);
    }

    public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.user_card, parent, false);
        UserViewHolder holder = new UserViewHolder(view);
        return holder;
    }

    public void bindUser(UserViewHolder holder, int position) {
        // Also stored on the holder because holders are recycled, and the click handler reads
        // holder.user rather than a position.
        User user = items.get(position);
        holder.user = user;
        holder.nameView.setText(user.getFullName());

        avatarLoader.load(holder.avatarView, user.getPhotoUrl(), user.getFirstName());

        // Each optional line is shown only when non-empty and is explicitly hidden otherwise,
        // since a recycled holder may still show a previous user's value.
        if(StringUtils.isNotEmpty(user.getStatus())) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(user.getStatus());
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(user.getDesignation())) {
            holder.designationView.setVisibility(View.VISIBLE);
            holder.designationView.setText(user.getDesignation());
        } else {
            holder.designationView.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(user.getCompany())) {
            holder.companyView.setVisibility(View.VISIBLE);
            holder.companyView.setText(user.getCompany());
        } else {
            holder.companyView.setVisibility(View.GONE);
        }

        // The last row drops its separator: with 3 items, position 2 equals getItemCount() - 1 and
        // hides it, while positions 0 and 1 show it.
        if(position == getItemCount() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Points both lists at the same instance and redraws; unlike the constructor, items is not a
     * copy here.
     */
    public void setItems(UserList items) {
        this.sourceList = items;
        this.items = items;
        notifyDataSetChanged();
    }

    public void filter(String filter) {
        // An empty filter restores the full list, and otherwise filterByText picks the matches;
        // either way the whole list is redrawn.
        if(StringUtils.isEmpty(filter)) {
            this.items = sourceList.copy();
        } else {
            this.items = sourceList.filterByText(filter);
        }
        notifyDataSetChanged();
    }

    public class UserViewHolder extends BaseViewHolder {
        private final View card;
        public final TextView nameView;
        public final TextView statusView;
        public final TextView designationView;
        public final TextView companyView;
        public final AvatarView avatarView;
        public User user;
        private final View separator;

        public UserViewHolder(View view) {
            super(view);
            this.card = view;
            this.nameView = (TextView) card.findViewById(R.id.name);
            this.separator = card.findViewById(R.id.seperator);
            this.statusView = (TextView) card.findViewById(R.id.status);
            this.designationView = (TextView) card.findViewById(R.id.designation);
            this.companyView = (TextView) card.findViewById(R.id.company);
            this.avatarView = (AvatarView) card.findViewById(R.id.image);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A supplied listener takes over the tap completely, and return skips the
                    // login check and navigation.
                    if (UserCardAdapter.this.clickListener != null) {
                        UserCardAdapter.this.clickListener.onResult(true, UserViewHolder.this.user);
                        return;
                    }
                    // runOrFallback receives both paths and runs one of them for this context and
                    // level.
                    LoginGuard.runOrFallback(context, level, () -> openProfile(), () -> openUserModal());
                }

                private void openProfile() {
                    UserApiClient userService = new UserApiClient(context, level);
                    User currentUser = userService.getCurrentUser();

                    // The user's own card opens the app's Profile feature in a modal; any other
                    // user's card gets the user modal.
                    if(currentUser.getId().equals(user.getId())) {
                        OrganisationService organisationService = new OrganisationService(context, level);
                        io.aida.plato.model.App app = organisationService.current();

                        Feature feature = app.getFeatureByType("Profile");

                        // If the current app has no Profile feature, tapping one's own card does
                        // nothing.
                        if (feature != null) {
                            Intent intent = new Intent(context, FeatureModalActivity.class);

                            new IntentBuilder(intent)
                                    .putParcelable("level", level)
                                    .putString("feature_id", feature.getId())
                                    .apply();

                            context.startActivity(intent);
                        }
                    } else {
                        launchUserModal();
                    }
                }

                void openUserModal() {
                    launchUserModal();
                }
            });

            applyCardStyle();
        }

        /**
         * The user is passed to UserModalActivity in its string form under "user", together with
         * the level.
         */
        private void launchUserModal() {
            Intent intent = new Intent(context, UserModalActivity.class);
            new IntentBuilder(intent)
                    .putParcelable("level", level)
                    .putString("user", user.toString())
                    .apply();
            context.startActivity(intent);
        }

        public void applyCardStyle() {
            // The name goes in a separate list from the three detail lines, and the separator gets
            // the theme gradient.
            styler.applyCardAndTexts(card, Arrays.asList(statusView, designationView, companyView), Arrays.asList(nameView));
            styler.applyGradient(separator);
        }
    }
}
