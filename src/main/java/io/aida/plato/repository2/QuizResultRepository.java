/*
 * Keeps the attendee's answers to a quiz. ItemRepository reads them through buildPath and a
 * UserQuizAnswerStore keyed by attendee identity and endpoint, and submitQuizAnswers sends them.
 * Submission turns the org.json answer map into a Gson body holding quiz_id, quiz_answers and
 * device_id, and sends it as the current session user. Only after the server succeeds are the
 * answers written to the local cache and the callback told.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.QuizAnswers;
import io.aida.plato.model.User;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserQuizAnswerStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps track of the answers the user has already given to a particular quiz
 */

public class QuizResultRepository extends ItemRepository<QuizAnswers> {
    public QuizResultRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new UserQuizAnswerStore(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration), endpoint));
    }

    @Override
    public String buildPath(String id) {
        // The same URL serves for reading results and as the submission target, so both use
        // /quizzes/<id>/quiz_results.
        return config2.toJsonUrl(endpoint, String.format("/quizzes/%s/quiz_results", id));
    }

    public void submitQuizAnswers(final QuizAnswers answers, final ResultCallback<String> callback) {
        User user = session2.getCurrentUser();
        // The quiz key is used twice: as the id in the URL and as the quiz_id field of the body.
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context20.getApplicationContext(), config2, user).load(buildPath(answers.getKey()));

        JsonObject requestJson = new JsonObject();
        requestJson.add("quiz_id", new JsonPrimitive(answers.getKey()));

        JsonObject answersJson = new JsonObject();
        JSONObject quizAnswers = answers.getAnswers();
        // Each entry maps a question key to an array of answers, and every element is copied as a
        // string. So {"q1": ["a","b"]} becomes quiz_answers {"q1": ["a","b"]} in the Gson body.
        Iterator<String> iterator = quizAnswers.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            JSONArray answer = JsonParser.getArray(quizAnswers, key);
            JsonArray answersArray = new JsonArray();
            for(int i = 0; i < answer.length(); i++) {
                answersArray.add(new JsonPrimitive(JsonParser.getString(answer, i)));
            }

            answersJson.add(key, answersArray);
        }
        requestJson.add("quiz_answers", answersJson);
        // The device id from AppPreferences goes with every submission, next to the quiz id and
        // answers.
        requestJson.add("device_id", new JsonPrimitive(AppPreferences.getDeviceId(context20)));
        request.setJsonObjectBody(requestJson);

        request.asString().withResponse().setCallback(new JsonResponseHandler(config2) {
            @Override
            protected void onSuccess(final String response) {
                // The cache is written only after the server accepts, so the local store never
                // holds answers the server refused.
                cache2.save(answers);
                // The callback is optional here, and a null callback just skips notification on
                // either outcome.
                if(callback != null) {
                    callback.onResult(true, response);
                }
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                if(callback != null) {
                    callback.onResult(false, null);
                }
            }
        });
    }
}
