/*
 * Lays out the sections of one report group, each in a card holding a nested list of its columns
 * built by JobReportColumnAdapter. Section type 0 gets a vertical list. Any other type gets a grid
 * sized by the section's column count. The type is also passed on as the column adapter's layout
 * style. A separator under each card is shown for every section except the last, and card and
 * separator take their colours from the theme.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.JobSection;
import io.aida.plato.model.JobSectionList;
import io.aida.plato.model.ReportTemplate;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class JobReportSectionAdapter extends RecyclerView.Adapter {

    private final JobSectionList sections;
    private final ReportTemplate report;
    private final OrganisationLevel settings;
    private final LayoutInflater inflater;
    private final Context context;
    private final ThemeStyler styler;

    public JobReportSectionAdapter(Context context, JobSectionList sections, ReportTemplate report, OrganisationLevel
            settings) {
        this.sections = sections;
        this.report = report;
        this.settings = settings;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = new ThemeStyler(context, this.settings);
    }

    public SectionHolder createHolder(ViewGroup parent, int viewType) {
        return new SectionHolder(inflater.inflate(R.layout.job_report_section_card, parent, false));
    }

    public void bindSection(SectionHolder holder, int position) {
        JobSection item = sections.get(position);
        holder.section = item;

        // Example: type 0 gives a LinearLayoutManager with list rows, while type 1 with 3 columns
        // gives a 3-span grid of cards; GridLayoutManager rejects a span count below 1, so grid
        // sections need a positive column count.
        if (item.getSectionType() == 0) {
            holder.layoutManager = new LinearLayoutManager(context);
        } else {
            holder.layoutManager = new GridLayoutManager(context, item.getColumnCount());
        }

        // The same type value picks both the layout manager above and the row layout inside the
        // column adapter.
        holder.itemAdapter = new JobReportColumnAdapter(context, item.getColumns(), item.getSectionType(), settings);
        holder.sectionList.setLayoutManager(holder.layoutManager);
        holder.sectionList.setAdapter(holder.itemAdapter);
        holder.sectionList.setHasFixedSize(true);

        // No separator after the last section
        if (position != getItemCount() - 1) {
            // Visibility is set both ways because a recycled holder may previously have been bound
            // as the last section.
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            holder.separator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSection((SectionHolder) holder, position);
    }

    public class SectionHolder extends BaseViewHolder {

        private final View card;
        private final View separator;
        public JobSection section;
        private RecyclerView sectionList;
        private RecyclerView.LayoutManager layoutManager;
        private JobReportColumnAdapter itemAdapter;

        public SectionHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            separator = view.findViewById(R.id.sep);
            sectionList = (RecyclerView) view.findViewById(R.id.report_sections);
            // Styling is applied once per holder at construction, not on each bind.
            applyStyle();
        }

        public void applyStyle() {
            styler.applyCardColor(card);
            separator.setBackgroundColor(styler.textOnCardColor());
        }
    }
}
