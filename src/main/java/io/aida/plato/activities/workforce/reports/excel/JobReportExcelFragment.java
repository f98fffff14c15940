/*
 * Shows a job report as a spreadsheet-style TableView for one chosen day. The arguments supply a
 * feature id and either a report template as JSON or a report id; bindContent calls loadReport,
 * which looks up the template by id when needed and then calls renderTable. renderTable is the one
 * path for every redraw: it syncs the calendar and date label to selectedDate, fetches section
 * groups for that date and template, and flattens them into a corner label, column headers, row
 * headers and a cell grid, with a footer row sized to the body. The calendar panel stages a date
 * in pendingDate until Apply commits it, while the arrow buttons move selectedDate by one day and
 * redraw at once.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.TableView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobLabel;
import io.aida.plato.model.JobSection;
import io.aida.plato.model.JobSectionGroup;
import io.aida.plato.model.JobSectionGroupList;
import io.aida.plato.model.ReportTemplate;
import io.aida.plato.model.ReportTemplateList;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.JobReportsRepository;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * setupData and refresh use the views assigned in setupViews, so they must run after it.
 */
public class JobReportExcelFragment extends StarterFragment {

    private TextView monthText;
    private SimpleDateFormat monthFormat;
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private MaterialCalendarView calendar;
    /**
     * Committed date behind every fetch and the date label; it defaults to now and loadReport
     * resets it to now.
     */
    private Date selectedDate = new Date();
    /**
     * Date staged by the calendar widget and copied into selectedDate only on Apply; Cancel leaves
     * it as it is, so a later Apply with no new pick commits that earlier choice.
     */
    private Date pendingDate = new Date();
    private Button applyButton;
    private Button cancelButton;
    private View calendarContainer;
    private LinearLayout tableContainer;
    /**
     * Replaced by a new repository on each renderTable call.
     */
    private JobReportsRepository tableTask;
    /**
     * Template sent with each fetch; it stays null when neither the JSON argument nor a matching
     * report id supplies one, and renderTable then passes null to fetchReport.
     */
    private ReportTemplate savedReport;
    private JobReportTableAdapter tableAdapter;
    /**
     * Overlay shown while the calendar panel is open and hidden again by Apply or Cancel.
     */
    private View maskView;
    private View monthContainer;
    private String featureId;
    private String reportId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // getArguments must not be null here; it is expected to carry feature_id and, optionally,
        // job_report as JSON and job_report_id.
        featureId = arguments.getString("feature_id");

        // Label shows a two-digit day, short month name and year separated by dashes, in the
        // default locale.
        monthFormat = new SimpleDateFormat("dd - MMM - y");

