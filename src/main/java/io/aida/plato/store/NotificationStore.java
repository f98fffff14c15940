/*
 * Feature repository for the entity name "my_notifications" that converts stored JSON array text
 * into a NotificationFeed.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.NotificationFeed;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class NotificationStore extends FeatureRepository<NotificationFeed> {

    public NotificationStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "my_notifications";
    }

    /**
     * A null string, meaning nothing is stored, returns an empty NotificationFeed so callers need
     * no null check.
     */
    public NotificationFeed parseEntity(String json) {
        if(json == null) {
            return new NotificationFeed();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new NotificationFeed(jsonArray);
    }

}
