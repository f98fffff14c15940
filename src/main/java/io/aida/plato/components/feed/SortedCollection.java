/*
 * An ArrayList base for item lists kept in sort order, with what the feed adapters and pagers use.
 * It provides a cursor from the last item, the items after a given one, lookups by equals or by
 * comparator, and a search filter. Subclasses supply createEmpty, so filtered results keep the
 * concrete type.
 */
package io.aida.plato.components.feed;

import io.aida.plato.model.DatedEntry;
import io.aida.plato.model.FeedItem;
import io.aida.plato.model.Job;
import io.aida.plato.model.Ranked;
import io.aida.plato.model.Searchable;
import io.aida.plato.model.SortedListFinder;
import io.aida.plato.util.compare.ItemComparator;

import java.util.ArrayList;
import java.util.Collection;

public abstract class SortedCollection<T extends Comparable> extends ArrayList<T> {

    public SortedCollection(Collection<? extends T> collection) {
        super(collection);
    }

    public SortedCollection() {

    }

    /**
     * Delegates to SortedListFinder for the items that follow high in this list.
     */
    public ArrayList<T> getItemsFrom(T high) {
        SortedListFinder<T> finder = new SortedListFinder();
        return finder.getSubListAfter(this, high);
    }

    /**
     * Builds the cursor for the next page from the last element. Feed items and dated entries give
     * epoch seconds, jobs give epoch seconds plus one, and ranked items give their rank. E.g. a
     * time 90,500 ms after the epoch gives "90", or "91" for a job. The result is null for an
     * empty list or any other type.
     */
    public String getLastItemCursor() {
        if(size() > 0){
            T last = get(size() - 1);
            // Order matters: an item that is both a FeedItem and a DatedEntry takes this first
            // branch.
            if( last instanceof FeedItem){
                return Long.valueOf(((FeedItem)last).getDate().getTime()/1000).toString();
            }else if( last instanceof DatedEntry){
                return Long.valueOf(((DatedEntry)last).getTime().getTime()/1000).toString();
            }else if( last instanceof Job){
                // Integer division truncates before the one is added.
                return Long.valueOf(((Job)last).getTime().getTime()/1000 + 1).toString();
            }else if( last instanceof Ranked){
                return String.valueOf(((Ranked)last).getRank());
            }
        }

        return null;
    }

    public abstract SortedCollection<T> createEmpty();

    /**
     * item must not be null, since equals is called on it; the first match wins.
     */
    public int indexOf(T item) {
        for(int i=0; i<size(); i++){
            if(item.equals(get(i))){
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan, but matching through the comparator's isSame.
     */
    public int indexOf(T item, ItemComparator<T> itemComparator) {
        for(int i=0; i<size(); i++){
            if(itemComparator.isSame(item, get(i))){
                return i;
            }
        }
        return -1;
    }


    // A collection holding non-searchable items is returned unfiltered
    public SortedCollection<T> filter(String query) {
        SortedCollection<T> filtered = createEmpty();
        // Ensures the result starts empty whatever createEmpty returns.
        filtered.retainAll(new ArrayList<T>());

        for(T i : this){
            if(i instanceof Searchable){
                if(((Searchable)i).matches(query)){
                    filtered.add(i);
                }
            }else{
                // The check runs item by item, so the first non-searchable item returns this whole
                // list even after earlier matches; an empty list returns an empty copy.
                return this;
            }
        }
        return filtered;
    }
}
