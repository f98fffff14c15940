/*
 * Loads the list of web view links through BaseRepository from the web_views path, stored in a
 * WebViewStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.LinkList;
import io.aida.plato.store.WebViewStore;

public class WebViewRepository extends BaseRepository<LinkList> {

    public WebViewRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new WebViewStore(context, endpoint, config));
    }

    @Override
    protected String getPath() {
        return "web_views";
    }
}
