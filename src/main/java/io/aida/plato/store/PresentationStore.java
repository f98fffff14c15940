/*
 * Feature repository for the entity name "presentations" whose stored JSON array text is parsed
 * into a NotificationList2.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.NotificationList2;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class PresentationStore extends FeatureRepository<NotificationList2> {

    public PresentationStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "presentations";
    }

    /**
     * A null string returns an empty NotificationList2 instead of null, so callers can iterate
     * directly.
     */
    public NotificationList2 parseEntity(String json) {
        if(json == null) {
            return new NotificationList2();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new NotificationList2(jsonArray);
    }

}
