/*
 * A RecyclerView adapter base that keeps three sorted collections. loadedItems holds everything
 * fetched, visibleItems is that set narrowed by the search query and is what the list shows, and
 * sourceItems is a newer batch held back. Pages requested by the EndlessScrollListener, which the
 * adapter registers with, arrive through updateItems and are appended past the current last item.
 * Refresh data goes through addNewItems, which fills an empty list, ignores a batch already at the
 * top, or stashes it and shows the new-items button, whose tap calls resetItems. Single-item edits
 * keep the collections in step.
 */
package io.aida.plato.components.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.compare.ItemComparator;
import io.aida.plato.app.R;

import java.util.ArrayList;

public abstract  class CollectionAdapter<T extends Comparable, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    /**
     * The unfiltered set; the paging listeners read the next page's cursor from its last item.
     */
    private final SortedCollection<T> loadedItems;

    /**
     * Positions in this collection are the adapter positions.
     */
    private final SortedCollection<T> visibleItems;
    /**
     * Starts empty, so the constructor's resetItems call leaves every list empty.
     */
    private final SortedCollection<T> sourceItems;
    private String searchQuery = "";
    private final EndlessScrollListener scrollListener;
    private final Button newItemsButton;
    private final Context context;
    private final RecyclerView recyclerView;

    /**
     * The loadedItems argument only serves as a factory: its contents are not copied, and three
     * empty collections of its type are made from it. view should hold the list with id list; the
     * new-items button is optional.
     */
    public CollectionAdapter(Context context, OrganisationLevel app, SortedCollection<T> loadedItems, EndlessScrollListener scrollListener, View view) {
        this.context = context;
        if(loadedItems == null){
            throw new RuntimeException("Don't set null collection");
        }
        this.scrollListener = scrollListener;
        scrollListener.setAdapter(this);

        StringResolver stringResolver = new StringResolver(context, app);

        this.newItemsButton = (Button) view.findViewById(R.id.new_data);

        this.loadedItems = loadedItems.createEmpty();
        this.visibleItems = loadedItems.createEmpty();
        this.sourceItems = loadedItems.createEmpty();

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // resetItems also runs refreshView, which can request the first page through
        // loadMoreIfNeeded.
        resetItems();

        if(newItemsButton != null){
            newItemsButton.setText(stringResolver.getString("global.labels.new_items"));
            newItemsButton.setVisibility(View.GONE);
            newItemsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap hides the button and swaps the stashed batch in as the whole list.
                    newItemsButton.setVisibility(View.GONE);
                    resetItems();
                }
            });
        }
    }

    public void setItems(SortedCollection<T> loadedItems){
        // retainAll with an empty list empties a collection in place, keeping the same object in
        // the final field.
        visibleItems.retainAll(new ArrayList<T>());
        this.loadedItems.retainAll(new ArrayList<T>());

        this.loadedItems.addAll(loadedItems);

        if(StringUtils.isNotEmpty(searchQuery)){
            // filter returns the argument itself when it holds non-searchable items, so everything
            // then shows.
            loadedItems = loadedItems.filter(searchQuery);
        }
        visibleItems.addAll(loadedItems);

        refreshView();

    }

    public void resetItems(){
        // The stashed batch is not cleared, so a later reset shows it again.
        SortedCollection<T> source = sourceItems;

        visibleItems.retainAll(new ArrayList<T>());
        this.loadedItems.retainAll(new ArrayList<T>());

        this.loadedItems.addAll(sourceItems);

        if(StringUtils.isNotEmpty(searchQuery)){
            source = sourceItems.filter(searchQuery);
        }
        visibleItems.addAll(source);

        refreshView();
    }

    /**
     * Used after any wholesale change. It redraws everything and re-enables paging, which also
     * lifts a pause or a stop caused by an empty page. It may request a page and then scrolls back
     * to the top.
     */
    private void refreshView(){
        notifyDataSetChanged();
        scrollListener.enable();
        loadMoreIfNeeded();

        if(recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }


    public SortedCollection<T> getLoadedItems() {
        return loadedItems;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public SortedCollection<T> getVisibleItems() {
        return visibleItems;
    }

    public void setSearchQuery(String query){
        this.searchQuery = query;
        this.visibleItems.retainAll(new ArrayList<T>());
        this.visibleItems.addAll(loadedItems.filter(query));

        refreshView();
    }

    private void loadMoreIfNeeded(){
        // When at most one page is visible (e.g. 12 search matches with a page size of 20), the
        // next page is requested now instead of waiting for onScrolled.
        if(visibleItems.size() <= AppConfig.INSTANCE.getPageSize() && scrollListener.isActive()){
            scrollListener.loadMore();
        }
    }


    // Newer items are kept aside until the user taps the "new items" button
    public void addNewItems(SortedCollection<T> items){
        // An empty list takes the batch whole. An empty batch also returns here and changes
        // nothing.
        if(tryAppendItems(items)) return;

        // A batch equal, element by element, to the first loaded items brings nothing new.
        if(isPrefixOf(items)) return;

        sourceItems.retainAll(new ArrayList<T>());
        sourceItems.addAll(items);
        // This path requires the layout to contain the new-items button.
        newItemsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Page results land here. Each collection gets only the page items that SortedListFinder
     * places after its current last item, so overlap with the loaded list is dropped.
     */
    public void updateItems(SortedCollection<T> loadedItems){

        // An empty target takes nothing, so a page landing on an empty list is ignored.
        appendFromLast(this.loadedItems, loadedItems, false);

        // Only the page, not the whole loaded set, is filtered before it reaches the visible list.
        loadedItems = !"".equals(searchQuery) ? loadedItems.filter(searchQuery) : loadedItems;

        appendFromLast(this.getVisibleItems(), loadedItems, true);

        loadMoreIfNeeded();
    }

    private boolean tryAppendItems(SortedCollection<T> loadedItems){
        // appendAll refuses a non-empty target. The visible list is filled only when loadedItems
        // has taken the batch.
        if(appendAll(this.loadedItems, loadedItems, false)){
            loadedItems = !"".equals(searchQuery) ? loadedItems.filter(searchQuery) : loadedItems;
            appendAll(this.getVisibleItems(), loadedItems, true);
            return true;
        }
        return false;
    }

    /**
     * True when items is no longer than loadedItems and matches its leading elements one by one;
     * an empty batch always counts.
     */
    private boolean isPrefixOf(SortedCollection<T> items){
        if(items.size() <= this.loadedItems.size()){
            for(int i=0; i< items.size(); i++){
                if(!items.get(i).equals(this.loadedItems.get(i))){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false only when there are items and the target already has some; an empty batch
     * counts as success without any change.
     */
    private boolean appendAll(SortedCollection<T> target, SortedCollection<T> items, boolean appendToRecyclerView){
        int count = items.size();
        if(count > 0){
            if(target.size() > 0) return false;

            target.addAll(items);
            if(appendToRecyclerView) {
                notifyItemRangeInserted(0, count);
            }
            return true;
        }
        return true;
    }

    /**
     * For 10 rows plus 3 new ones, row 9 is marked changed and rows 10 to 12 are inserted. The
     * count != 0 test always holds, because the outer check needs a non-empty target.
     */
    private void appendFromLast(SortedCollection<T> target, SortedCollection<T> source, boolean notifyDataSetChanged){
        if( source.size() > 0 && target.size() > 0){
            int count = target.size();
            int lastItemIndex = count - 1;
            T high = target.get(lastItemIndex);
            ArrayList<T> items = source.getItemsFrom(high);

            if(items.size() > 0) {
                target.addAll(items);
                if (notifyDataSetChanged) {
                    if (count != 0) {
                        notifyItemChanged(lastItemIndex);
                    }
                    notifyItemRangeInserted(count, items.size());
                }
            }
        }
    }

    /**
     * Swaps the item in wherever an equal one sits, in each of the three collections; only the
     * visible change is announced to the RecyclerView.
     */
    public void replaceItem(T item){
        if(item == null) return;
        int loadedItemIndex = loadedItems.indexOf(item);
        if(loadedItemIndex != -1){
            loadedItems.set(loadedItemIndex, item);
        }

        int sourceItemIndex = sourceItems.indexOf(item);
        if(sourceItemIndex != -1){
            sourceItems.set(sourceItemIndex, item);
        }

        int visibleItemIndex = visibleItems.indexOf(item);
        if(visibleItemIndex != -1){
            visibleItems.set(visibleItemIndex, item);
            notifyItemChanged(visibleItemIndex);
        }

    }

    // A new or changed item: replaces the loaded one that equals it, else goes on top
    public void addItem(T item){
        if(item == null) return;
        if(loadedItems.indexOf(item) != -1){
            replaceItem(item);
            return;
        }
        // Goes to position 0 in both lists whatever the sort order or search query; sourceItems is
        // left alone.
        loadedItems.add(0, item);
        visibleItems.add(0, item);
        notifyItemInserted(0);
    }

    public void removeAt(int position){
        // position is a visible-list position; removal is then done by equals in every collection.
        removeItem(visibleItems.get(position));
    }

    public void removeItem(T item){
        if(item == null) return;
        int loadedItemIndex = loadedItems.indexOf(item);
        if(loadedItemIndex != -1){
            loadedItems.remove(loadedItemIndex);
        }

        int sourceItemIndex = sourceItems.indexOf(item);
        if(sourceItemIndex != -1){
            sourceItems.remove(sourceItemIndex);
        }

        int visibleItemIndex = visibleItems.indexOf(item);
        if(visibleItemIndex != -1){
            visibleItems.remove(visibleItemIndex);
            notifyItemRemoved(visibleItemIndex);
        }

    }


    /**
     * Works like replaceItem, but matches through itemComparator.isSame instead of equals.
     */
    public void replaceMatching(T n, ItemComparator<T> itemComparator) {
        if(n == null) return;
        int loadedItemIndex = loadedItems.indexOf(n, itemComparator);
        if(loadedItemIndex != -1){
            loadedItems.set(loadedItemIndex, n);
        }

        int sourceItemIndex = sourceItems.indexOf(n, itemComparator);
        if(sourceItemIndex != -1){
            sourceItems.set(sourceItemIndex, n);
        }

        int visibleItemIndex = visibleItems.indexOf(n, itemComparator);
        if(visibleItemIndex != -1){
            visibleItems.set(visibleItemIndex, n);
            notifyItemChanged(visibleItemIndex);
        }
    }

    /**
     * Called by the scroll listener when the visible range moves; it is empty here, so subclasses
     * can override it.
     */
    public void onVisibleRangeChanged(int fromPosition, int toPosition) {

    }
}
