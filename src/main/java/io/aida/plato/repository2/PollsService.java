/*
 * Feed repository for polls, backed by PollStore, with two extra calls: publishing a poll and
 * listing polls by published state. Both first ask their UserApiClient for the current user and
 * fail without a request when there is none. Both build URLs from getPath, so a change to "polls"
 * moves both calls along with the base repository's path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PollList;
import io.aida.plato.model.User;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.PollStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

public class PollsService extends BaseRepository<PollList> {

    private final UserApiClient session;

    public PollsService(Context context, String feedId, OrganisationLevel level){
        super(context,feedId, level, new PollStore(context, feedId, level));
        session=new UserApiClient(context, level);
    }

    public void publish(String id, final ResultCallback<Void> callback)
    {
        final User activeUser = session.getCurrentUser();
        if(activeUser == null){
            callback.onResult(false, null);
            return;
        }

        // For id "5" this builds polls/5/publish under the endpoint, and the id is also sent as a
        // form body parameter.
        final String url = config.toJsonUrl(endpoint, String.format("%s/%s/publish",getPath(),id));
        final Builders.Any.U request = (Builders.Any.U) RequestFactory.of(context.getApplicationContext(), config, activeUser)
                .load(url)
                .setBodyParameter("id", id);
        request.asString().withResponse().setCallback(new JsonResponseHandler(config)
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


    public void fetchPublished(Boolean isPublished, final ResultCallback<PollList> callback)
    {
        final User activeUser = session.getCurrentUser();
        if(activeUser == null){
            // A missing user gives null, while an HTTP error below gives an empty PollList, so
            // callers must handle both.
            callback.onResult(false, null);
            return;
        }

        final String url = config.toJsonUrl(endpoint, getPath());
        // A null isPublished throws NullPointerException when it is turned into the query string.
        final Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, activeUser).load(url).addQuery("is_published", isPublished.toString());
        request.asString().withResponse().setCallback(new JsonResponseHandler(config)
        {
            @Override
            protected void onError(int statusCode, String message)
            {
                callback.onResult(false, new PollList());
            }
            @Override
            protected void onSuccess(final String json)
            {
                // The array is parsed directly in the response callback, not on a background job.
                PollList out = new PollList(JsonParser.parseArray(json));
                callback.onResult(true, out);
            }
        });

    }

    @Override
    protected String getPath() {
        return "polls";
    }
}
