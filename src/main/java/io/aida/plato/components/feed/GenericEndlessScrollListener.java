/*
 * Pages a collection adapter from any Fetchable repository. When the base listener asks for more,
 * it takes a cursor from the last loaded item, shows a loading view and fetches the next page in
 * the configured direction. The callback hides the view and passes a successful page to the
 * adapter's updateItems. Paging stops after an empty page and pauses after a failure.
 */
package io.aida.plato.components.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import io.aida.plato.data.base.Fetchable;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.StringUtils;
import io.aida.plato.app.R;

public class GenericEndlessScrollListener<T extends SortedCollection> extends EndlessScrollListener {

    private final boolean ascending;

    private View loadingContainer;
    private final Fetchable<T> repository;

    public GenericEndlessScrollListener(Fetchable<T> repository, View layout, LinearLayoutManager layoutManager, boolean ascending) {
        super(layoutManager);
        this.repository = repository;
        this.ascending = ascending;

        // Without a layout there is no loading container, and then loadMore never fetches.
        if (layout != null) {
            loadingContainer = layout.findViewById(R.id.loading_container);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMore() {
        if (loadingContainer != null  && adapter != null ) {

            String cursor = adapter.getLoadedItems().getLastItemCursor();
            // No cursor means no fetch. That happens for an empty list or for items that
            // SortedCollection builds no cursor for.
            if(StringUtils.isNotEmpty(cursor)){

                loadingContainer.setVisibility(View.VISIBLE);

                // Ascending lists pass the cursor as the second argument and descending lists as
                // the first; the other argument stays empty.
                if (ascending) {
                    repository.fetch("", cursor, createCallback());
                } else {
                    repository.fetch(cursor, "",createCallback());
                }
            }
        }
    }

    private ResultCallback<T> createCallback(){
        return new ResultCallback<T>() {
                    @Override
                    public void onResult(boolean success, T data) {
                        // If the container or adapter is missing, onLoadComplete is not reached.
                        if (loadingContainer != null && adapter != null) {
                            loadingContainer.setVisibility(View.GONE);

                            if (success) {
                                adapter.updateItems(data);

                                // An empty page ends paging until enable is called, e.g. by the
                                // adapter's refreshView.
                                if (data.size() == 0) {
                                    disable();
                                }

                            }else{
                                pause();
                            }
                            // Runs after both success and failure, so the base listener accepts
                            // the next trigger.
                            onLoadComplete();
                        }
                    }
                };
    }



}
