/*
 * Hooks a fragment's pull-to-refresh layout to the fragment's onRefresh, passing a handler that
 * stops the spinner once the fragment reports it is done.
 */
package io.aida.plato.components.refresh;

import android.support.v4.widget.SwipeRefreshLayout;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class LoadState {

    public void attach(final StarterFragment fragment, ThemeStyler palette) {
        // getView must be non-null here, so attach has to run after the fragment's view exists.
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout);
        if (refreshLayout == null) {
            // A layout without a refresh view simply gets no pull-to-refresh.
            return;
        }
        refreshLayout.setColorSchemeColors(palette.primaryColor());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fragment.onRefresh(new RefreshCompleteHandler() {
                    @Override
                    public void complete() {
                        // The spinner keeps turning until the fragment calls complete.
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }
}
