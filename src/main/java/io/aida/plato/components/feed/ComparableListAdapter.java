/*
 * A RecyclerView adapter base over a list passed in and kept by reference rather than copied.
 * replaceItem puts an equal item in its place and redraws only that row.
 */
package io.aida.plato.components.feed;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract  class ComparableListAdapter<T extends Comparable, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V>{

    protected final List<T> items;


    protected ComparableListAdapter(List<T> items){
        this.items = items;
    }

    public void replaceItem(T item){
        if(item == null) return;
        int index = indexOf(item);
        if(index != -1){
            items.set(index, item);
            notifyItemChanged(index);
        }
    }

    /**
     * Linear scan by equals that returns the first match or -1; item must not be null.
     */
    public int indexOf(T item){
        for(int i=0; i< items.size(); i++){
            if(item.equals(items.get(i))){
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
