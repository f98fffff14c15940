/*
 * Binds a company list. Each row shows a name, a rating badge, a logo and a wrap-around row of
 * category pills. Rows come from the base CollectionAdapter's visible items, so positions count
 * within that list. Logos load through Picasso into a per-holder target, and the earlier request
 * is cancelled on rebind. The editable flag, fixed at construction, decides whether a tap opens
 * the company editor or the read-only company screen.
 */
package io.aida.plato.activities.marketplace;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.App;
import io.aida.plato.model.Business;
import io.aida.plato.model.BusinessList;
import io.aida.plato.model.Category;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CompanyAdapter extends CollectionAdapter {
    private OrganisationLevel level;
    private final LayoutInflater inflater;
    private Context context;
    private final ThemeStyler theme;
    /**
     * The organisation record is read once; its branding image is used as the logo for companies
     * without a logo URL.
     */
    private final App defaults;
    /**
     * Chooses, at tap time, between the edit activity and the read-only activity for every row.
     */
    private boolean editable;

    public CompanyAdapter(Context context, BusinessList companies, OrganisationLevel level, boolean editable, EndlessScrollListener listener, View root) {
        super(context, level, companies, listener, root);
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.editable = editable;
        this.theme = new ThemeStyler(context, level);

        OrganisationService organisationService = new OrganisationService(context, level);
        defaults = organisationService.current();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds for each position.
        bindCompany((CompanyViewHolder) holder, position);
    }

    public CompanyViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.company_item, parent, false);
        return new CompanyViewHolder(itemView);
    }

    public void bindCompany(final CompanyViewHolder holder, int position) {
        // Position indexes the base class's visible items, not the list passed in, so it counts
        // only the items currently exposed.
        Business company = (Business) (getVisibleItems().get(position));

        String companyName = company.getName();
        holder.name.setText(companyName);
        // Kept on the holder because the click listener reads the company bound last.
        holder.company = company;

        holder.name.setText(company.getName());
        // The badge shows the company's rating label as given by the model.
        holder.ratingText.setText(company.getRatingLabel());

        // A recycled holder may still have an image request for its previous company; cancelling
        // stops that logo from appearing in the reused row.
        if (holder.logoTarget != null) {
            Picasso.get().cancelRequest(holder.logoTarget);
        }
        holder.logoTarget = new PicassoImageTarget(context, holder.logo, false);
        // An empty logo URL falls back to the organisation branding image.
        if (StringUtils.isNotEmpty(company.getLogoUrl())) {
            Picasso.get().load(company.getLogoUrl()).into(holder.logoTarget);
        } else {
            Picasso.get().load(defaults.getBranding().getImageUrl()).into(holder.logoTarget);
        }

        // No categories hides the pill row with GONE, so it takes no space. Otherwise the row is
        // made visible again, which a recycled holder hidden for an earlier company needs.
        if (company.getCategories().size() == 0) {
            holder.categoriesList.setVisibility(View.GONE);
        } else {
            holder.categoriesList.setVisibility(View.VISIBLE);
            // Clearing first stops pills from earlier bindings piling up: a company with 2
            // categories bound into a holder that showed 3 ends with exactly 2 pills.
            holder.categoriesList.removeAllViews();
            for (Category category : company.getCategories()) {
                // A new pill view is inflated for each category on every bind and added to the
                // flexbox row below.
                View v = inflater.inflate(R.layout.category_pills_item_small, null, false);
                TextView name = v.findViewById(R.id.name);
                View card = v.findViewById(R.id.card);

                // The pill's card background must be a GradientDrawable for this cast. Colouring
                // is done here, per pill, because pills are recreated on each bind rather than
                // held by a holder.
                GradientDrawable drawable = (GradientDrawable) card.getBackground();
                drawable.setColor(theme.secondaryColor());
                name.setTextColor(theme.textOnSecondaryColor());

                name.setText(category.getName());

                holder.categoriesList.addView(v);
            }
        }
    }

    public class CompanyViewHolder extends BaseViewHolder {
        public final TextView name;
        private final View card;
        public Business company;
        public final ImageView logo;
        private PicassoImageTarget logoTarget;
        public final TextView ratingText;
        private final FlexboxLayout categoriesList;

        public CompanyViewHolder(final View view) {
            super(view);
            name = view.findViewById(R.id.name);
            ratingText = view.findViewById(R.id.rating_text);
            card = view.findViewById(R.id.card);
            logo = view.findViewById(R.id.logo_image);
            categoriesList = view.findViewById(R.id.categories_list);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editable opens EditCompanyModalActivity, otherwise CompanyModalActivity.
                    // Both get the level under "level" and the company's toString form under
                    // "company".
                    if (editable) {
                        Intent intent = new Intent(context, EditCompanyModalActivity.class);
                        new IntentBuilder(intent).putParcelable("level", level).putString("company", company.toString()).apply();
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CompanyModalActivity.class);
                        new IntentBuilder(intent).putParcelable("level", level).putString("company", company.toString()).apply();
                        context.startActivity(intent);
                    }
                }
            });

           applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(card, Arrays.asList(
                    name
            ), new ArrayList<>());

            // The rating badge uses the third fallback colour as background and the first as text,
            // the same pair CompanyRatingAdapter uses for its badges.
            ratingText.setBackgroundColor(theme.fallbackColor3());
            ratingText.setTextColor(theme.fallbackColor1());
        }
    }
}
