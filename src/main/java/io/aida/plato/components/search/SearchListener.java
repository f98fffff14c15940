/*
 * Callbacks that SearchController invokes as the search bar opens, closes, gets a new query or, in
 * modal mode, is bound; subclasses may also replace the theme-tinted default search icon.
 */
package io.aida.plato.components.search;

import android.content.Context;
import android.graphics.Bitmap;

import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public abstract class SearchListener {

    protected abstract void onSearchOpened();

    protected void onSearchBound(SearchController searchController) {

    }

    protected abstract void onQueryChanged(String query);

    protected abstract void onSearchClosed();

    protected Bitmap loadIcon(Context context, ThemeStyler theme) {
        return ImageUtils.tintedBitmap(context, R.drawable.search_black, theme.textOnCardColor());
    }
}
