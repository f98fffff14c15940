/*
 * Binds a list of info items to section cards, each showing a title and a content text. Styling is
 * applied once per view holder when it is created, using the palette passed in from the fragment.
 * onBindViewHolder only sets the text and visibility for the item at each position.
 */
package io.aida.plato.activities.tabs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.model.InfoItem;
import io.aida.plato.model.InfoItemList;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Arrays;

public class TabSectionAdapter extends RecyclerView.Adapter<TabSectionAdapter.SectionViewHolder> {

    private final LayoutInflater inflater;

    private InfoItemList items;
    private ThemeStyler palette;

    public TabSectionAdapter(Context context, InfoItemList sections, ThemeStyler palette) {
        this.items = sections;
        this.palette = palette;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.tab_section_card, parent, false);
        return new SectionViewHolder(itemView, palette) ;
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        InfoItem item = items.get(position);

        String title = item.getTitle();
        // A blank title hides the view; setting VISIBLE in the other branch is needed because a
        // recycled holder may still be hidden from an earlier item.
        if (StringUtils.isBlank(title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        }
        String content = item.getContent();
        // Content follows the same rule as the title, so an item with neither shows an empty card.
        if (StringUtils.isBlank(content)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(content);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the InfoItemList passed to the constructor, which must not
        // be null.
        return items.size();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView content;

        public SectionViewHolder(View view, ThemeStyler palette) {
            super(view);
            this.title = (TextView)view.findViewById(R.id.title);
            this.content = (TextView)view.findViewById(R.id.content);

            // Styling at creation rather than at binding means each card is themed once, however
            // often it is rebound; content goes in the first text list and the title in the
            // second.
            palette.applyCardAndTexts(view, Arrays.asList(content), Arrays.asList(title));
        }
    }
}
