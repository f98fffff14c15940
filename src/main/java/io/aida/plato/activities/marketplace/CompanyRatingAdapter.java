/*
 * Lists the ratings a company has received. Each card shows the rater's name and avatar, an
 * overall rating badge, the written feedback or a placeholder, and one row per category rating.
 * The category rows are rebuilt on every bind into a container on the holder, and each row is
 * themed as it is created. Rows are not clickable. Positions map straight into the rating list.
 */
package io.aida.plato.activities.marketplace;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.CategoryRating;
import io.aida.plato.model.CompanyRating;
import io.aida.plato.model.CompanyRatingList;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CompanyRatingAdapter extends RecyclerView.Adapter {
    private final CompanyRatingList ratings;
    private final LayoutInflater inflater;
    private final ThemeStyler theme;
    private final AvatarLoader avatarLoader;

    /**
     * The context is used only to create the inflater and the theme; it isn't stored because no
     * row starts an activity.
     */
    public CompanyRatingAdapter(Context context, CompanyRatingList ratings, OrganisationLevel level) {
        this.ratings = ratings;
        this.inflater = LayoutInflater.from(context);
        this.theme = new ThemeStyler(context, level);
        this.avatarLoader = new AvatarLoader();
    }

    @Override
    public int getItemCount() {
        // The row count is the whole rating list; there is no filtering.
        return ratings.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds for each position.
        bindRating((CompanyRatingViewHolder) holder, position);
    }

    public CompanyRatingViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.company_rating, parent, false);
        return new CompanyRatingViewHolder(itemView);
    }

    public void bindRating(final CompanyRatingViewHolder holder, int position) {
        // Position maps directly into ratings, valid from 0 to size()-1.
        CompanyRating rating = ratings.get(position);
        holder.rating = rating;
        holder.name.setText(rating.getUser().getFullName());
        // The header badge shows getRatingText, while the category rows below show each category's
        // getRatingLabel.
        holder.ratingText.setText(rating.getRatingText());

        // Feedback that StringUtils reports as empty is replaced by a fixed placeholder, so the
        // field never looks blank.
        if (StringUtils.isNotEmpty(rating.getFeedback())) {
            holder.feedback.setText(rating.getFeedback());
        } else {
            holder.feedback.setText("-- No Review Written --");
        }
        // The avatar is loaded from the user's photo URL together with the user's first name.
        avatarLoader.load(holder.avatar, rating.getUser().getPhotoUrl(), rating.getUser().getFirstName());

        // Clearing first is needed because holders are recycled: without it, category rows from
        // the previous rating would stay above the new ones.
        holder.categoryRatingsContainer.removeAllViews();

        // One row per category rating: a rating with 3 category ratings adds exactly 3 rows, and
        // one with none leaves the container empty.
        for (CategoryRating categoryRating : rating.getCategoryRatings()) {
            View v = inflater.inflate(R.layout.category_show_rating_field, null, false);
            final TextView categoryName = v.findViewById(R.id.category_name);
            final TextView ratingText = v.findViewById(R.id.rating_text);
            // Each row's badge uses the same colour pair as the header badge, so the overall
            // rating and the category ratings match.
            ratingText.setBackgroundColor(theme.fallbackColor3());
            ratingText.setTextColor(theme.fallbackColor1());

            // The theme is applied to each new row here, because rows are created on every bind
            // rather than held by a holder.
            theme.applyCardAndTexts(v, Arrays.asList(
                    categoryName
            ), new ArrayList<>());
            categoryName.setText(categoryRating.getCategoryName());
            ratingText.setText(categoryRating.getRatingLabel());
            holder.categoryRatingsContainer.addView(v);
        }
    }

    public class CompanyRatingViewHolder extends BaseViewHolder {
        private final View card, separator, separator2;
        public final TextView name, feedback, ratingText;
        public CompanyRating rating;
        public final AvatarView avatar;
        private final LinearLayout categoryRatingsContainer;

        public CompanyRatingViewHolder(final View view) {
            super(view);
            card = view.findViewById(R.id.card);
            categoryRatingsContainer = view.findViewById(R.id.category_ratings_container);
            separator = view.findViewById(R.id.sep);
            separator2 = view.findViewById(R.id.sep2);
            name = view.findViewById(R.id.name);
            feedback = view.findViewById(R.id.feedback);
            ratingText = view.findViewById(R.id.rating_text);
            // The avatar view is looked up under an id from the com.facebook R class rather than
            // this app's R.
            avatar = view.findViewById(com.facebook.R.id.image);

           // The card, header texts, badge and separators are themed once, when the holder is
           // created.
           applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(card, Arrays.asList(
                    name, feedback
            ), new ArrayList<>());
            ratingText.setBackgroundColor(theme.fallbackColor3());
            ratingText.setTextColor(theme.fallbackColor1());
            // Both separators take the colour used for text on the background, so they stand out
            // against it.
            separator.setBackgroundColor(theme.textOnBgColor());
            separator2.setBackgroundColor(theme.textOnBgColor());
        }
    }
}
