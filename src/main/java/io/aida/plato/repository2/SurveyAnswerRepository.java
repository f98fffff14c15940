/*
 * Keeps an attendee's survey answers in a UserSurveyAnswerStore and posts them once they are
 * complete. getItem always returns a response, falling back to an empty one for the survey. create
 * sends a complete response as a JSON body with the survey id, the answers and the device id, and
 * deletes it from the store only on success.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.model.User;
import io.aida.plato.store.UserSurveyAnswerStore;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import org.json.JSONObject;

public class SurveyAnswerRepository extends ItemRepository<SurveyResponse> {

    public SurveyAnswerRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new UserSurveyAnswerStore(context, config, AppPreferences.getAttendeeIdentity(context, config), endpoint));
    }

    @Override
    public String buildPath(String surveyId) {
        // The survey id is the path key; for example, survey 12 goes to
        // /surveys/12/survey_results.
        return config2.toJsonUrl(endpoint, String.format("/surveys/%s/survey_results", surveyId));
    }

    @Override
    public SurveyResponse getItem(String surveyId) {
        SurveyResponse answers = super.getItem(surveyId);

        // A survey with no stored answers gets a new response holding an empty survey_answers
        // object, so callers never receive null here.
        if (answers == null) {
            JSONObject jsonObject = new JsonBuilder()
                    .put("survey_id",surveyId)
                    .put("survey_answers", new JSONObject())
                    .build();

            answers = new SurveyResponse(jsonObject);
        }

        return answers;
    }

    @Override
    public void create(final SurveyResponse answers, final ResultCallback<String> callback) {

        final User user = session2.getCurrentUser();

        // Incomplete answers send nothing, and the callback is not called in that case.
        if (answers.isComplete()) {

            com.koushikdutta.ion.builder.Builders.Any.B builder = RequestFactory.of(context20.getApplicationContext(),config2, user)
                    .load(buildPath(answers.getKey()));

            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
            jsonObject.add("survey_id", new com.google.gson.JsonPrimitive(answers.getKey()));

            JSONObject surveyAnswers = answers.getSurveyAnswers();

            // The answers are moved from an org.json object to a Gson object by reparsing their
            // text, because the request body is built with Gson.
            jsonObject.add("survey_answers", (com.google.gson.JsonObject) new com.google.gson.JsonParser().parse(surveyAnswers.toString()));

            //add the device id
            jsonObject.add("device_id", new com.google.gson.JsonPrimitive(AppPreferences.getDeviceId(context20)));

            builder.setJsonObjectBody(jsonObject);

            builder.asString().withResponse().setCallback(new JsonResponseHandler(config2) {
                @Override
                protected void onError(int statusCode, String responseError) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }

                @Override
                protected void onSuccess(final String responseBody) {
                    // Deleted only on success, so after an error the answers stay stored for
                    // another attempt.
                    cache2.deleteEntity(answers);

                    if (callback != null) {
                        callback.onResult(true, responseBody);
                    }
                }
            });

        }
    }
}
