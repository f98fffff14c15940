/*
 * Handles the organisation's notifications endpoints for three actions: listing notifications by
 * published state, publishing one by id, and creating one from text with an optional image. Each
 * action checks for a current user through its own UserApiClient. When there is no user it fails
 * without sending a request. Listing parses the response on a background AsyncJob and delivers the
 * list when the job finishes; the other two actions report only success or failure.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.NotificationList;
import io.aida.plato.model.User;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.io.File;

public class NotificationPublisher {

    private final Context context;
    private final OrganisationLevel platform;
    private final UserApiClient session;

    public NotificationPublisher(Context context, OrganisationLevel platform) {
        this.context = context;
        this.platform = platform;
        this.session = new UserApiClient(context, platform);
    }

    public void fetchPublished(Boolean isPublished, final ResultCallback<NotificationList> callback)
    {
        final User activeUser = session.getCurrentUser();
        if(activeUser == null){
            // Failures here pass an empty list rather than null, so list consumers can iterate the
            // result without a null check.
            callback.onResult(false, new NotificationList());
            return;
        }

        final String url = platform.toJsonUrlForId("notifications");
        // isPublished is turned into a string for the query, so a null Boolean throws
        // NullPointerException before any request is made.
        final Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), platform, activeUser).load(url).addQuery("is_published", isPublished.toString());
        request.asString().withResponse().setCallback(new JsonResponseHandler(platform)
        {
            @Override
            protected void onError(int statusCode, String message)
            {
                callback.onResult(false, new NotificationList());
            }
            @Override
            protected void onSuccess(final String json)
            {
                // Parsing the JSON array runs in doInBackground, and the callback runs from
                // doWhenFinished once the list is built.
                AsyncJob.AsyncJobBuilder<NotificationList> task = new AsyncJob.AsyncJobBuilder<>();
                AsyncJob.AsyncAction buildTask = new AsyncJob.AsyncAction()
                {
                    @Override
                    public Object doAsync()
                    {
                        return buildList();
                    }

                    public NotificationList buildList()
                    {
                        NotificationList items = new NotificationList(JsonParser.parseArray(json));
                        return items;
                    }

                };
                AsyncJob.AsyncResultAction<NotificationList> postTask = new AsyncJob.AsyncResultAction<NotificationList>()
                {
                    @Override
                    public void onResult(NotificationList out)
                    {
                        callback.onResult(true, out);
                    }
                };
                task.doInBackground(buildTask);
                task.doWhenFinished(postTask);
                task.create().start();

            }
        });

    }

    public void publish(String id, final ResultCallback<Void> callback)
    {
        final User activeUser = session.getCurrentUser();

        if(activeUser == null){
            callback.onResult(false, null);
            return;
        }

        final String url = platform.toJsonUrlForId(String.format("notifications/%s/publish", id));
        // The cast to Builders.Any.U lets the id be sent as a form body parameter; the same id is
        // also part of the path.
        final Builders.Any.U request = (Builders.Any.U)RequestFactory.of(context.getApplicationContext(), platform, activeUser)
                .load(url)
                .setBodyParameter("id", id);
        request.asString().withResponse().setCallback(new JsonResponseHandler(platform)
        {
            @Override
            protected void onError(int statusCode, String message)
            {
                callback.onResult(false, null);
            }
            @Override
            protected void onSuccess(String json)
            {
                callback.onResult(true, null);
            }
        });
    }

    public void createNotification(String text, File image, final ResultCallback<Void> callback)
    {
        // Text that StringUtils.isEmpty reports as empty is rejected before the user lookup, so no
        // request is sent.
        if(StringUtils.isEmpty(text)){
            callback.onResult(false, null);
            return;
        }

        final User activeUser = session.getCurrentUser();
        if(activeUser == null){
            callback.onResult(false, null);
            return;
        }

        final String url = platform.toJsonUrlForId("notifications/crublish");
        // The notification is sent as a multipart form with trimmed text and a fixed access_level
        // of "0".
        final Builders.Any.M request = (Builders.Any.M)RequestFactory.of(context.getApplicationContext(), platform, activeUser)
                .load(url)
                .setMultipartParameter("text", text.trim())
                .setMultipartParameter("access_level", "0");

        if(image != null){
            // The image part is optional and is always labelled image/png.
            request.setMultipartFile("image", "image/png", image);
        }

        request.asString().withResponse().setCallback(new JsonResponseHandler(platform)
        {
            @Override
            protected void onError(int statusCode, String message)
            {
                callback.onResult(false, null);
            }
            @Override
            protected void onSuccess(String json)
            {
                callback.onResult(true, null);
            }
        });
    }

}
