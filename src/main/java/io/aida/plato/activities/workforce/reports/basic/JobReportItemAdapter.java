/*
 * Renders a fetched report as one card per section group, each with a nested list of that group's
 * sections built by JobReportSectionAdapter. Footer groups show a summary title resolved from a
 * string key; other groups hide the title. Each card's nested list has a touch listener. Tapping
 * any row in a group with a non-empty job id opens a job modal: the worker screen when the job
 * configuration says the user is a worker, otherwise the customer screen. The level, feature id
 * and job id are passed as extras.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.workforce.CustomerJobModalActivity;
import io.aida.plato.activities.workforce.WorkerJobModalActivity;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobSectionGroup;
import io.aida.plato.model.JobSectionGroupList;
import io.aida.plato.model.ReportTemplate;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.recycler.ItemClickListener;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;

public class JobReportItemAdapter extends RecyclerView.Adapter {

    private final JobSectionGroupList sections;
    private final ReportTemplate report;
    private final OrganisationLevel settings;
    private final LayoutInflater inflater;
    private final Context context;
    private final ThemeStyler styler;
    private final String featureId;
    /**
     * Read on every tap to choose between the worker and customer job screens.
     */
    private final JobConfig reportData;

    public JobReportItemAdapter(Context context, JobSectionGroupList sections,
                                ReportTemplate report, OrganisationLevel settings, String featureId, JobConfig
                                        reportData) {
        this.sections = sections;
        this.report = report;
        this.settings = settings;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;
        this.reportData = reportData;
        this.styler = new ThemeStyler(context, this.settings);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.job_report_item_card, parent, false));
    }

    public void bindSection(ItemHolder holder, int position) {
        JobSectionGroup item = sections.get(position);
        // Title visibility is set in both branches because holders are recycled; a reused footer
        // holder would otherwise keep its summary title.
        if (item.getFooter()) {
            // The summary text is resolved through the organisation level's StringResolver from
            // the job_reports.labels.summary key.
            StringResolver formatter = new StringResolver(context, settings);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(formatter.getString("job_reports.labels.summary"));
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // The touch listener is created once in the constructor, so it reads the group currently
        // bound from this field rather than capturing one.
        holder.item = item;
        holder.layoutManager = new LinearLayoutManager(context);
        // A fresh nested adapter is built on each bind, giving the inner list this group's
        // sections, the report template and the level.
        holder.sectionAdapter = new JobReportSectionAdapter(context, item.getSections(), report, settings);
        holder.sectionList.setLayoutManager(holder.layoutManager);
        holder.sectionList.setAdapter(holder.sectionAdapter);
        holder.sectionList.setHasFixedSize(true);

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
        bindSection((ItemHolder) holder, position);
    }

    public class ItemHolder extends BaseViewHolder {

        private final View card;
        private final TextView title;
        public JobSectionGroup item;
        private RecyclerView sectionList;
        private RecyclerView.LayoutManager layoutManager;
        private JobReportSectionAdapter sectionAdapter;

        public ItemHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            sectionList = (RecyclerView) view.findViewById(R.id.report_sections);
            // The title is looked up by an id from a library resource class and starts hidden
            // until a footer is bound.
            title = (TextView) view.findViewById(com.facebook.R.id.title);
            title.setVisibility(View.GONE);

            applyCardStyle();

            // The tapped position is not used; every row in a group opens the same job, taken from
            // the group bound to this holder.
            sectionList.addOnItemTouchListener(new ItemClickListener(context, sectionList, new ItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // Groups with an empty job id ignore taps.
                    if (StringUtils.isNotEmpty(item.getJobId())) {
                        UserApiClient userApiClient = new UserApiClient(context, settings);
                        userApiClient.getCurrentUser();
                        Intent intent;
                        // Workers and customers open different job screens
                        if (reportData.isWorker()) {
                            intent = new Intent(context, WorkerJobModalActivity.class);
                        } else {
                            intent = new Intent(context, CustomerJobModalActivity.class);
                        }

                        // The extras go into the intent through IntentBuilder, and apply is called
                        // before the activity is started.
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.putParcelable("level", settings);
                        builder.putString("feature_id", featureId);
                        builder.putString("item_id", item.getJobId());
                        builder.apply();

                        context.startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        }

        public void applyCardStyle() {
            // The title is the only view styled as card text; it is passed in an anonymous list
            // subclass, with an empty second list.
            styler.applyCardAndTexts(card, new ArrayList<TextView>() {{
                add(title);
            }}, new ArrayList());
        }
    }
}
