/*
 * Feeds a sponsor list split into sections with sticky headers. Each row comes from
 * SponsorList.getSponsorAt. Each header is keyed by getIdAt, and that same id indexes the section
 * among the visible items. Every row holder has a cover layout and a no-cover layout, and each
 * bind shows exactly one of them. A logo falls back to the organisation's branding image when the
 * sponsor has none. Tapping a row opens SponsorModalActivity with the sponsor's JSON text.
 */
package io.aida.plato.activities.sponsors;

import android.content.Context;
import android.content.Intent;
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
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.App;
import io.aida.plato.model.Sponsor;
import io.aida.plato.model.SponsorList;
import io.aida.plato.model.SponsorSection;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SponsorListAdapter extends CollectionAdapter implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

    private final ThemeStyler cardStyler;
    private final OrganisationLevel level;
    private final LayoutInflater inflater;
    private final String sponsorId;
    private final App config;
    private Context context;

    public SponsorListAdapter(Context context, SponsorList sponsors, EndlessScrollListener endlessScrollListener, View progressBar, OrganisationLevel level, String sponsorId) {
        super(context, level, sponsors, endlessScrollListener, progressBar);
        this.level = level;
        this.sponsorId = sponsorId;
        inflater = LayoutInflater.from(context);
        this.context = context;
        cardStyler = new ThemeStyler(context, level);
        // Loaded once at construction; its branding image URL serves as the fallback logo for
        // every row.
        config = new OrganisationService(context, level).current();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createHeaderViewHolder(viewGroup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSponsorViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates SponsorViewHolder instances.
        bindSponsorItem((SponsorViewHolder) holder, i);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHeader((HeaderViewHolder) holder, i);
    }

    public SponsorViewHolder createSponsorViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.sponsor_item, viewGroup, false);
        return new SponsorViewHolder(view);
    }

    public void bindSponsorItem(SponsorViewHolder holder, int position) {
        // The position counts sponsors only, because header rows are drawn by the decoration
        // rather than by this adapter.
        Sponsor sponsor = ((SponsorList)getVisibleItems()).getSponsorAt(position);
        holder.sponsor = sponsor;
        // A fallback-logo request from an earlier bind may still be pending for this holder;
        // cancelling it stops a late image from landing on a reused row. Loads made directly into
        // an ImageView are replaced by Picasso on its own.
        if (holder.logoTarget != null) {
            Picasso.get().cancelRequest(holder.logoTarget);
        }
        // Only the first cover image is shown, and this flag decides which of the two card layouts
        // is visible.
        boolean hasCover = sponsor.getCover().getImages().size() > 0;
        if (hasCover) {
            holder.coverCard.setVisibility(View.VISIBLE);
            holder.noCoverCard.setVisibility(View.GONE);

            String coverImage = sponsor.getCover().getImages().get(0);
            Picasso.get().load(coverImage).placeholder(
                    R.drawable.image_loading_placeholder).into(holder.coverImage);

            if(StringUtils.isNotEmpty(sponsor.getLogoUrl())) {
                Picasso.get().load(sponsor.getLogoUrl()).placeholder(R.drawable.image_loading_placeholder).into(holder.logoImage);
            } else {
                // Picasso keeps only a weak reference to a Target, so the holder holds this one to
                // keep the load alive.
                holder.logoTarget = new PicassoImageTarget(context, holder.logoImage, false);
                Picasso.get().load(config.getBranding().getImageUrl()).into(holder.logoTarget);
            }
            holder.title.setText(holder.sponsor.getName());
        } else {
            holder.coverCard.setVisibility(View.GONE);
            holder.noCoverCard.setVisibility(View.VISIBLE);

            if(StringUtils.isNotEmpty(sponsor.getLogoUrl())) {
                Picasso.get().load(sponsor.getLogoUrl()).placeholder(R.drawable.image_loading_placeholder).into(holder.logoImageNoCover);
            } else {
                holder.logoTarget = new PicassoImageTarget(context, holder.logoImageNoCover, false);
                Picasso.get().load(config.getBranding().getImageUrl()).into(holder.logoTarget);
            }
            // The no-cover layout has its own title and logo views, and these are filled in place
            // of the cover ones.
            holder.titleNoCover.setText(holder.sponsor.getName());
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that return the same id share one header, and a new header is drawn where the id
        // changes. For example, ids 0,0,0,1 for positions 0 to 3 give headers above positions 0
        // and 3.
        return ((SponsorList)getVisibleItems()).getIdAt(position);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.text_header_item, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    public void bindHeader(HeaderViewHolder holder, int position) {
        // The header id also serves as an index into the visible items, and that entry must be a
        // SponsorSection. For example, id 1 reads the second entry's title.
        SponsorSection section = (SponsorSection)getVisibleItems().get(((SponsorList)getVisibleItems()).getIdAt(position));
        holder.title.setText(section.getTitle());
    }

    @Override
    public int getItemCount() {
        // Only sponsors are counted; sections appear only as decorated headers.
        return ((SponsorList)getVisibleItems()).getSponsorCount();
    }


    public class HeaderViewHolder extends BaseViewHolder {
        public final TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(com.facebook.R.id.title);
            // Styling runs once when the holder is created, not on each bind.
            registerTitle();
        }

        public void registerTitle() {
            cardStyler.applySecondaryWithTexts(itemView, new ArrayList<TextView>(), Arrays.asList(new TextView[]{title}));
        }
    }

    public class SponsorViewHolder extends BaseViewHolder {
        private final RelativeLayout coverCard;
        public final ImageView coverImage;
        private final RelativeLayout logoContainer;
        public final ImageView logoImage;
        private final RelativeLayout noCoverCard;
        public final TextView title;
        private final ImageView logoImageNoCover;
        public Sponsor sponsor;
        private PicassoImageTarget logoTarget;
        private final RelativeLayout titleCard;
        private final View separator;
        private final TextView titleNoCover;

        public SponsorViewHolder(View itemView) {
            super(itemView);
            coverCard = (RelativeLayout) itemView.findViewById(R.id.card_with_cover);
            logoContainer = (RelativeLayout) itemView.findViewById(R.id.logo_container);
            title = (TextView) itemView.findViewById(com.facebook.R.id.title);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            logoImage = (ImageView) itemView.findViewById(R.id.logo_image);
            noCoverCard = (RelativeLayout) itemView.findViewById(R.id.card_with_no_cover);
            titleNoCover = (TextView) itemView.findViewById(R.id.title_no_cover);
            logoImageNoCover = (ImageView) itemView.findViewById(R.id.logo_image_no_cover);
            titleCard = (RelativeLayout) itemView.findViewById(R.id.title_card);
            separator = itemView.findViewById(R.id.separator);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SponsorModalActivity.class);
                    // Reads the holder's sponsor when the tap happens, so a reused row opens the
                    // sponsor it was last bound to. The sponsor travels as its toString JSON,
                    // which SponsorModalActivity parses back.
                    new IntentBuilder(intent).putParcelable("level", level).putString("sponsor", SponsorViewHolder.this.sponsor.toString()).apply();
                    context.startActivity(intent);
                }
            });
            applyStyle();
        }

        public void applyStyle() {
            cardStyler.applyCardAndTexts(this.coverCard, new ArrayList<TextView>(), Arrays.asList(new TextView[]{title}));
            cardStyler.applyCardAndTexts(this.noCoverCard, new ArrayList<TextView>(), Arrays.asList(new TextView[]{titleNoCover}));
            cardStyler.applyCardColor(logoContainer);
            // Runs after applyCardAndTexts, so this colour replaces whatever that call gave the
            // title.
            title.setTextColor(cardStyler.fallbackColor1());
            separator.setBackgroundColor(cardStyler.textOnCardColor());
            // The separator keeps 30% opacity over the card colour.
            separator.setAlpha(0.3f);

            // The title strip gets a square-cornered, top-to-bottom gradient from fallback colour
            // 6 to fallback colour 7.
            int[] colors = {cardStyler.fallbackColor6(), cardStyler.fallbackColor7()};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gd.setCornerRadius(0f);
            titleCard.setBackground(gd);
        }
    }
}
