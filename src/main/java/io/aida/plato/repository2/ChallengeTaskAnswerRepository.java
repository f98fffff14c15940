/*
 * Loads and submits the user's answers to the tasks of one challenge. Reads go through
 * ItemRepository and a per-attendee answer cache, with an empty submission as the fallback. Writes
 * send text answers as a JSON post and photo answers as a multipart upload, and save the answer to
 * the cache only after the server accepts it. The create and getItem overrides route the base
 * class's generic calls into this flow.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.model.User;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserChallengeTaskAnswerRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;

import java.io.File;

import org.json.JSONObject;

public class ChallengeTaskAnswerRepository extends ItemRepository {
    /**
     * Set once for the life of the repository; every URL built here nests task answers under this
     * challenge.
     */
    private final String challengeId;

    public ChallengeTaskAnswerRepository(Context c, String endpoint, String challengeId, OrganisationLevel config) {
        // The cache store is keyed by the attendee identity read from preferences when the
        // repository is built.
        super(c, endpoint, config, new UserChallengeTaskAnswerRepository(c, config, AppPreferences.getAttendeeIdentity(c, config), endpoint));
        this.challengeId = challengeId;
    }

    @Override
    public String buildPath(String challengeTaskId) {
        return config.toJsonUrl(endpoint, String.format("/challenges/%s/challenge_tasks/%s/challenge_task_answers", challengeId, challengeTaskId));
    }

    public TaskSubmission getTaskAnswer(String challengeTaskId) {
        // Calls super.getItem directly, because this class's getItem override delegates here and
        // would otherwise recurse.
        TaskSubmission answer = (TaskSubmission) super.getItem(challengeTaskId);
        if (answer == null) {
            // When nothing is cached, returns a fresh submission for the task with an empty
            // answers object, so callers never receive null.
            JSONObject jsonObject = new JsonBuilder()
                    .put("challenge_task_id", challengeTaskId)
                    .put("challenge_task_answers", new JSONObject())
                    .build();
            answer = new TaskSubmission(jsonObject);
        }
        return answer;
    }

    public void submitAnswer(TaskSubmission answer, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        // Incomplete answers are not sent and the callback is not called. A blank photo URL takes
        // the text path; any photo URL takes the upload path.
        if (answer.isComplete()) {
            if (StringUtils.isBlank(answer.getPhotoUrl())) {
                postTextAnswer(answer, callback, user);
            } else {
                postPhotoAnswer(answer, callback, user);
            }
        }
    }

    private void postTextAnswer(final TaskSubmission answer, final ResultCallback<String> callback, User user) {
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user)
                .load(buildItemUrl(answer.getKey()));
        JsonObject postParams = new JsonObject();
        postParams.add("challenge_task_id", new JsonPrimitive(answer.getKey()));
        postParams.add("moves", new JsonPrimitive(answer.getMoves()));
        // The answers are held as org.json but the body is a Gson object, so they are converted by
        // serialising to text and parsing that text back.
        JSONObject jsonAnswers = answer.getAssessmentAnswers();
        JsonParser parser = new JsonParser();
        JsonObject answers = (JsonObject) parser.parse(jsonAnswers.toString());
        postParams.add("challenge_task_answers", answers);
        postParams.add("device_id", new JsonPrimitive(AppPreferences.getDeviceId(context)));
        request.setJsonObjectBody(postParams);
        request.asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }

                    @Override
                    protected void onSuccess(String response) {
                        // The local cache is updated only on success, so a failed submit leaves
                        // the previously cached answer in place.
                        cache.save(answer);
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }
                });
    }

    /**
     * Sends only the photo file as a multipart part; the moves and text answers are not part of
     * this request.
     */
    private void postPhotoAnswer(final TaskSubmission answer, final ResultCallback<String> callback, User user) {
        ((com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory
                .of(context.getApplicationContext(), config, user)
                .load(buildItemUrl(answer.getKey()))
                .setMultipartFile("photo", "image/png", new File(answer.getPhotoUrl())))
                .asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }

                    @Override
                    protected void onSuccess(String response) {
                        cache.save(answer);
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }
                });
    }

    @Override
    public void create(TrackedItem answer, ResultCallback callback) {
        submitAnswer((TaskSubmission) answer, callback);
    }

    @Override
    public TrackedItem getItem(String id) {
        return getTaskAnswer(id);
    }
}
