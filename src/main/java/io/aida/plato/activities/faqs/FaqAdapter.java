/*
 * Shows the FAQ tabs of one section as cards in a RecyclerView, one card per entry that getFaqTabs
 * returns for the list's single section. The constructor does the shared work once: it keeps that
 * section, builds a theme styler for the organisation level and tints the "more" icon, and every
 * bound card reuses them. Each holder is inflated from faqs_card and, when bound, keeps the tab at
 * its position. Its click handler then opens FaqModalActivity with that tab serialised as text,
 * but only when the tab has sub-sections.
 */
package io.aida.plato.activities.faqs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.app.R;
import io.aida.plato.model.FaqSection;
import io.aida.plato.model.FaqSectionList;
import io.aida.plato.model.Section;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.Arrays;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    /**
     * The single section taken from the FaqSectionList; getItemCount treats a null value as zero
     * cards.
     */
    private final FaqSection faqList;
    private final LayoutInflater inflater;
    private final ThemeStyler cardStyler;
    /**
     * Tinted once with the card text colour and shared by every card that shows the more row.
     */
    private final Bitmap moreIcon;
    /**
     * Level and context are read by the holder's click listener to start the modal and to pass the
     * level to it.
     */
    private OrganisationLevel level;
    private Context context;

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCard(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        bindCard(holder, position);
    }

    public FaqAdapter(Context context, FaqSectionList data, OrganisationLevel level) {
        // Only the list's single section is kept; nothing else from FaqSectionList is stored.
        this.faqList = data.getSingleSection();
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.cardStyler = new ThemeStyler(context, level);
        this.moreIcon = ImageUtils.tintedBitmap(context, R.drawable.faqs_more, cardStyler.textOnCardColor());
    }

    public FaqViewHolder inflateCard(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.faqs_card, parent, false);
        FaqViewHolder holder = new FaqViewHolder(view);
        return holder;
    }

    public void bindCard(FaqViewHolder holder, int position) {
        // The position indexes straight into the tab list, so it must be below getItemCount.
        Section faqTab = faqList.getFaqTabs().get(position);

        String title = faqTab.getTitle();

        holder.title.setText(title);

        // The holder stores the tab so its click listener acts on whichever tab is bound now,
        // since holders are reused across positions.
        holder.faq = faqTab;


        String content = faqTab.getContent();
        // Visibility is set in both branches because a recycled holder may still carry the
        // previous tab's state; empty content removes the text view from the layout.
        if (StringUtils.isEmpty(content)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(content);
        }

        // The more row shows only for tabs with sub-sections, which matches the click handler
        // opening the modal only in that case.
        if (faqTab.hasSections()) {
            holder.moreButton.setImageBitmap(moreIcon);
            holder.moreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.moreLayout.setVisibility(View.GONE);
        }

        holder.styleCard();

    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (faqList != null) {
            count = faqList.getFaqTabs().size();
        }
        return count;
    }

    /**
     * The holder is an inner class so it can reach the adapter's context, level and styler.
     */
    public class FaqViewHolder extends BaseViewHolder {
        public final TextView title;
        private final View card;
        public final TextView content;
        private final ImageView moreButton;
        private final View moreLayout;
        public Section faq;

        public FaqViewHolder(View itemView) {
            super(itemView);

            // Holders are looked up once here, so binding only sets values and never searches the
            // view tree.
            title = (TextView) itemView.findViewById(com.facebook.R.id.title);
            card = itemView.findViewById(R.id.card);
            content = (TextView) itemView.findViewById(R.id.content);
            moreButton = (ImageView) itemView.findViewById(R.id.more_button);
            moreLayout = itemView.findViewById(R.id.more_layout);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // faq is assigned in bindCard before the card can be tapped; taps on tabs
                    // without sections do nothing.
                    if (faq.hasSections()) {
                        final Intent intent = new Intent(context, FaqModalActivity.class);
                        // The tab is passed as its toString text, and the receiving activity
                        // parses that text back into a Section with JsonParser.
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("faq_tab", faq.toString())
                                .apply();
                        context.startActivity(intent);
                    }

                }
            });

        }

        public void styleCard() {
            cardStyler.applyCardAndTexts(card, Arrays.asList(new TextView[]{content}), Arrays.asList(new TextView[]{title}));
        }

    }
}
