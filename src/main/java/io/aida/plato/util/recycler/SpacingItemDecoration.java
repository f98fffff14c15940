/*
 * Gives every RecyclerView item equal spacing on all four sides.
 */
package io.aida.plato.util.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own spacing, so an 8 px spacing leaves 16 px between
        // items.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
