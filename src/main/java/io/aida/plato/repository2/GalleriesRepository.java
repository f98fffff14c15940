/*
 * Repository for galleries. It is a BaseRepository backed by a GalleryStore, and its getPath
 * returns "galleries".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Gallery;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.GalleryStore;

public class GalleriesRepository extends BaseRepository<Gallery> {
    public GalleriesRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new GalleryStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "galleries";
    }
}
