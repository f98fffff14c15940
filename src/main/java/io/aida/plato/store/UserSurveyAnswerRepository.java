/*
 * Stores one JSON array per user and feature in the organisation-prefixed "user_survey_answers"
 * table and reads it back as SurveyAnswers. parseEntity is declared to return ArrayList, so
 * SurveyAnswers must be an ArrayList type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SurveyAnswers;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

public class UserSurveyAnswerRepository extends FeatureUserItemListRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_survey_answers");
    }

    @Override
    public ArrayList parseEntity(String value) {
        return parseSurveyAnswers(value);
    }

    public UserSurveyAnswerRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public SurveyAnswers parseSurveyAnswers(String response) {
        // A null value gives an empty SurveyAnswers instead of null, so callers can iterate the
        // result without a null check.
        if (response == null) {
            return new SurveyAnswers();
        }
        SurveyAnswers itemLikes = new SurveyAnswers(JsonParser.parseArray(response));
        return itemLikes;
    }

}
