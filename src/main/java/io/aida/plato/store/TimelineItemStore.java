/*
 * Feature repository for the entity name "timeline_items" that parses stored JSON array text into
 * a FeedItemList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

// Data store for timeline
public class TimelineItemStore extends FeatureRepository<FeedItemList> {

    public TimelineItemStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "timeline_items";
    }

    /**
     * Null input returns an empty FeedItemList, so callers always have a list to iterate.
     */
    public FeedItemList parseEntity(String json) {
        if(json == null) {
            return new FeedItemList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new FeedItemList(jsonArray);
    }
}
