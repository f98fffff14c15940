/*
 * List adapter that shows one card per report template, with the template's title text, or no
 * title line when it is empty. Tapping a card opens JobReportModalActivity for that template,
 * passing the level, the feature id and the template's string form under job_report. No
 * job_report_id is sent, so the opened fragment reads it as null and renders straight from the
 * passed template.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.ReportTemplate;
import io.aida.plato.model.ReportTemplateList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class TabSectionAdapter extends RecyclerView.Adapter<TabSectionAdapter.TabSectionHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private OrganisationLevel feature;
    private String featureId;
    private ReportTemplateList reports;
    private ThemeStyler styler;

    public TabSectionAdapter(Context context, OrganisationLevel feature, String featureId, ReportTemplateList reports, ThemeStyler styler) {
        this.context = context;
        this.feature = feature;
        this.featureId = featureId;
        this.reports = reports;
        this.styler = styler;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public TabSectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates without attaching to the parent, so RecyclerView can add the card itself.
     */
    public TabSectionHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.tab_section_card, parent, false);
        return new TabSectionHolder(itemView, styler);
    }

    public void bindHolder(final TabSectionHolder holder, final int position) {

        // holder.report is replaced on every bind, so a recycled card's click always uses the
        // template it currently shows.
        holder.report = reports.get(position);

        String titleTemplate = holder.report.getTitleTemplate();
        // An empty or missing title hides the view; the other branch has to set VISIBLE again
        // because a recycled holder may have been hidden.
        if (StringUtils.isEmpty(titleTemplate)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(titleTemplate);
        }
    }

    @Override
    public void onBindViewHolder(TabSectionHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count is read from reports on each call, so it follows the list the adapter was
        // given.
        return reports.size();
    }

    public class TabSectionHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public ReportTemplate report;

        public TabSectionHolder(View itemView, ThemeStyler styler) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);

            // Card and title are styled once, when the holder is created, not on each bind.
            styler.applyCardAndTexts(itemView, Arrays.asList(titleView), new ArrayList<TextView>());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, JobReportModalActivity.class);

                    // The template's toString output is what JobReportExcelFragment later parses
                    // with JsonParser into a ReportTemplate.
                    new IntentBuilder(intent)
                            .putParcelable("level", feature)
                            .putString("feature_id", featureId)
                            .putString("job_report", report.toString())
                            .apply();

                    context.startActivity(intent);
                }
            });

        }
    }
}
