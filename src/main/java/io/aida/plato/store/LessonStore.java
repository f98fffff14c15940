/*
 * Feature repository for the entity name "lessons" that parses stored JSON array text into a
 * LearningModuleList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class LessonStore extends FeatureRepository<LearningModuleList> {

    public LessonStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "lessons";
    }

    /**
     * Null input, meaning nothing stored yet, returns an empty LearningModuleList so callers need
     * no null check.
     */
    public LearningModuleList parseEntity(String json) {
        if(json == null) {
            return new LearningModuleList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new LearningModuleList(jsonArray);
    }
}
