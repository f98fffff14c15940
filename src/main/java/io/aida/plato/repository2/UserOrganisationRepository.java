/*
 * Fetches the organisations the current user belongs to and keeps the cached list in step with the
 * server. On success, fetchUserOrganisations runs mergeOrganisations on a background job. Each
 * returned App is saved through an OrganisationService for its level and cached, keeping the
 * timestamp of entries already present. Cached entries absent from the response are re-cached with
 * a timestamp. The callback gets true only when merging produced a list.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ListRepository;
import io.aida.plato.model.App;
import io.aida.plato.model.AppList;
import io.aida.plato.model.User;
import io.aida.plato.store.UserSubOrganisationStore;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOrganisationRepository extends ListRepository<App, AppList> {

    public UserOrganisationRepository(Context context, String endpoint, OrganisationLevel config) {
        // A missing attendee identity becomes an empty string for the store key.
        super(context,
                endpoint,
                config,
                new UserSubOrganisationStore(context, config, AppPreferences.getAttendeeIdentity(context, config) == null ? "" : AppPreferences.getAttendeeIdentity(context, config), endpoint),
                false,
                false);
    }

    @Override
    public String buildPath(String path) {
        // Returns an empty path, because fetchUserOrganisations builds its own URL.
        return "";
    }

    public void fetchUserOrganisations(final ResultCallback<AppList> callback) {
        final User currentUser = session.getCurrentUser();

        // Without a user, failure is reported at once and no request is sent.
        if (currentUser == null) {
            callback.onResult(false, null);

            return;
        }

        // For example, user 8 gives users/8/user_organisations, which is then resolved by the
        // config's id-based URL builder.
        String path = "users/" + currentUser.getId() + "/user_organisations";

        String url = config.toJsonUrlForId(path);


        final com.koushikdutta.ion.builder.Builders.Any.B builder = RequestFactory.of(context.getApplicationContext(), config, currentUser).load(url);

        builder.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String body) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseBody) {
                // Merging runs in a background job, and the callback is called from doWhenFinished
                // with its result.
                new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<AppList>().doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction() {
                    @Override
                    public Object doAsync() {
                        return mergeOrganisations(responseBody);
                    }
                }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<AppList>() {
                    @Override
                    public void onResult(AppList result) {
                        // A null result means merging threw, which is reported as failure.
                        callback.onResult(result != null, result);
                    }
                }).create().start();
            }
        });
    }

    /**
     * Saves each organisation of the response and syncs the cached list with it
     * @param itemData raw data
     * @return list of business objects
     */
    private synchronized AppList mergeOrganisations(String itemData) {
        // The method is synchronized on this repository, so overlapping fetches merge one after
        // the other.
        AppList mergedList = new AppList();
        try {
            // Snapshot of the cache taken before any writes, used both to reuse timestamps and to
            // find entries the server no longer returns.
            AppList currentList = getAllItems();

            JSONArray array = JsonParser.parseArray(itemData);

            for (int i = 0 ; i < array.length(); i++) {
                JSONObject org = array.getJSONObject(i);

                App app = new App(org);

                // Each app is saved through a service built for its own organisation level.
                final OrganisationService orgService = new OrganisationService(context, app.getOrganisationLevel());

                orgService.save(app);

                mergedList.add(app);
            }

            for (App app : mergedList) {
                if (currentList.containsApp(app)) {
                    long index = currentList.getTimestampOf(app);

                    // Re-caching at the old timestamp keeps the existing entry's timestamp.
                    cacheItemAt(app, index, false);
                } else {
                    cacheItem(app, false);
                }
            }

            for (App rawItem : currentList) {
                // Entries found only in the cache are kept and re-stamped, not removed.
                if (!mergedList.containsApp(rawItem)) {
                    //item is no longer returned by the server
                    cacheWithTimestamp(rawItem);
                }
            }

            return mergedList;
        } catch (Exception e) {
            // Any exception, including a JSON parse error, ends the merge with null, and writes
            // already done stay in place.
            e.printStackTrace();
            return null;
        }
    }
}
