/*
 * Lists sub-organisations as cards, each with a JOIN or OPEN button. The constructor reads the
 * user's joined organisations once from a UserOrganisationRepository. Binding labels the button
 * OPEN for entries found there and JOIN for the rest. Pressing the button caches and saves an
 * organisation not yet in that list, closes the search through the SearchController, then opens
 * PreSplashActivity with the organisation's own level, so both labels lead to the same screen.
 */
package io.aida.plato.activities.container.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.model.App;
import io.aida.plato.model.AppList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.UserOrganisationRepository;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class SubOrganisationAdapter extends RecyclerView.Adapter<SubOrganisationAdapter.SubOrganisationViewHolder> {

    private final AppList organisations;

    private OrganisationLevel level;
    private final ThemeStyler styler;
    private final LayoutInflater inflater;
    private SearchController searchListener;
    private Context context;
    /**
     * Read in the constructor; the membership checks in bind and click both use this list.
     */
    private final AppList joinedOrganisations;
    private UserOrganisationRepository joinChecker;
    private String filter;
    private final StringResolver labels;

    public SubOrganisationAdapter(Context context, AppList organisations, OrganisationLevel level, String filter, SearchController searchListener) {
        this.organisations = organisations;
        this.level = level;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.filter = filter;
        this.searchListener = searchListener;
        styler = new ThemeStyler(context, level);
        labels = new StringResolver(context, level);
        // Scoped to the organisation id taken from the adapter's level.
        joinChecker = new UserOrganisationRepository(context, level.getOrganisationId(), level);
        joinedOrganisations = joinChecker.getAllItems();
    }

    @Override
    public SubOrganisationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SubOrganisationViewHolder holder, int position) {
        bindOrganisation(holder, position);
    }

    public SubOrganisationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.sub_organisation_card, parent, false);
        SubOrganisationViewHolder holder = new SubOrganisationViewHolder(view);
        return holder;

    }

    public void bindOrganisation(SubOrganisationViewHolder holder, int position) {
        App organisation = organisations.get(position);
        // The icon loads asynchronously through Picasso, while the text fields are set directly.
        Picasso.get().load(organisation.getInfo().getIconUrl()).into(holder.iconView);
        holder.titleView.setText(organisation.getName());
        holder.shortDescView.setText(organisation.getInfo().getShortDesc());
        holder.organisation = organisation;
        // Membership is decided by containsApp against the joined list.
        if(joinedOrganisations.containsApp(organisation)) {
            holder.joinButton.setText("OPEN");
        } else {
            holder.joinButton.setText("JOIN");
        }
    }

    @Override
    public int getItemCount() {
        return organisations.size();
    }

    public class SubOrganisationViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView shortDescView;
        public final ImageView iconView;
        public App organisation;
        public final View titleCard;
        public Button joinButton;
        private final View card;

        public SubOrganisationViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.title);
            this.shortDescView = (TextView) v.findViewById(R.id.short_desc);
            this.titleCard = v.findViewById(R.id.title_card);
            this.joinButton = (Button) v.findViewById(R.id.join);
            this.card = v.findViewById(R.id.card);
            this.iconView = (ImageView) v.findViewById(R.id.app_icon);

            this.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shadows the adapter's level, so the save and the opened screen use the
                    // tapped organisation's level.
                    OrganisationLevel level = organisation.getOrganisationLevel();

                    // Only an organisation missing from the joined list is cached with false and
                    // saved; an already joined one goes straight to opening.
                    if(!SubOrganisationAdapter.this.joinedOrganisations.containsApp(organisation)) {
                        joinChecker.cacheItem(organisation, false);
                        OrganisationService userService = new OrganisationService(context, level);
                        userService.save(organisation);
                    }

                    // The search is closed before the new activity starts; searchListener must be
                    // non-null here.
                    searchListener.closeSearch();

                    Intent intent = new Intent(context, PreSplashActivity.class);
                    new IntentBuilder(intent).putParcelable("level", level).apply();
                    context.startActivity(intent);
                }
            });
            applyCardStyle();
        }

        public void applyCardStyle() {
            // Title and description both go in the first list, leaving the second empty.
            styler.applyCardAndTexts(card, Arrays.asList(titleView, shortDescView), new ArrayList<TextView>());
            // The cast requires the button background to be a GradientDrawable; any other drawable
            // type throws ClassCastException here.
            GradientDrawable gd = (GradientDrawable)joinButton.getBackground();
            gd.setColor(styler.secondaryColor());
            joinButton.setTextColor(styler.textOnSecondaryColor());
            // Default label at creation; bindOrganisation overwrites it with OPEN or JOIN for each
            // entry.
            joinButton.setText("JOIN");
        }

    }
}
