/*
 * Stand-in for codewaves' StickyHeaderGridLayoutManager (com.codewaves.stickyheadergrid, not served): lays a
 * StickyHeaderGridAdapter out in a grid of the given span count, each section header on a row of its own.
 */
package com.codewaves.stickyheadergrid;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, final RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return newAdapter instanceof StickyHeaderGridAdapter
                        && newAdapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER ? getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (view.getAdapter() != null) {
            onAdapterChanged(null, view.getAdapter());
        }
    }
}
