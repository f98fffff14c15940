/*
 * Loads and caches the organisation's App record. loadCurrent fetches the level's URL, saves the
 * JSON to OrganisationStore in a transaction on a background job, and caches the result in
 * AppCache under the app's id before calling back. current reads AppCache by organisation id,
 * falls back to the store on a miss, and fills the cache. loadSub fetches a sub-organisation and
 * builds an App without storing or caching it. save writes an App's string form through the same
 * transactional path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.store.OrganisationStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

public class OrganisationService {

    private final Context context;
    private final OrganisationLevel platform;
    private final OrganisationStore organisationStore;
    private final UserApiClient session;

    public OrganisationService(Context context, OrganisationLevel platform) {
        this.context = context;
        this.platform = platform;
        organisationStore = new OrganisationStore(context, platform);
        session = new UserApiClient(context, platform);
    }

    public void loadCurrent(final ResultCallback<App> callback)
    {
        final String url = platform.getUrl();
        // There is no null-user check here; the request is built with whatever UserApiClient
        // returns.
        User activeUser = session.getCurrentUser();
        final Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), platform, activeUser).load(url);
        request.asString().withResponse().setCallback(new JsonResponseHandler(platform)
        {
            @Override
            protected void onError(int statusCode, String message)
            {
                callback.onResult(false, null);
            }
            @Override
            protected void onSuccess(final String json)
            {

                AsyncJob.AsyncJobBuilder<App> task = new AsyncJob.AsyncJobBuilder<App>();
                task.doInBackground(new AsyncJob.AsyncAction()
                {
                    @Override
                    public Object doAsync()
                    {
                        return buildApp();
                    }

                    public App buildApp()
                    {
                        // Parsing and saving happen inside doAsync, so the store transaction runs
                        // on the background job rather than in the response callback.
                        return loadBlocking(json);
                    }
                });
                task.doWhenFinished(new AsyncJob.AsyncResultAction<App>()
                {
                    @Override
                    public void onResult(App out)
                    {
                        // The cache key here is the fetched app's id, while current reads by
                        // platform.getOrganisationId(); current finds this entry only when the two
                        // are equal.
                        AppCache.getInstance().put(out.getId(), out);
                        callback.onResult(true, out);
                    }
                });
                task.create().start();
            }
        });
    }

    public void save(App app){
        // The App returned by loadBlocking is dropped; this call only persists the app's JSON.
        loadBlocking(app.toString());
    }

    public App current(){
        AppCache cache = AppCache.getInstance();
        Object out = cache.get(platform.getOrganisationId());
        if(out != null){
            return (App)out;
        }else{
            // On a cache miss the stored App is read and put into the cache, so later calls skip
            // the store.
            out = organisationStore.find();
            cache.put(platform.getOrganisationId(), (App) out);
        }
        return (App)out;
    }

    public void loadSub(String scope, final ResultCallback<App> callback)
    {
        // The scope is appended directly after sub_organisations/; for example "east" gives
        // sub_organisations/east.
        final String url = platform.toJsonUrlForId("sub_organisations/"+scope);
        User activeUser = session.getCurrentUser();
        final Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), platform, activeUser).load(url);
        request.asString().withResponse().setCallback(new JsonResponseHandler(platform)
        {
            @Override
            protected void onError(int statusCode, String message)
            {
                callback.onResult(false, null);
            }
            @Override
            protected void onSuccess(final String json)
            {

                AsyncJob.AsyncJobBuilder<App> task = new AsyncJob.AsyncJobBuilder<App>();
                task.doInBackground(new AsyncJob.AsyncAction()
                {
                    @Override
                    public Object doAsync()
                    {
                        return buildApp();
                    }

                    public App buildApp()
                    {
                        // Unlike loadCurrent, the sub-organisation is neither saved to the store
                        // nor put in AppCache.
                        App app = new App(JsonParser.parse(json));
                        return app;
                    }
                });
                task.doWhenFinished(new AsyncJob.AsyncResultAction<App>()
                {
                    @Override
                    public void onResult(App out)
                    {
                        callback.onResult(true, out);
                    }
                });
                task.create().start();
            }
        });
    }

    //region Private Methods
    private App loadBlocking(final String json)
    {
        App item = null;
        try
        {
            // Success is marked only after saveValue returns. endTransaction sits in finally, so
            // the transaction is closed even when saveValue throws; in that case the exception
            // propagates and nothing is returned.
            organisationStore.beginTransaction();
            item = (App)organisationStore.saveValue(json);
            organisationStore.markTransactionSuccessful();
        }
        finally
        {
            organisationStore.endTransaction();
        }
        return item;
    }
    //endregion
}
