/*
 * Feature repository for the entity name "quizzes" that parses stored JSON array text into a
 * QuizList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.QuizList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class QuizStore extends FeatureRepository<QuizList> {

    public QuizStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "quizzes";
    }

    /**
     * A null string returns an empty QuizList, so callers get a list in every case.
     */
    public QuizList parseEntity(String json) {
        if(json == null) {
            return new QuizList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new QuizList(jsonArray);
    }

}
