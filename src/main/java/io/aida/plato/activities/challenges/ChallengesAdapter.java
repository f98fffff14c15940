/*
 * Shows a list of challenges as cards, each with a title and an optional cover image. Tapping a
 * card opens ChallengeModalActivity for that challenge. Each ViewHolder finds its views and
 * applies the theme once, when it is created. Binding only changes the title, the cover and the
 * stored challenge, so a recycled card opens whichever challenge was last bound to it.
 */
package io.aida.plato.activities.challenges;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;

public class ChallengesAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final ChallengeList challenges;
    private OrganisationLevel level;
    private Context context;
    private String featureId;
    private final ThemeStyler theme;
    private final StringResolver labels;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChallengeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public ChallengesAdapter(Context context, ChallengeList challenges, OrganisationLevel level, String featureId) {
        this.challenges = challenges;
        this.level = level;

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;
        this.theme = new ThemeStyler(context, level);
        this.labels = new StringResolver(context, level);
    }

    public ViewHolder createChallengeHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.challenges_card, parent, false));
    }

    /**
     * Both branches set visibility because holders are reused. GONE makes the card collapse
     * instead of leaving an empty cover area.
     */
    public void bindViewHolder(ViewHolder holder, final int position) {
        final Challenge challenge = challenges.get(position);
        String categoryTitle = challenge.getTitle();
        holder.titleView.setText(categoryTitle);

        // Kept for the click handler, which serialises it into the intent.
        holder.challenge = challenge;

        if(!challenge.hasCover()) {
            holder.coverView.setVisibility(View.GONE);
        } else {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.coverView.setCover(challenge.getCover());
        }
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    public class ViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final CoverImageView coverView;
        public final View cardView;
        /**
         * Private because only applyTheme uses it.
         */
        private final View cardContent;
        public Challenge challenge;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
            this.cardView = itemView.findViewById(R.id.title_card);
            this.cardContent = itemView.findViewById(R.id.card);
            this.coverView = (CoverImageView) itemView.findViewById(R.id.cover);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch is wrapped in an Action handed to LoginGuard, so whether and when
                    // it runs is decided there.
                    LoginGuard.runOrPromptLogin(context, level, new Action() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent(context, ChallengeModalActivity.class);
                            // Sends the challenge as its JSON string together with the feature id
                            // and level, with the toolbar hidden.
                            new IntentBuilder(intent)
                                    .putParcelable("level", level)
                                    .putBoolean("hide_toolbar", true)
                                    .putString("feature_id", featureId)
                                    .putString("challenge", challenge.toString())
                                    .apply();
                            context.startActivity(intent);
                        }
                    });
                }
            });
            // Applied once per holder because none of these colours depend on the bound challenge.
            applyTheme();
        }

        public void applyTheme() {
            theme.applyCardColor(cardContent);
            titleView.setTextColor(theme.fallbackColor1());

            // Two-colour vertical gradient from fallbackColor6 at the bottom to fallbackColor7 at
            // the top, with square corners.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{theme.fallbackColor6(), theme.fallbackColor7()});
            gd.setCornerRadius(0f);
            cardView.setBackground(gd);
        }
    }
}
