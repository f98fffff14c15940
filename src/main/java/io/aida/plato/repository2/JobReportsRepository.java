/*
 * Repository for job reports. BaseRepository handles the "job_reports" data through a
 * JobStateRecordStore. fetchReport also loads the content of one report template for a given day
 * and returns it as a JobSectionGroupList.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobSectionGroupList;
import io.aida.plato.model.JobStateList;
import io.aida.plato.model.ReportTemplate;
import io.aida.plato.model.User;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.JobStateRecordStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JobReportsRepository extends BaseRepository<JobStateList> {
    public JobReportsRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new JobStateRecordStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "job_reports";
    }

    @Override
    protected String getAppVersion() {
        // These report requests carry an empty app version.
        return "";
    }

    public void fetchReport(Date date, ReportTemplate selectedTemplate, ResultCallback<JobSectionGroupList> callback) {
        final User user = session.getCurrentUser();
        // The day is sent as zero-padded day, month, then four-digit year, separated by slashes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // buildItemUrl's result is followed by "&date=", so it must already contain a query
        // string. For example, report id "7" requests item "7/report".
        String url = buildItemUrl(selectedTemplate.getReportId() + "/report") + "&date=" + dateFormat.format(date);
        RequestFactory.of(context.getApplicationContext(), config, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String response) {
                // The body must be a JSON array; on error the callback gets null instead.
                callback.onResult(true, new JobSectionGroupList(JsonParser.parseArray(response)));
            }

            @Override
            protected void onError(int status, String response) {
                callback.onResult(false, null);
            }
        });
    }
}
