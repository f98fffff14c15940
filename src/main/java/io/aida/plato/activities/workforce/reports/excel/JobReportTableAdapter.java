/*
 * Feeds JobLabel headers and cells into the TableView grid. Cells, row headers, column headers and
 * the corner all use the same grid-cell layout and a single view type. Cells and row headers take
 * their background and text colours from each label's own colour strings through
 * ThemeStyler.parseColor and show getDisplayValue, while column headers and the corner use the
 * primary theme style and show getName. Each CellHolder remembers the label it last bound, so a
 * tap shows that label's display value in a toast.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.JobLabel;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

public class JobReportTableAdapter extends com.evrencoskun.tableview.adapter.AbstractTableAdapter<JobLabel, JobLabel, JobLabel> {

    private final LayoutInflater inflater;
    private final StringResolver formatter;
    private final ThemeStyler styler;
    /**
     * Corner label passed in by the fragment; only onCreateCornerView reads it.
     */
    private final JobLabel summary;

    public JobReportTableAdapter(Context context, OrganisationLevel level, JobLabel corner) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.summary = corner;
        this.styler = new ThemeStyler(context, level);
        // Resolves the display values shown in cells, row headers and tap toasts.
        this.formatter = new StringResolver(context, level);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        return new CellHolder(v);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object item, int column, int row) {
        CellHolder colHolder = (CellHolder) holder;

        // Reads the stored cell rows by row, then column, instead of using the item argument, so
        // it shows whatever setAllItems last supplied.
        JobLabel jobLabel = mCellItems.get(row).get(column);

        String backgroundColorStr = jobLabel.getBackgroundColor();
        int backgroundColor = styler.parseColor(backgroundColorStr);

        // The value from getTextBackground is used as the text colour.
        String textColorStr = jobLabel.getTextBackground();
        int textColor = styler.parseColor(textColorStr);

        // These per-label colours override the card style applied when the holder was created.
        colHolder.card.setBackgroundColor(backgroundColor);
        colHolder.valueView.setTextColor(textColor);
        colHolder.valueView.setText(jobLabel.getDisplayValue(formatter));

        // Recording the label lets the holder's click listener show the current value after the
        // holder is recycled.
        colHolder.cell = jobLabel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        return new CellHolder(v);
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object item, int column) {

        CellHolder colHolder = (CellHolder) holder;

        JobLabel jobLabel = mColumnHeaderItems.get(column);
        colHolder.valueView.setText(jobLabel.getName());

        // Column headers get the primary style instead of per-label colours.
        styler.applyPrimaryWithTexts(colHolder.card, Arrays.asList(colHolder.valueView), new ArrayList<TextView>());

        colHolder.cell = jobLabel;

    }

    @Override
    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.job_report_excel_column_grid, parent, false);
        return new CellHolder(v);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object item, int row) {
        CellHolder rowHolder = (CellHolder) holder;

        JobLabel jobLabel = mRowHeaderItems.get(row);

        String backgroundColorStr = jobLabel.getBackgroundColor();
        int backgroundColor = styler.parseColor(backgroundColorStr);

        String textColorStr = jobLabel.getTextBackground();
        int textColor = styler.parseColor(textColorStr);

        rowHolder.card.setBackgroundColor(backgroundColor);
        rowHolder.valueView.setTextColor(textColor);
        rowHolder.valueView.setText(jobLabel.getDisplayValue(formatter));

        rowHolder.cell = jobLabel;
    }

    @Override
    public View onCreateCornerView() {
        // Inflated with a null parent, so the returned view is not attached to anything here.
        View v = LayoutInflater.from(mContext).inflate(R.layout.job_report_excel_column_grid, null);
        TextView valueView = (TextView) v.findViewById(R.id.value);
        valueView.setText(summary.getName());
        styler.applyPrimaryWithTexts(v, Arrays.asList(valueView), new ArrayList<TextView>());
        return v;
    }

    /**
     * One holder class serves cells, row headers and column headers, since each of them inflates
     * the same layout with a card and a value view.
     */
    public class CellHolder extends AbstractViewHolder {

        public JobLabel cell;
        public final View rootView;
        private final View card;
        private TextView valueView;

        public CellHolder(View root) {
            super(root);

            card = root.findViewById(R.id.card);

            valueView = (TextView) root.findViewById(R.id.value);

            rootView = root;

            // Default card styling is applied once at creation; the bind methods then override
            // colours for each label.
            applyStyle();

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cell stays null until the first bind, so a tap on a holder that was never
                    // bound does nothing.
                    if (cell != null) {
                        Toasts.showSecondaryToast(
                                JobReportTableAdapter.this.mContext, cell.getDisplayValue(formatter));
                    }
                }
            });
        }

        public void applyStyle() {
            styler.applyCardAndTexts(card, Arrays.asList(valueView), new ArrayList<TextView>());
        }
    }

    /**
     * Every item reports type 0, so holders of each kind are reused across any position.
     */
    @Override
    public int getColumnHeaderItemViewType(int column) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int row) {
        return 0;
    }

    @Override
    public int getCellItemViewType(int column) {
        return 0;
    }

}
