/*
 * A RecyclerView scroll listener that reports visible-range changes to its CollectionAdapter and
 * calls loadMore when the user nears the end of the list. Three flags gate loading. loading blocks
 * a second request until onLoadComplete, active (cleared by disable) stops paging until enable,
 * and paused holds paging off for a period after pause. setAdapter must run before the first
 * scroll event, because onScrolled calls the adapter unconditionally.
 */
package io.aida.plato.components.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.util.Date;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "f";
    protected CollectionAdapter adapter;
    /**
     * Values from the previous scroll event, used to detect changes.
     */
    int firstVisible;
    int lastVisible;

    int visibleCount;
    int totalCount;

    int firstCompleteVisible;
    int lastCompleteVisible;
    private boolean loading = false;
    private boolean active = true;
    private boolean paused = false;
    private Date pausedAt = null;
    /**
     * How close, in rows, the visible window may get to the end before the next page is requested.
     */
    private int threshold = 1;

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void onLoadComplete() {
        loading = false;
    }

    public abstract void loadMore();

    public void pause() {
        paused = true;
        pausedAt = new Date();
        Log.d(TAG, "paused...");
    }

    public void disable() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Also lifts any pause.
     */
    public void enable() {
        paused = false;
        active = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // These locals shadow the fields of the same names, which still hold the previous event's
        // values.
        int firstCompleteVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompleteVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();


        if(this.firstCompleteVisible != firstCompleteVisible || this.lastCompleteVisible != lastCompleteVisible){
            this.firstCompleteVisible = firstCompleteVisible;
            this.lastCompleteVisible = lastCompleteVisible;
            adapter.onVisibleRangeChanged(this.firstCompleteVisible, this.lastCompleteVisible);
        }


        if(this.firstVisible != firstVisible || this.lastVisible != lastVisible){
            this.firstVisible = firstVisible;
            this.lastVisible = lastVisible;
            // The partly visible range is reported only when a single row shows. E.g. a row taller
            // than the viewport has no fully visible row, so that range is -1 to -1.
            if(this.firstVisible == this.lastVisible){
                adapter.onVisibleRangeChanged(this.firstVisible, this.lastVisible);
            }
        }

        // The range callbacks above still run while paging is disabled.
        if(!active){
            return;
        }

        // After a failed load, loading stays paused for 30 seconds
        if (paused) {
            Date current = new Date();
            // E.g. a scroll 12 s after pause is ignored, while one 31 s after resumes paging.
            if ((current.getTime() - pausedAt.getTime()) < 30000) {
                return;
            } else {
                Log.d(TAG, "resumed...");
                paused = false;
                pausedAt = null;
            }
        }

        visibleCount = recyclerView.getChildCount();
        totalCount = layoutManager.getItemCount();

        // loading is cleared only by onLoadComplete, so a loadMore that never reaches it stops all
        // later loads.
        if (loading) {
            return;
        }

        // E.g. 50 items, 8 child views and first visible 41: 50 - 8 = 42 <= 41 + 1, so the next
        // page is requested.
        if ((totalCount - visibleCount) <= (this.firstVisible + threshold)) {
            // Set before loadMore so that a completion arriving synchronously is not overwritten.
            loading = true;
            loadMore();
        }
    }


    public void setAdapter(CollectionAdapter adapter) {
        this.adapter = adapter;
    }

}
