/*
 * Abstract base for RecyclerView row holders; it only hands the item view up to the framework
 * holder.
 */
package io.aida.plato.activities.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
