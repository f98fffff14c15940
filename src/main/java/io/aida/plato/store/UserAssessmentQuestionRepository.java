/*
 * Keeps one stored JSON array per organisation, feature, assessment and user, and reads it back as
 * a list of strings. The constructor fixes the assessment and user ids. fillValues writes both ids
 * into each saved row, and buildWhere and buildWhereArgs filter on the same two columns. A row
 * saved by one instance is therefore found only by an instance built with the same pair.
 */
package io.aida.plato.store;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;

public class UserAssessmentQuestionRepository extends FeatureRepository {

    private final String userId;
    private final String assessmentId;

    @Override
    protected String getEntityName() {
        return "user_assessment_questions";
    }

    @Override
    public Object parseEntity(String value) {
        return parseList(value);
    }

    public UserAssessmentQuestionRepository(Context context, String featureType, OrganisationLevel level, String userId, String assessmentId) {
        super(context, featureType, level);
        this.userId = userId;
        this.assessmentId = assessmentId;
    }

    @Override
    protected void fillValues(ContentValues container) {
        super.fillValues(container);
        container.put("assessment_id", assessmentId);
        container.put("user_id", userId);
    }

    @Override
    protected String buildWhere() {
        // The four placeholders are bound by position from buildWhereArgs, so the column order
        // here and the argument order there must change together.
        return String.format("%s=? and %s=? and %s=? and %s=?",
            definition.getOrganisationIdKey(),
            "feature_id",
            "assessment_id",
            "user_id");
    }

    @Override
    protected String[] buildWhereArgs() {
        return new String[] {
            definition.getOrganisationId(),
            featureId,
            assessmentId,
            userId
        };
    }

    public List<String> parseList(String content) {
        // A null value gives an empty list rather than null.
        if (content == null) {
            return new ArrayList<String>();
        }
        JSONArray jsonArray = JsonParser.parseArray(content);
        List<String> results = new ArrayList<>();
        for (int v = 0; v < jsonArray.length(); v++) {
            try {
                // Each element is stored in its string form, so ["a", 3] yields "a" and "3". An
                // element whose read throws JSONException is left out, and the loop moves on to
                // the next index.
                results.add(jsonArray.get(v).toString());
            } catch (JSONException ignore) {
                // entries that cannot be read are skipped
            }
        }
        return results;
    }

}
