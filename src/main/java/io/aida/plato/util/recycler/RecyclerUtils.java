package io.aida.plato.util.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

public class RecyclerUtils {

    /**
     * Items that change are redrawn in place, without the cross-fade.
     */
    public static void configure(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Rebinds the items shown, once the list has both its adapter and layout manager.
     */
    public static void reset(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        if (adapter != null && layoutManager != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
