/*
 * Keeps survey responses in a list repository and posts each complete one to its survey's results
 * URL. The body carries the survey id, the answers and the device id. On success the response is
 * marked clean in the cache instead of being removed.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ListRepository;
import io.aida.plato.model.SurveyAnswers;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.model.User;
import io.aida.plato.store.UserSurveyAnswerRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import org.json.JSONObject;

public class SurveyResultRepository extends ListRepository<SurveyResponse, SurveyAnswers> {

    public SurveyResultRepository(Context context, String endpoint, OrganisationLevel config) {
        // The store is keyed by the attendee identity, or by the device id when there is no
        // identity.
        super(context, endpoint, config,
                new UserSurveyAnswerRepository(context, config, AppPreferences.getAttendeeIdentity(context, config) == null ?AppPreferences.getDeviceId(context) : AppPreferences.getAttendeeIdentity(context, config), endpoint),
                true,
                true );
    }

    @Override
    public String buildPath(String surveyId) {
        // The survey id is the path key; for example, survey 12 goes to /surveys/12/survey_results
        // under the endpoint.
        return config.toJsonUrl(endpoint, String.format("/surveys/%s/survey_results", surveyId));
    }

    @Override
    public void create(final SurveyResponse answers, final ResultCallback<String> callback) {

        final User user = session.getCurrentUser();

        // Only complete responses are sent; otherwise nothing happens and the callback is not
        // called.
        if (answers.isComplete()) {

            com.koushikdutta.ion.builder.Builders.Any.B builder = RequestFactory.of(context.getApplicationContext(),config, user)
                    .load(buildPath(answers.getKey()));

            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
            jsonObject.add("survey_id", new com.google.gson.JsonPrimitive(answers.getKey()));

            JSONObject surveyAnswers = answers.getSurveyAnswers();

            // The answers are converted from org.json to Gson by reparsing their text, and this
            // cast expects them to parse as a JSON object.
            jsonObject.add("survey_answers", (com.google.gson.JsonObject) new com.google.gson.JsonParser().parse(surveyAnswers.toString()));

            //add the device id
            jsonObject.add("device_id", new com.google.gson.JsonPrimitive(AppPreferences.getDeviceId(context)));

            builder.setJsonObjectBody(jsonObject);

            builder.asString().withResponse().setCallback(new JsonResponseHandler(config) {
                @Override
                protected void onError(int statusCode, String responseError) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }

                @Override
                protected void onSuccess(final String responseBody) {
                    // markClean leaves the response in the cache rather than deleting it.
                    cache.markClean(answers);

                    if (callback != null) {
                        callback.onResult(true, responseBody);
                    }
                }
            });

        }
    }
}
