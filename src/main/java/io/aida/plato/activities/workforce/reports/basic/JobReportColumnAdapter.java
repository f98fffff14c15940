/*
 * Binds the columns of one report section. Each column is a label, shown as its name and formatted
 * display value, or as the value alone when the name is empty. createHolder inflates the list row
 * for layout style 0 and the grid card for any other value. bindColumn lays each label's own
 * colours over the theme only when the style is 1. Theme styling comes from a ThemeStyler, and
 * values are formatted by a StringResolver. Both are built once from the organisation level.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.JobLabel;
import io.aida.plato.model.JobLabelList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class JobReportColumnAdapter extends RecyclerView.Adapter {

    private final JobLabelList items;
    private final OrganisationLevel settings;
    private final LayoutInflater inflater;
    private final Context context;
    private final ThemeStyler styler;
    private final StringResolver formatter;
    /**
     * 0 selects the list row layout and any other value the grid layout; only 1 also applies
     * per-label colours in bindColumn.
     */
    private final int layoutStyle;

    public JobReportColumnAdapter(Context context, JobLabelList items, int layoutStyle, OrganisationLevel settings) {
        this.items = items;
        this.layoutStyle = layoutStyle;
        this.settings = settings;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = new ThemeStyler(context, this.settings);
        this.formatter = new StringResolver(context, this.settings);
    }

    public ColumnHolder createHolder(ViewGroup parent, int viewType) {
        if (layoutStyle == 0) {
            return new ColumnHolder(inflater.inflate(R.layout.job_report_column_list, parent, false));
        } else {
            return new ColumnHolder(inflater.inflate(R.layout.job_report_column_grid, parent, false));
        }
    }

    public void bindColumn(ColumnHolder holder, int position) {
        JobLabel item = items.get(position);
        holder.item = item;

        // Both sizes are reset on every bind because holders are recycled and the no-name branch
        // enlarges nameView to 16sp; without the reset a reused holder would keep that size.
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        if (layoutStyle == 1) {
            // Re-applying the theme restores default card and text colours on a recycled holder
            // before any per-label colours are laid on top.
            holder.applyCardStyle();
            // The label's own colours are applied only in the grid layout.
            if(StringUtils.isNotEmpty(item.getBackgroundColor())){
                holder.card.setBackgroundColor(styler.parseColor(item.getBackgroundColor()));
            }
            // The label's text-background value is used as the text colour of both the name and
            // the value.
            if(StringUtils.isNotEmpty(item.getTextBackground())){
                holder.nameView.setTextColor(styler.parseColor(item.getTextBackground()));
                holder.valueView.setTextColor(styler.parseColor(item.getTextBackground()));
            }
        }


        // Example: a label named "Hours" shows "Hours" with its display value below, while a label
        // with an empty name hides valueView and shows only the display value in nameView at 16sp.
        if (StringUtils.isNotEmpty(item.getName())) {
            // Visibility is set in both branches so a recycled holder that was hidden for a
            // nameless label becomes visible again.
            holder.valueView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.getName());
            holder.valueView.setText(item.getDisplayValue(formatter));
        } else {
            holder.valueView.setVisibility(View.GONE);
            holder.nameView.setText(item.getDisplayValue(formatter));
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColumn((ColumnHolder) holder, position);
    }

    /**
     * Holds the card and its two text views; the theme is applied once at construction and again
     * on each style-1 bind.
     */
    public class ColumnHolder extends BaseViewHolder {

        private final View card;
        private TextView nameView;
        private TextView valueView;
        public JobLabel item;


        public ColumnHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            nameView = (TextView) view.findViewById(R.id.name);
            valueView = (TextView) view.findViewById(R.id.value);

            applyCardStyle();
        }

        public void applyCardStyle() {
            // Both text views are styled as card text, with an empty second list.
            styler.applyCardAndTexts(card, Arrays.asList(nameView, valueView), new
                    ArrayList());
        }
    }
}
