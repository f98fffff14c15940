/*
 * Requests one page of the current attendee's feed items, narrowed by a list of filters, and
 * passes the parsed FeedItemList to a callback. Each call sends its own request; nothing is cached
 * here.
 */
package io.aida.plato.repository2;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.model.User;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

public class ItemsRepository {

    private final Context context;
    private final OrganisationLevel config;
    private final UserApiClient session;

    public ItemsRepository(Context context, OrganisationLevel config) {
        this.context = context;
        this.config = config;
        this.session = new UserApiClient(context, config);
    }

    public void loadItems(ResultCallback<FeedItemList> callback, List<String> filters) {
        // Empty before and after values are passed straight to fetchItems.
        fetchItems("", "", callback, filters);
    }

    public void fetchItems(String before, String after, final ResultCallback<FeedItemList> callback, List<String> filters) {
        User user = session.getCurrentUser();
        // The path is built from the attendee identity; for identity "abc" it is
        // "users/abc/feed_items".
        String path = String.format("users/%s/feed_items", AppPreferences.getAttendeeIdentity(context, config));
        // The page size comes from AppConfig. The filters are joined with commas, so ["a", "b"]
        // adds "&filters=a,b" and an empty list adds "&filters=".
        String url = config.publishedUrl(null, path, before, after, String.valueOf(AppConfig.INSTANCE.getPageSize()))
                + "&filters=" + TextUtils.join(",", filters);
        RequestFactory.of(context.getApplicationContext(), config, user).load(url)
                .asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                // On any error the callback receives false and a null list.
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                callback.onResult(true, new FeedItemList(JsonParser.parseArray(responseString)));
            }
        });
    }
}
