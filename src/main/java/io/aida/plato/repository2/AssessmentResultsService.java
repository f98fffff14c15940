/*
 * Connects assessment attempts to a base item repository so that reads always yield an attempt and
 * saves go to the server. getItem and create forward to getOrCreateResult and submitAnswers.
 * getOrCreateResult returns the inherited lookup when it finds one; otherwise it returns a new
 * unsaved attempt. submitAnswers posts a completed attempt as JSON to the results path of its
 * assessment. Only after the server reports success does it save the attempt to the inherited
 * cache and run the callback.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.model.User;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserAssessmentAnswerStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonBuilder;

import org.json.JSONObject;

public class AssessmentResultsService extends ItemRepository {

    @Override
    public void create(TrackedItem tracked, ResultCallback callback){
        // The cast assumes every tracked item passed in is an AssessmentAttempt; any other subtype
        // throws ClassCastException before any request is made.
        submitAnswers((AssessmentAttempt)tracked, callback);
    }

    @Override
    public TrackedItem getItem(String id){
        // Unlike the inherited lookup, this override never returns null, because a missing result
        // is replaced by a fresh attempt.
        return getOrCreateResult(id);
    }

    public AssessmentResultsService(Context context, String endpoint, OrganisationLevel level) {
        super(context, endpoint, level, new UserAssessmentAnswerStore(context,level,AppPreferences.getAttendeeIdentity(context, level), endpoint));
    }

    @Override
    public String buildPath(final String id) {
        // The id is the assessment id; for example "12" becomes /assessments/12/assessment_results
        // resolved against this endpoint.
        return this.config.toJsonUrl(this.endpoint, String.format("/assessments/%s/assessment_results", id));
    }


    public AssessmentAttempt getOrCreateResult(String assessmentId)
    {
        AssessmentAttempt presentationTracked = (AssessmentAttempt)super.getItem(assessmentId);
        if(presentationTracked == null)
        {
            // The new attempt holds the assessment id and an empty answers object, so callers can
            // fill in answers straight away; it is not stored until it is submitted.
            JsonBuilder builder = new JsonBuilder()
                    .put( "assessment_id", assessmentId)
                    .put( "assessment_answers", new JSONObject());

            presentationTracked = new AssessmentAttempt(builder.build());
        }
        return presentationTracked;
    }


    public void submitAnswers(final AssessmentAttempt item, final ResultCallback<String> callback)
    {
        final User activeUser = session.getCurrentUser();
        // An attempt that is not complete sends nothing and never calls the callback.
        if(item.getComplete()){
            final Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, activeUser).load(buildPath(item.getKey()));
            final JsonObject requestBody = new JsonObject();
            requestBody.add("assessment_id",new JsonPrimitive(item.getKey()));
            JSONObject answers = item.getAnswers();
            // The org.json answers are turned into a Gson tree by reparsing their string form,
            // because the request body is built from Gson types.
            JsonObject element = (JsonObject)new JsonParser().parse(answers.toString());
            requestBody.add("assessment_answers", element);
            requestBody.add("start_time",new JsonPrimitive(Long.valueOf(item.getStartTime())));
            requestBody.add("end_time",new JsonPrimitive(Long.valueOf(item.getEndTime())));
            requestBody.add("assessment_answers", element);
            requestBody.add("device_id",new JsonPrimitive(AppPreferences.getDeviceId(context)));
            request.setJsonObjectBody(requestBody);
            request.asString().withResponse().setCallback(new JsonResponseHandler(config)
            {
                @Override
                protected void onError(int statusCode, String message)
                {
                    if(callback!=null) {
                        callback.onResult(false, null);
                    }
                }
                @Override
                protected void onSuccess(final String json)
                {
                    //Keep local cache up to date
                    cache.save(item);
                    if(callback!=null) {
                        callback.onResult(true, json);
                    }
                }
            });
        }
    }
}
