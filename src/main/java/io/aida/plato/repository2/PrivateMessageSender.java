/*
 * Sends a private message as one multipart request to the private_messages endpoint for the
 * current user. List loading is inherited from DefaultRepository, backed by a PrivateMessageStore
 * keyed by attendee identity. UserApiClient supplies the signed-in user, whose session
 * RequestFactory uses to build the request. The caller learns only whether the send succeeded, and
 * the Post result is always null.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Post;
import io.aida.plato.model.PrivateMessageList;
import io.aida.plato.model.User;
import io.aida.plato.data.base.DefaultRepository;
import io.aida.plato.store.PrivateMessageStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.io.File;

public class PrivateMessageSender extends DefaultRepository<PrivateMessageList> {
    private final UserApiClient dataManager;

    public PrivateMessageSender(Context context, OrganisationLevel configuration) {
        super(context, configuration, new PrivateMessageStore(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration)));
        dataManager = new UserApiClient(context, configuration);
    }

    @Override
    protected String getPath() {
        return "private_messages";
    }

    public void sendMessage(String text, File image, String identity, final ResultCallback<Post> callback) {
        User user = dataManager.getCurrentUser();

        // A message needs some content: either text that is not blank, or an image file that
        // exists on disk.
        boolean missingImage = image == null || !image.exists();
        boolean missingText = text == null || text.trim().isEmpty();

        // With no signed-in user, or with both kinds of content missing, the callback fails at
        // once and no request is made. For example, text "   " with a null image counts as empty.
        if (user != null && (!missingImage || !missingText)) {
            // The text is trimmed before sending, and a null text is sent as an empty field, so
            // the text part is always present.
            com.koushikdutta.ion.builder.Builders.Any.M request = RequestFactory.of(context.getApplicationContext(), config, user).load(config.toJsonUrlForId("private_messages"))
                    .setMultipartParameter("text", text != null ? text.trim() : "");
            // The identity part is added only when one is given.
            if (identity != null) {
                request.setMultipartParameter("identity", identity);
            }

            if (image != null) {
                request.setMultipartFile("image", "image/png", image);
            }

            request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
                @Override
                protected void onSuccess(final String response) {
                    callback.onResult(true, null);
                }

                @Override
                protected void onError(final int statusCode, final String response) {
                    // The status code and response body are dropped, so callers see only false.
                    callback.onResult(false, null);
                }
            });
        } else {
            callback.onResult(false, null);
        }
    }
}
