/*
 * Feature repository for the entity name "posts" that turns stored JSON array text into a
 * PostList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PostList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class PostStore extends FeatureRepository<PostList> {

    public PostStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "posts";
    }

    /**
     * When nothing is stored the null string maps to an empty PostList.
     */
    public PostList parseEntity(String json) {
        if(json == null) {
            return new PostList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new PostList(jsonArray);
    }

}
