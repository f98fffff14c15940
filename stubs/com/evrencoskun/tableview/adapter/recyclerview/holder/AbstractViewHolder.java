/*
 * Stand-in for evrencoskun TableView's AbstractViewHolder (com.evrencoskun.library:tableview, not served):
 * the holder of one cell or header view of a TableView.
 */
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
