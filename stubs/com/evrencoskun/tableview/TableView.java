/*
 * Stand-in for evrencoskun's TableView (com.evrencoskun.library:tableview, not served): a table scrollable both
 * ways with a corner view, a row of column headers, and per row a row header and its cells, made by an
 * AbstractTableAdapter; clicks and long presses go to an ITableViewListener.
 */
package com.evrencoskun.tableview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.List;

public class TableView extends FrameLayout {

    private final TableLayout table;
    private AbstractTableAdapter adapter;
    private ITableViewListener listener;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        table = new TableLayout(context);
        // Here the column header row and the row headers scroll with the cells, unlike the
        // library's TableView, where they stay fixed at the top and left while the cells scroll
        // under them.
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(table);
        ScrollView vertical = new ScrollView(context);
        vertical.addView(horizontal);
        addView(vertical);
    }

    public void setAdapter(AbstractTableAdapter adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
        refresh();
    }

    public AbstractTableAdapter getAdapter() {
        return adapter;
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        table.removeAllViews();
        List<?> columns = adapter.getColumnHeaderItems();
        List<?> rows = adapter.getRowHeaderItems();
        List<? extends List<?>> cells = adapter.getCellItems();
        if (columns.isEmpty() && rows.isEmpty()) {
            return;
        }
        TableRow headerRow = new TableRow(getContext());
        headerRow.addView(adapter.onCreateCornerView());
        for (int column = 0; column < columns.size(); column++) {
            RecyclerView.ViewHolder holder = adapter.onCreateColumnHeaderViewHolder(headerRow, adapter.getColumnHeaderItemViewType(column));
            adapter.onBindColumnHeaderViewHolder((AbstractViewHolder) holder, columns.get(column), column);
            listen(holder, column, -1);
            headerRow.addView(holder.itemView);
        }
        table.addView(headerRow);
        // Every row, header and cell view is built at once on each refresh, with none of the
        // recycling the library's RecyclerViews do.
        for (int row = 0; row < rows.size(); row++) {
            TableRow tableRow = new TableRow(getContext());
            RecyclerView.ViewHolder rowHolder = adapter.onCreateRowHeaderViewHolder(tableRow, adapter.getRowHeaderItemViewType(row));
            adapter.onBindRowHeaderViewHolder((AbstractViewHolder) rowHolder, rows.get(row), row);
            listen(rowHolder, -1, row);
            tableRow.addView(rowHolder.itemView);
            List<?> rowCells = row < cells.size() ? cells.get(row) : null;
            for (int column = 0; rowCells != null && column < rowCells.size(); column++) {
                RecyclerView.ViewHolder holder = adapter.onCreateCellViewHolder(tableRow, adapter.getCellItemViewType(column));
                adapter.onBindCellViewHolder((AbstractViewHolder) holder, rowCells.get(column), column, row);
                listen(holder, column, row);
                tableRow.addView(holder.itemView);
            }
            table.addView(tableRow);
        }
    }

    // column -1: a row header; row -1: a column header
    private void listen(final RecyclerView.ViewHolder holder, final int column, final int row) {
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    if (row < 0) {
                        listener.onColumnHeaderClicked(holder, column);
                    } else if (column < 0) {
                        listener.onRowHeaderClicked(holder, row);
                    } else {
                        listener.onCellClicked(holder, column, row);
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    if (row < 0) {
                        listener.onColumnHeaderLongPressed(holder, column);
                    } else if (column < 0) {
                        listener.onRowHeaderLongPressed(holder, row);
                    } else {
                        listener.onCellLongPressed(holder, column, row);
                    }
                }
            }
        });
        holder.itemView.setClickable(true);
        holder.itemView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
    }
}
