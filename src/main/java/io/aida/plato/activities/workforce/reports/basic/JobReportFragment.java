/*
 * Shows a job report for one chosen day, with a calendar overlay for picking the day and buttons
 * to step through days. onCreate reads the feature id, the report template (as JSON or as an id)
 * and the cached job configuration from the fragment arguments. bindContent calls loadReport,
 * which resolves the template if only its id was given and then calls renderReport. renderReport
 * syncs the calendar and label to selectedDate and, when the user is logged in, fetches the report
 * sections and fills the list. The calendar widget only changes pendingDate; selectedDate changes
 * only on Apply or on the step buttons.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobSectionGroupList;
import io.aida.plato.model.ReportTemplate;
import io.aida.plato.model.ReportTemplateList;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.JobReportsRepository;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JobReportFragment extends StarterFragment {

    private String featureId;
    private RecyclerView reportList;
    /**
     * The day whose report is shown; renderReport reads it for the fetch, the label and the
     * calendar highlight.
     */
    private Date selectedDate = new Date();
    /**
     * The day picked in the calendar but not yet applied; it is copied into selectedDate only when
     * Apply is pressed.
     */
    private Date pendingDate = new Date();
    private TextView monthText;
    private MaterialCalendarView calendarView;
    private View calendarContainer;
    private View maskView;
    private View monthContainer;
    private Button applyButton;
    private Button cancelButton;
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private SimpleDateFormat dateFormat;
    private JobReportsRepository fetcher;
    private ReportTemplate savedReport;
    private LinearLayoutManager layoutManager;
    private JobReportItemAdapter adapter;
    private String reportId;
    private JobConfig reportData;

    /**
     * getArguments() must be non-null here, because its values are read without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        featureId = args.getString("feature_id");
        // Label pattern is a two-digit day, abbreviated month name and year, separated by spaced
        // dashes; the formatter uses the default locale.
        dateFormat = new SimpleDateFormat("dd - MMM - y");
        String reportJson = args.getString("job_report");
        reportId = args.getString("job_report_id");
        JobsConfigurationRepository repository = new JobsConfigurationRepository(getActivity(), featureId, level);
        // The cached configuration is kept and later handed to each new JobReportItemAdapter.
        reportData = repository.getCached();

        // A non-empty JSON template is used directly; otherwise savedReport stays null and
        // loadReport looks it up by reportId.
        if (StringUtils.isNotEmpty(reportJson)) {
            savedReport = new ReportTemplate(JsonParser.parse(reportJson));
        }
    }

    @Override
    public void setupViews() {
        reportList = (RecyclerView) getView().findViewById(R.id.list);
        palette.applyGradient(getView());
        maskView = getView().findViewById(R.id.mask);
        monthContainer = getView().findViewById(R.id.month_container);
        monthText = (TextView) getView().findViewById(R.id.month_text);
        calendarView = (MaterialCalendarView) getView().findViewById(R.id.calendar);
        calendarContainer = getView().findViewById(R.id.calendar_container);
        cancelButton = (Button) getView().findViewById(R.id.calendar_cancel);
        applyButton = (Button) getView().findViewById(R.id.calendar_apply);
        prevMonthButton = (ImageView) getView().findViewById(R.id.prev_month);
        nextMonthButton = (ImageView) getView().findViewById(R.id.next_month);

        // The layout manager and adapter are set later, in renderReport, after each fetch
        // succeeds.
        RecyclerUtils.configure(reportList);
    }

    @Override
    public void setupData() {
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean
                    selected) {
                // Picking a day only records it; nothing is fetched until Apply.
                pendingDate = date.getDate();
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Paging the calendar also overwrites pendingDate with the date the widget reports
                // for the newly shown month, so Apply after paging alone uses that date.
                pendingDate = date.getDate();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is faded out after the date is copied, and renderReport then fetches
                // the report for the new date.
                selectedDate = pendingDate;
                com.easyandroidanimations.library.FadeOutAnimation animator = new com.easyandroidanimations.library.FadeOutAnimation(calendarContainer);

                animator.setDuration(150L).animate();
                renderReport();
                maskView.setVisibility(View.GONE);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without applying keeps selectedDate; pendingDate still holds the last
                // pick, so the next Apply uses it unless the calendar is changed again.
                com.easyandroidanimations.library.FadeOutAnimation animator = new com.easyandroidanimations.library.FadeOutAnimation(calendarContainer);
                animator.setDuration(150L).animate();
                maskView.setVisibility(View.GONE);
            }
        });

        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.easyandroidanimations.library.FadeInAnimation animator = new com.easyandroidanimations.library.FadeInAnimation(calendarContainer);
                animator.setDuration(150L).animate();
                maskView.setVisibility(View.VISIBLE);
            }
        });

        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back by one calendar day (Calendar.DATE), so the month rolls over when
                // needed, and then re-renders for the new date.
                Calendar calendar = CalendarDay.from(selectedDate).getCalendar();
                calendar.add(Calendar.DATE, -1);
                selectedDate = CalendarDay.from(calendar).getDate();
                renderReport();
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = CalendarDay.from(selectedDate).getCalendar();
                // Same as the previous button, but forward one day.
                calendar.add(Calendar.DATE, 1);
                selectedDate = CalendarDay.from(calendar).getDate();
                renderReport();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyCardColor(monthContainer);
        monthText.setTextColor(palette.secondaryColor());
        calendarContainer.setBackgroundColor(palette.fallbackColor1());
        applyButton.setBackgroundColor(palette.fallbackColor1());
        cancelButton.setBackgroundColor(palette.fallbackColor1());
        applyButton.setTextColor(palette.secondaryColor());
        cancelButton.setTextColor(palette.textOnCardColor());
        // The selected-day highlight is the calendar's arrow colour at 30% opacity.
        calendarView.setSelectionColor(ImageUtils.withAlpha(calendarView.getArrowColor(), 0.3f));
        prevMonthButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.previous_black, palette
                .textOnCardColor()));
        nextMonthButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.next_black, palette.textOnCardColor
                ()));
    }

    private void loadReport() {
        // Each load starts from today, discarding any previously chosen date.
        selectedDate = new Date();

        // Only an id is known, so the full job configuration is loaded and searched among the
        // templates available to the current user.
        if (savedReport == null && reportId != null) {
            tracker.getCurrentUser();
            JobsConfigurationRepository repository2 = new JobsConfigurationRepository(getActivity(), featureId,
                    level);
            repository2.loadAll(new ResultCallback<JobConfig>() {
                @Override
                public void onResult(boolean success, JobConfig item) {
                    // isAttached() guards against touching views after the fragment has been
                    // detached while loading.
                    if (success && isAttached()) {
                        User user = tracker.getCurrentUser();
                        ReportTemplateList reports = item.getReports()
                                .getTemplatesFor(user);
                        for (ReportTemplate report : reports) {
                            // renderReport runs for each template whose id matches; if none match,
                            // nothing is rendered.
                            if (reportId.equals(report.getReportId())) {
                                savedReport = report;
                                renderReport();
                            }
                        }
                    }
                }
            });
        } else {
            renderReport();
        }
    }

    private void renderReport() {
        // The calendar highlight, the visible month and the label are updated before the fetch, so
        // they change even if the fetch later fails.
        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);
        monthText.setText(dateFormat.format(selectedDate));

        // The fetch runs only when LoginGuard lets the action through; otherwise the list keeps
        // its previous contents.
        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {
                // A new repository is created for each render and stored in fetcher.
                fetcher = new JobReportsRepository(getActivity(), featureId, level);
                fetcher.fetchReport(selectedDate, savedReport, new ResultCallback<JobSectionGroupList>() {
                    @Override
                    public void onResult(boolean success, JobSectionGroupList item) {
                        if (isAttached()) {
                            if (success) {
                                // Each successful fetch builds a new layout manager and adapter
                                // instead of updating the existing ones.
                                layoutManager = new LinearLayoutManager(getActivity());
                                adapter = new JobReportItemAdapter(getActivity(), item, savedReport, level,
                                        featureId, reportData);
                                reportList.setLayoutManager(layoutManager);
                                reportList.setHasFixedSize(true);
                                reportList.setAdapter(newAdapter(adapter));
                            } else {
                                // On failure the previous list stays on screen and only a toast is
                                // shown.
                                Toasts.showToast(getActivity(), "Report fetch failed");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void bindContent() {
        loadReport();
        // hideProgress runs right after loadReport starts and does not wait for the asynchronous
        // fetches to finish.
        hideProgress();
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        onProgressHidden();
    }

    /**
     * The ids that setupViews looks up (list, mask, calendar and the rest) must exist in this
     * layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.job_report;
    }
}
