/*
 * Shows exhibitor records as list rows with a name, an optional hall and stall, and a logo, and
 * opens a detail screen when a row is tapped. Rows come from the base class's visible items, so
 * the base class decides which exhibitors appear at each position. Each view holder is themed once
 * in its constructor and gets its exhibitor again on every bind. The click handler reads that
 * exhibitor when the tap happens, so a recycled row opens the exhibitor it currently shows.
 */
package io.aida.plato.activities.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.App;
import io.aida.plato.model.Exhibitor;
import io.aida.plato.model.ExhibitorList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ExhibitorsAdapter extends CollectionAdapter<Exhibitor,ExhibitorsAdapter.ExhibitorViewHolder> {

    private final LayoutInflater inflater;
    private Context context5;
    /**
     * Current organisation app, fetched once at construction and used only for the fallback
     * branding image.
     */
    private App feature;
    private final ThemeStyler theme;
    private OrganisationLevel level;
    private String featureId;

    public ExhibitorsAdapter(Context context, ExhibitorList feature, EndlessScrollListener endlessScrollListener, View view, OrganisationLevel level, String featureId) {
        super(context,level, feature,endlessScrollListener,view);
        this.level = level;
        inflater = LayoutInflater.from(context);
        this.context5 = context;
        this.featureId = featureId;
        theme = new ThemeStyler(context,level);
        this.feature = new OrganisationService(context,level).current();
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup annotatedGroup, int i)   {
        return new ExhibitorViewHolder(inflater.inflate(R.layout.exhibitor_item, annotatedGroup, false));
    }

    @Override
    public void onBindViewHolder(ExhibitorViewHolder annotatedHolder, int i)  {
        // Position i indexes the base class's visible items, not the full exhibitor list passed to
        // the constructor.
        Exhibitor exhibitor = getVisibleItems().get(i);

        String sortName = exhibitor.getSortName();
        annotatedHolder.title.setText(sortName);
        // Storing the exhibitor on the holder is what the click listener reads, so it must be
        // updated on every bind.
        annotatedHolder.exhibitor = exhibitor;
        annotatedHolder.title.setText(exhibitor.getSortName());
        // Both branches set visibility because recycled holders keep the previous row's state. A
        // blank hall uses GONE so it takes no space; the stall below works the same way.
        if(StringUtils.isNotBlank(exhibitor.getHall())){
            annotatedHolder.hall.setVisibility(View.VISIBLE);
            annotatedHolder.hall.setText(exhibitor.getHall());
        } else {
            annotatedHolder.hall.setVisibility(View.GONE);
        }

        if(StringUtils.isNotBlank(exhibitor.getStall())){
            annotatedHolder.stall.setVisibility(View.VISIBLE);
            annotatedHolder.stall.setText(exhibitor.getStall());
        } else {
            annotatedHolder.stall.setVisibility(View.GONE);
        }


        if(StringUtils.isNotBlank(exhibitor.getCompanyLogoUrl())){
            // The placeholder drawable shows until the logo URL finishes loading.
            Picasso.get().load(exhibitor.getCompanyLogoUrl()).placeholder(io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R.drawable.image_loading_placeholder).into(annotatedHolder.logo);
        } else {
            // With no company logo, the organisation's branding image is loaded through a
            // PicassoImageTarget that wraps the logo view, rather than straight into the view.
            PicassoImageTarget picassoTarget = new PicassoImageTarget(context5,annotatedHolder.logo, true);
            Picasso.get().load(feature.getBranding().getImageUrl()).into(picassoTarget);

        }
    }

    /**
     * Views are looked up once per inflated row. The exhibitor field is filled by onBindViewHolder
     * before the row can be tapped.
     */
    public class ExhibitorViewHolder extends BaseViewHolder {

        public final TextView title;
        private final View card;
        public final TextView hall;
        public final TextView stall;
        public final ImageView logo;
        private final View separator;
        public Exhibitor exhibitor;

        public ExhibitorViewHolder(View itemView){
            super(itemView);
            title = (TextView) itemView.findViewById(com.facebook.R.id.title);
            card = itemView.findViewById(R.id.card);
            hall = (TextView) itemView.findViewById(R.id.hall);
            stall = (TextView) itemView.findViewById(R.id.stall);
            logo = (ImageView) itemView.findViewById(R.id.logo_image);
            separator = itemView.findViewById(R.id.separator);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exhibitor goes as its toString() text under "exhibitor", alongside
                    // "level" and "feature_id". The builder wraps the same intent object that is
                    // then started.
                    Intent intent = new Intent(context5, ExhibitorModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.putParcelable("level",level).putString("exhibitor",exhibitor.toString()).putString("feature_id",featureId).apply();
                    context5.startActivity(intent);
                }
            });

            applyTheme();
        }

        public void applyTheme(){
            // Title, hall and stall are styled as card texts, and the second list is empty.
            theme.applyCardAndTexts(card,Arrays.asList(new TextView[]{title,hall,stall}),new ArrayList<TextView>());
            // The separator takes the text-on-card colour at 30% alpha, so it shows as a faint
            // line matching the card theme.
            separator.setBackgroundColor(theme.textOnCardColor());
            separator.setAlpha(0.3f);
        }
    }


}
