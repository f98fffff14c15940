/*
 * Fetches one entity of type T from a feature endpoint, stores it in an EntityRepository cache,
 * and serves it back from that cache. Request methods take the current user from the UserApiClient
 * session and pass the URL to RequestFactory. loadAll and fetch use buildUrl, which subclasses may
 * override. fetchRaw uses buildItemUrl and returns the body untouched. loadAll saves the response
 * through parseItem in a transaction on a background job. fetch converts the response with
 * cache.loadEntity on the callback thread. clearCache and parseItem both wrap their cache writes
 * in begin, mark-successful and end transaction calls, and loadAsync reads the stored value on a
 * background job.
 */
package io.aida.plato.data.base;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.User;
import io.aida.plato.repository.EntityRepository;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

/**
 * Implementing Fetchable lets callers take any subclass through fetch alone.
 */
public abstract class BaseRepository<T> implements Fetchable<T> {

    protected final UserApiClient session;
    protected final Context context;
    protected final OrganisationLevel config;
    protected String endpoint;
    protected EntityRepository<T> cache;

    public BaseRepository(Context context, String endpoint, OrganisationLevel config, EntityRepository<T> cache) {
        this.context = context;
        this.endpoint = endpoint;
        this.config = config;
        this.cache = cache;
        session = new UserApiClient(context, config);
    }

    protected abstract String getPath();

    public void loadAll(final ResultCallback<T> callback) {
        User user = session.getCurrentUser();
        // Empty page and params are passed through to config.publishedUrl unchanged.
        String url = buildUrl("", "");
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user).load(url);
        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseString) {
                // Parse and store the response off the calling thread, then deliver the result
                new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<T>().doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<T>() {
                    @Override
                    public T doAsync() {
                        // The cache write runs in the background job, not on the response
                        // callback.
                        return parseItem(responseString);
                    }
                }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<T>() {
                    @Override
                    public void onResult(T result) {
                        // Reported as success even if parseItem returned null.
                        callback.onResult(true, result);
                    }
                }).create().start();
            }
        });
    }

    @Override
    public void fetch(String page, String params, final ResultCallback<T> callback) {
        User user = session.getCurrentUser();
        String url = buildUrl(page, params);
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user).load(url);
        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                T p = (T) cache.loadEntity(responseString);
                callback.onResult(true, p);
            }
        });
    }

    /**
     * Skips the cache entirely and delivers the response body as a string; on error the caller
     * gets (false, null).
     */
    public void fetchRaw(String params, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        // Uses the per-item URL, not buildUrl, so subclass overrides of buildUrl do not affect
        // this request.
        String url = buildItemUrl(params);
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user).load(url);
        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                callback.onResult(true, responseString);
            }
        });
    }

    protected String buildItemUrl(String params) {
        // With getPath "connect" and params "42", the path given to buildFeatureUrl is
        // "connect/42.json?is_published=true".
        return config.buildFeatureUrl(endpoint, String.format("%s/%s.json?is_published=true", getPath(), params));
    }

    protected String buildUrl(String page, String params) {
        // ConnectGroupUsers overrides this, so its page and params never reach publishedUrl.
        return config.publishedUrl(endpoint, getPath(), page, params, getAppVersion());
    }

    public void clearCache() {
        // The delete counts only if deleteAll returns normally; a throw skips
        // markTransactionSuccessful, endTransaction still runs, and the exception propagates.
        try {
            cache.beginTransaction();
            cache.deleteAll();
            cache.markTransactionSuccessful();
        } finally {
            cache.endTransaction();
        }
    }

    public void loadAsync(final ActivityBoundCallback<T> callback) {
        new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<T>().doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<T>() {
            @Override
            public T doAsync() {
                // Runs on the background job; dispatch always reports true, with null when nothing
                // is cached.
                return getCached();
            }
        }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<T>() {
            @Override
            public void onResult(T t) {
                callback.dispatch(true, t);
            }
        }).create().start();
    }


    /**
     * Public here, unlike in AbstractRepository, so callers can store a response string they
     * fetched themselves. If saveValue throws, the transaction is ended without being marked
     * successful and the exception propagates.
     */
    public T parseItem(String responseString) {
        T p = null;
        try {
            cache.beginTransaction();
            p = cache.saveValue(responseString);
            cache.markTransactionSuccessful();
        } finally {
            cache.endTransaction();
        }
        return p;
    }

    public T getCached() {
        T t = cache.find();
        return t;
    }

    protected String getAppVersion() {
        // The version slot of the URL receives the page size as a string, for example 20 becomes
        // "20".
        return String.valueOf(AppConfig.INSTANCE.getPageSize());
    }
}
