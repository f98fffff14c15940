/*
 * Lists the report templates the current user can pick for one feature. onCreate reads the feature
 * id from the fragment arguments and takes the cached job configuration for that feature and
 * level. When content is bound, the configuration's reports are narrowed to the current user's
 * templates and handed to a TabSectionAdapter, which fills the RecyclerView found in setupViews.
 * Nothing here is fetched from the network; only the cached value is read.
 */
package io.aida.plato.activities.workforce.reports;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.workforce.reports.excel.TabSectionAdapter;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.ReportTemplateList;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.JobsConfigurationRepository;

public class ReportSelectionFragment extends StarterFragment {

    private String featureId;
    private TabSectionAdapter excelAdapter;
    private RecyclerView reportList;
    private JobsConfigurationRepository loader;
    private JobConfig reportData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        featureId = args.getString("feature_id");
        loader = new JobsConfigurationRepository(getActivity(), featureId, level);
        // buildReportList calls getReports on this value without checking it, so a configuration
        // must already be cached when content is bound.
        reportData = loader.getCached();
    }

    @Override
    protected void bindContent() {
        // The list is built before the progress indicator is hidden, so the spinner disappears
        // once the adapter is in place.
        buildReportList();
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_reports_selection;
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    public void setupViews() {
        reportList = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupData() {

    }


    private void buildReportList(){
        User user = tracker.getCurrentUser();
        // Only the templates returned for the signed-in user reach the adapter.
        ReportTemplateList templatesList = reportData.getReports().getTemplatesFor(user);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        excelAdapter = new TabSectionAdapter(getActivity(), level, featureId,
                templatesList, palette);

        reportList.setLayoutManager(layoutManager);
        reportList.setHasFixedSize(true);
        // The adapter is passed through newAdapter before it is attached to the list.
        reportList.setAdapter(newAdapter(excelAdapter));
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }
}
