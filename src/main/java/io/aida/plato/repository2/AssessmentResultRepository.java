/*
 * Handles an attendee's results for a single assessment, using a UserAssessmentQuestionRepository
 * keyed by the attendee identity and assessment id as its store. The request path embeds the
 * assessment id, and uploadAssessmentResults packs the given strings into a JSON array and passes
 * its text to parseItem.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.UserAssessmentQuestionRepository;
import io.aida.plato.util.json.JsonArrayBuilder;

import java.util.List;

import org.json.JSONArray;

public class AssessmentResultRepository extends BaseRepository<List<String>> {

    private final String assessmentId;

    public AssessmentResultRepository(Context context, String endpoint, OrganisationLevel config, String assessmentId) {
        super(context, endpoint, config, new UserAssessmentQuestionRepository(context, endpoint, config, AppPreferences.getAttendeeIdentity(context, config), assessmentId));

        this.assessmentId = assessmentId;
    }

    @Override
    protected String getPath() {
        // The assessment id fills the sub-path given to toJsonUrl with this endpoint; for example,
        // id 42 gives /assessments/42/assessment_results.
        return config.toJsonUrl(endpoint, String.format("/assessments/%s/assessment_results", assessmentId));
    }

    /**
     * The list order is kept in the array, and an empty list yields the text of an empty array.
     */
    public void uploadAssessmentResults(List<String> results) {
        JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();

        for (String result : results) {
            jsonArrayBuilder.add(result);
        }

        JSONArray jsonArray = jsonArrayBuilder.build();

        parseItem(jsonArray.toString());
    }
}
