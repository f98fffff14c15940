/*
 * Pages a feed-item adapter from ItemsRepository, sending the same filter list with every request.
 * loadMore reads a cursor from the last loaded item, shows the loading view and requests the next
 * page in the configured direction. On the callback, a success is merged through updateItems, an
 * empty page disables paging and a failure pauses it. The loading flag is then cleared.
 */
package io.aida.plato.components.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import io.aida.plato.model.FeedItemList;
import io.aida.plato.repository2.ItemsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.StringUtils;
import io.aida.plato.app.R;

import java.util.List;

public class ItemsEndlessScrollListener extends EndlessScrollListener {

    private final ItemsRepository repository;
    private final boolean ascending;

    private View loadingContainer;
    /**
     * The list object is held, not copied, and sent unchanged with each fetch.
     */
    private List<String> filters;

    public ItemsEndlessScrollListener(ItemsRepository repository, View layout, LinearLayoutManager layoutManager, boolean ascending, List<String> filters) {
        super(layoutManager);
        this.repository = repository;
        this.filters = filters;
        this.ascending = ascending;

        // Without a layout the loading container stays null, so loadMore never fetches.
        if (layout != null) {
            loadingContainer = layout.findViewById(R.id.loading_container);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMore() {
        if (loadingContainer != null  && adapter != null ) {

            String cursor = adapter.getLoadedItems().getLastItemCursor();
            // An empty list, or items without a cursor form, leads to no fetch.
            if(StringUtils.isNotEmpty(cursor)){

                loadingContainer.setVisibility(View.VISIBLE);

                // Ascending passes the cursor second and descending passes it first, with an empty
                // string in the other slot.
                if (ascending) {
                    repository.fetchItems("", cursor, createCallback(), filters);
                } else {
                    repository.fetchItems(cursor, "", createCallback(), filters);
                }
            }
        }
    }

    private ResultCallback<FeedItemList> createCallback(){
        return new ResultCallback<FeedItemList>() {
                    @Override
                    public void onResult(boolean success, FeedItemList data) {
                        // The loading flag is cleared only inside this check, so a missing
                        // container or adapter keeps loading set.
                        if (loadingContainer != null && adapter != null) {
                            loadingContainer.setVisibility(View.GONE);

                            if (success) {
                                adapter.updateItems(data);

                                // A page with no items ends paging until enable is called again.
                                if (data.size() == 0) {
                                    disable();
                                }

                            }else{
                                // A failed fetch pauses paging for the base listener's delay.
                                pause();
                            }
                            onLoadComplete();
                        }
                    }
                };
    }



}
