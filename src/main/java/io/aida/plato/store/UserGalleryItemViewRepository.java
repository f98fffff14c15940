/*
 * Stores one JSON array per user and feature in the organisation-prefixed
 * "user_gallery_item_views" table and reads it back as GalleryItemViews. parseEntity is declared
 * to return ArrayList, so GalleryItemViews must be an ArrayList type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.GalleryItemViews;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

public class UserGalleryItemViewRepository extends FeatureUserItemListRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_gallery_item_views");
    }

    @Override
    public ArrayList parseEntity(String value) {
        return parseGalleryItemViews(value);
    }

    public UserGalleryItemViewRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public GalleryItemViews parseGalleryItemViews(String response) {
        // A null value gives an empty GalleryItemViews instead of null, so callers always get a
        // list they can iterate.
        if (response == null) {
            return new GalleryItemViews();
        }
        GalleryItemViews itemLikes = new GalleryItemViews(JsonParser.parseArray(response));
        return itemLikes;
    }

}
