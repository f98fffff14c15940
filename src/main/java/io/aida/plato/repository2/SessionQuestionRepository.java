/*
 * Lists and creates audience questions for one session. BaseRepository loads them from
 * sessions/<sessionId>/questions into a SessionQuestionStore. createQuestion posts a new title to
 * that same URL as the current user. The session id is fixed in the constructor and read by
 * getPath, so both loading and creating target that one session.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TimelineQuestionList;
import io.aida.plato.model.User;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.SessionQuestionStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

/**
 * Session Question Repository
 */

public class SessionQuestionRepository extends BaseRepository<TimelineQuestionList> {
    @Override
    protected String getPath() {
        return "sessions/"+sessionId+"/questions";
    }

    @Override
    protected String buildUrl(String sortNameFilter, String categoryFilter) {
        // Both filters are ignored, so the question list URL is always the plain endpoint plus
        // session path, e.g. sessions/s5/questions.
        return config.toJsonUrl(endpoint, getPath());
    }

    private final String sessionId;
    private final UserApiClient userSessionProvider;

    public SessionQuestionRepository(Context context, String endpoint, String sessionId, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new SessionQuestionStore(context, endpoint, sessionId, configuration));
        userSessionProvider = new UserApiClient(context, configuration);
        // getPath, and through it buildUrl, reads this field to pick the session.
        this.sessionId = sessionId;
    }

    public void createQuestion(final String title, final ResultCallback<TimelineQuestionList> callback) {
        User user = userSessionProvider.getCurrentUser();

        // A title made only of spaces counts as missing. With no title or no signed-in user, the
        // callback fails without any request.
        boolean missingTitle = title == null || title.trim().isEmpty();

        if(user != null && !missingTitle) {
            user.getSessions();

            // The title is sent trimmed, along with the device id, as multipart fields to the same
            // URL the list is loaded from.
            com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).load(buildUrl("", ""))
                    .setMultipartParameter("title", title.trim()).setMultipartParameter("device_id", AppPreferences.getDeviceId(context));

            request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
                @Override
                protected void onSuccess(final String response) {
                    // The reply is parsed with the repository's own parseItem, so the callback
                    // gets a TimelineQuestionList built from what the server returns.
                    TimelineQuestionList questions = parseItem(response);
                    callback.onResult(true, questions);
                }

                @Override
                protected void onError(final int statusCode, final String response) {
                    callback.onResult(false, null);
                }
            });
        } else {
            callback.onResult(false, null);
        }
    }
}
