/*
 * Stand-in for header-decor's StickyHeaderAdapter (ca.barrenechea.header-decor, not served): what an adapter
 * tells StickyHeaderDecoration about the header above each item.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewHolder, int position);
}