        String jobReport = arguments.getString("job_report");
        reportId = arguments.getString("job_report_id");
        // A missing or empty job_report leaves savedReport null, so loadReport can find the
        // template through reportId instead.
        if (StringUtils.isNotEmpty(jobReport)) {
            savedReport = new ReportTemplate(JsonParser.parse(jobReport));
        }
    }

    @Override
    public void setupViews() {
        tableContainer = (LinearLayout) getView().findViewById(R.id.table_view_container);

        palette.applyGradient(getView());

        maskView = getView().findViewById(R.id.mask);
        monthContainer = getView().findViewById(R.id.month_container);
        monthText = (TextView) getView().findViewById(R.id.month_text);
        calendar = (MaterialCalendarView) getView().findViewById(R.id.calendar);
        calendarContainer = getView().findViewById(R.id.calendar_container);

        cancelButton = (Button) getView().findViewById(R.id.calendar_cancel);
        applyButton = (Button) getView().findViewById(R.id.calendar_apply);
        prevMonthButton = (ImageView) getView().findViewById(R.id.prev_month);
        nextMonthButton = (ImageView) getView().findViewById(R.id.next_month);
    }

    @Override
    public void setupData() {

        // Picking a day or paging to another month only stages a date and fetches nothing. After
        // paging, the staged date is the one the widget reports for that month, so pressing Apply
        // after paging alone commits it.
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                pendingDate = date.getDate();
            }
        });

        calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                pendingDate = date.getDate();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit first, because renderTable reads selectedDate for the calendar, the label
                // and the fetch.
                selectedDate = JobReportExcelFragment.this.pendingDate;

                com.easyandroidanimations.library.FadeOutAnimation hide = new com.easyandroidanimations.library.FadeOutAnimation(calendarContainer).setDuration(150L);
                hide.animate();

                renderTable();

                maskView.setVisibility(View.GONE);

            }
        });

        // Closes the panel without touching selectedDate, so the table on screen stays as it is.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.easyandroidanimations.library.FadeOutAnimation hide = new com.easyandroidanimations.library.FadeOutAnimation(calendarContainer).setDuration(150L);
                hide.animate();

                maskView.setVisibility(View.GONE);
            }
        });

        // Tapping the date label opens the calendar panel with its mask.
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.easyandroidanimations.library.FadeInAnimation show = new com.easyandroidanimations.library.FadeInAnimation(calendarContainer).setDuration(150L);
                show.animate();

                maskView.setVisibility(View.VISIBLE);

            }
        });

        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps back exactly one day, not one month; Calendar.add rolls over month and
                // year, so from the first of a month it lands on the last day of the month before.
                // The refetch follows at once, with no Apply step.
                Calendar fcalendar = CalendarDay.from(selectedDate).getCalendar();
                fcalendar.add(Calendar.DATE, -1);
                selectedDate = CalendarDay.from(fcalendar).getDate();

                renderTable();
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward by one day in the same way and refetches at once.
                Calendar ncalendar = CalendarDay.from(selectedDate).getCalendar();
                ncalendar.add(Calendar.DATE, 1);
                selectedDate = CalendarDay.from(ncalendar).getDate();
                renderTable();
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

        // The selection colour is the widget's own arrow colour at 30% alpha, so selected days
        // look lighter than the arrows.
        calendar.setSelectionColor(ImageUtils.withAlpha(calendar.getArrowColor(), 0.3f));

        prevMonthButton.setImageBitmap(
                ImageUtils.tintedBitmap(getActivity(),
                        R.drawable.previous_black,
                        palette.textOnCardColor()));

        nextMonthButton.setImageBitmap(
                ImageUtils.tintedBitmap(getActivity(),
                        R.drawable.next_black,
                        palette.textOnCardColor()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_report_excel;
    }

    /**
     * Resolves the template before the first render. With no template from the arguments but a
     * report id, it loads the job configuration, keeps the templates for the current user and
     * renders when a template's id matches. A failed load, a detached fragment or no match renders
     * nothing. In every other case it renders at once, possibly with a null template.
     */
    private void loadReport() {
        // Each load starts from today and drops any date picked earlier.
        selectedDate = new Date();
        if (savedReport == null && reportId != null) {
            tracker.getCurrentUser();

            JobsConfigurationRepository jobsConfigTask = new JobsConfigurationRepository(getActivity(), featureId, level);
            jobsConfigTask.loadAll(new ResultCallback<JobConfig>() {
                @Override
                public void onResult(boolean success, JobConfig result) {
                    if (success) {
                        if (isAttached()) {
                            User user = tracker.getCurrentUser();
                            ReportTemplateList reports = result.getReports().getTemplatesFor(user);
                            for (ReportTemplate report : reports) {
                                // Each match sets savedReport and calls renderTable, so duplicate
                                // ids cause repeated renders, and the last match is the one kept.
                                if (reportId.equals(report.getReportId())) {
                                    savedReport = report;
                                    renderTable();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            renderTable();
        }
    }

    /**
     * Redraws for selectedDate. It syncs the calendar widget and label, then, inside
     * LoginGuard.runIfLoggedIn, fetches the groups for selectedDate and savedReport and builds the
     * table when the callback arrives, provided the fragment is still attached.
     */
    private void renderTable() {
        // Clearing first means repeated calls never stack tables in the container.
        tableContainer.removeAllViews();

        calendar.setSelectedDate(selectedDate);
        calendar.setCurrentDate(selectedDate);
        String cnow = monthFormat.format(selectedDate);
        monthText.setText(cnow);

        LoginGuard.runIfLoggedIn(getActivity(), level, new Action() {
            @Override
            public void execute() {

                tableTask = new JobReportsRepository(getActivity(), featureId, level);

                tableTask.fetchReport(selectedDate, savedReport, new ResultCallback<JobSectionGroupList>() {
                    @Override
                    public void onResult(boolean success, JobSectionGroupList groups) {
                        if (isAttached()) {
                            if (success) {

                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                // Passing tableContainer as root attaches the inflated layout and
                                // returns the root, so the lookup below searches the whole
                                // container.
                                View cview = inflater.inflate(R.layout.job_report_excel_table_view, tableContainer);

                                TableView excellTable = (TableView) cview.findViewById(R.id.content_container);

                                // These stay null when groups is empty, and the adapter and
                                // listener below receive the nulls as they are.
                                List<JobLabel> colHeaders = null;
                                List<JobLabel> rowHeaders = null;
                                List<List<JobLabel>> cells = null;

                                JobLabel corner = null;

                                if (!groups.isEmpty()) {

                                    rowHeaders = new ArrayList<>();

                                    cells = new ArrayList<>();

                                    // The first body label is the corner
                                    List<JobLabel> bodyLabels = groups.getBodyLabels();
                                    // For body labels [A, B, C], A becomes the corner and [B, C]
                                    // the column headers; at least one body label is needed
                                    // whenever groups is non-empty.
                                    corner = bodyLabels.get(0);

                                    // The remaining body labels are the column headers
                                    colHeaders = bodyLabels.subList(1, bodyLabels.size());

                                    // Get the cells from each group
                                    int bodyNumCols = 0;
                                    // Each body group becomes one table row.
                                    for (JobSectionGroup group : groups.getBodyGroups()) {

                                        List<JobLabel> cellsRow = new ArrayList<>();

                                        // Column count of the last group decides the footer width
                                        bodyNumCols = 0;

                                        // Get the cells from each section in the group
                                        boolean first = true;
                                        // first is reset once per group, not per section, so only
                                        // the first column of the group's first section becomes
                                        // the row header. Sections with columns [Site, 4] and [7]
                                        // give row header Site, row [4, 7] and bodyNumCols 2.
                                        for (JobSection section : group.getSections()) {

                                            for (JobLabel jobLabel : section.getColumns()) {

                                                if (first) {

                                                    // Row header - the first cell of the group
                                                    rowHeaders.add(jobLabel);
                                                    first = false;

                                                } else {

                                                    // Add the cell from each section
                                                    cellsRow.add(jobLabel);
                                                    bodyNumCols++;
                                                }
                                            }
                                        }

                                        // Rows are appended in group order, so index r in cells
                                        // matches index r in rowHeaders.
                                        cells.add(cellsRow);
                                    }

                                    // The footer becomes one extra last row after all body rows.
                                    JobSectionGroup footerGroup = groups.getFooterGroup();
                                    if (footerGroup != null) {

                                        // Get all footer labels
                                        List<JobLabel> footerLabels = new ArrayList<>();
                                        for (JobSection section : footerGroup.getSections()) {
                                            footerLabels.addAll(section.getColumns());
                                        }

                                        if (!footerLabels.isEmpty()) {

                                            // The first footer label heads the footer row, which
                                            // keeps rowHeaders lined up with cells.
                                            rowHeaders.add(footerLabels.get(0));

                                            // Pad with blank labels or trim to the body column count
                                            List<JobLabel> restFooterCells = footerLabels.subList(1, footerLabels.size());
                                            // With bodyNumCols 2, footer [Total, 5] gets one blank
                                            // to become [5, blank], and [Total, 5, 6, 7] is cut to
                                            // [5, 6]. With no body groups, bodyNumCols stays 0 and
                                            // the footer row ends up empty.
                                            if (restFooterCells.size() < bodyNumCols) {

                                                int numBlanks = bodyNumCols - restFooterCells.size();
                                                for (int i = 0; i < numBlanks; i++) {
                                                    JobLabel blankLabel = new JobLabel(new JsonBuilder()
                                                            .put("name", "")
                                                            .put("value", "")
                                                            .build());
                                                    // Adding through the sublist view also inserts into
                                                    // footerLabels and grows the view, so the padded
                                                    // list is the one added to cells.
                                                    restFooterCells.add(blankLabel);
                                                }

                                            } else if (restFooterCells.size() > bodyNumCols) {
                                                restFooterCells = restFooterCells.subList(0, bodyNumCols);
                                            }

                                            cells.add(restFooterCells);
                                        }
                                    }
                                }

                                // A new adapter is made on each render; the corner label goes in
                                // through the constructor, and the headers and cells through
                                // setAllItems once the adapter is attached.
                                tableAdapter = new JobReportTableAdapter(getActivity(), level, corner);

                                excellTable.setAdapter(tableAdapter);
                                tableAdapter.setAllItems(colHeaders, rowHeaders, cells);

                                // Final copies let the anonymous listener capture the lists built
                                // for this render.
                                final List<JobLabel> finalRowHeaders = rowHeaders;
                                final List<JobLabel> finalColHeaders = colHeaders;
                                final List<List<JobLabel>> finalCells = cells;

                                excellTable.setTableViewListener(new com.evrencoskun.tableview.listener.ITableViewListener() {
                                    @Override
                                    public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
                                        // Cell and row-header taps toast the label's display
                                        // value, resolved with strings; column-header taps toast
                                        // the label's name instead.
                                        JobLabel tappedCell = finalCells.get(row).get(column);
                                        Toasts.showSecondaryToast(getActivity(), tappedCell.getDisplayValue(strings));
                                    }

                                    @Override
                                    public void onColumnHeaderClicked(RecyclerView.ViewHolder colHeaderView, int column) {
                                        JobLabel tappedCol = finalColHeaders.get(column);
                                        Toasts.showSecondaryToast(getActivity(), tappedCol.getName());
                                    }

                                    @Override
                                    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row) {

                                    }

                                    @Override
                                    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder colHeaderView, int column) {

                                    }

                                    @Override
                                    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row) {
                                        JobLabel tappedRow = finalRowHeaders.get(row);
                                        Toasts.showSecondaryToast(getActivity(), tappedRow.getDisplayValue(strings));

                                    }

                                    @Override
                                    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row) {

                                    }
                                });

                            } else {
                                // A failure only shows a toast; the container was already cleared,
                                // so no table is left on screen.
                                Toasts.showToast(getActivity(), "Report fetch failed");
                            }
                        }
                    }
                });

            }
        });

    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshHandler) {
        // Delegates to onProgressHidden, whose body is empty, so a refresh gesture neither
        // refetches the report nor calls refreshHandler.
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        // hideProgress runs as soon as loadReport returns, without waiting for the configuration
        // or report callbacks.
        loadReport();
        hideProgress();
    }
}
