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
        return config2.toJsonUrl(endpoint, String.format("/surveys/%s/survey_results", surveyId));
    }

    @Override
    public SurveyResponse getItem(String surveyId) {
        SurveyResponse answers = super.getItem(surveyId);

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
    public void syncItem(final SurveyResponse answers, final ResultCallback<String> callback) {

        final User user = session2.getCurrentUser();

        if (answers.isComplete()) {

            com.c.b.b.c_2.a_2.a_3 builder = RequestFactory.of(context20.getApplicationContext(),config2, user)
                    .request(buildPath(answers.getKey()));

            com.google.b.o jsonObject = new com.google.b.o();
            jsonObject.a("survey_id", new com.google.b.r(answers.getKey()));

            JSONObject surveyAnswers = answers.getSurveyAnswers();

            jsonObject.a("survey_answers", (com.google.b.o) new com.google.b.q().a(surveyAnswers.toString()));

            //add the device id
            jsonObject.a("device_id", new com.google.b.r(AppPreferences.getDeviceId(context20)));

            builder.b(jsonObject);

            builder.a().l().a(new JsonResponseHandler(config2) {
                @Override
                protected void onError(int statusCode, String responseError) {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }

                @Override
                protected void onSuccess(final String responseBody) {
                    cache2.removeItem(answers);

                    if (callback != null) {
                        callback.onResult(true, responseBody);
                    }
                }
            });

        }
    }
}
