/*
 * Caches lists of TrackedItem entries and sends single items to the server. A dirty flag in the
 * cache records which rows are not yet accepted. stageAndCreate saves an item as unsynced,
 * registers syncAll with ModelRepository.syncWhenOnline so dirty rows are resent after a
 * reconnect, then tries create at once. A successful create marks the row clean. The enabled flag
 * gates both create and syncAll, so with sync disabled items are only written to the cache. Reads
 * go to the cache directly or on a background job through loadAsync.
 */
package io.aida.plato.data.base;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.model.User;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListRepository<I extends TrackedItem, T extends ArrayList<I>> {

    protected final Context context;
    protected final UserApiClient session;
    protected final String endpoint;
    protected final FeatureUserItemListRepository<I, T> cache;
    protected final OrganisationLevel config;
    /**
     * Replaced by enableSync in the constructor; when false, create and syncAll return without
     * sending anything.
     */
    protected boolean enabled = false;
    /**
     * Chooses between multipart form parameters and a POSTed JSON body in create.
     */
    private boolean useJsonBody;

    public ListRepository(Context context, String path,
                          OrganisationLevel config,
                          FeatureUserItemListRepository<I, T> cache,
                          boolean enableSync, boolean useJsonBody) {
        this.context = context;
        this.endpoint = path;
        this.config = config;
        this.cache = cache;
        this.useJsonBody = useJsonBody;
        this.session = new UserApiClient(context, config);
        this.enabled = enableSync;
    }

    public void stageAndCreate(final I item, final ResultCallback<String> callback) {
        // Saved as unsynced before any request, so a failed or interrupted send leaves the row for
        // syncAll to retry.
        cache.saveEntity(item, false);
        // The key is the class name plus "/" plus endpoint; a later registration under the same
        // key replaces the earlier runnable.
        ModelRepository.syncWhenOnline(context, getClass().getName() + "/" + endpoint, new Runnable() {
            @Override
            public void run() {
                syncAll();
            }
        });
        // When enabled is false, create returns immediately and this callback is never invoked.
        create(item, callback);
    }

    public void cacheItem(final I item, boolean isSynced) {
        cache.saveEntity(item, isSynced);
    }

    public void cacheItemAt(final I item, long timeStamp, boolean isSynced) {
        cache.updateEntity(item, timeStamp, isSynced);
    }

    public T getItem(String key) {
        T t = cache.loadForItem(key);
        return t;
    }

    public T getAllItems() {
        T t = cache.loadAll();
        return t;
    }


    public void loadAsync(final ActivityBoundCallback<T> callback) {
        new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<T>().doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<T>() {
            @Override
            public T doAsync() {
                return loadAllItems();
            }

            public T loadAllItems() {
                T t = getAllItems();
                return t;
            }
        }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<T>() {
            @Override
            public void onResult(T result) {
                callback.dispatch(true, result);
            }
        }).create().start();
    }

    public void cacheWithTimestamp(final I item) {
        cache.deleteEntity(item, item.getTimestamp());
    }

    public void syncAll() {
        if (!enabled) return;
        // Each dirty row is sent with a null callback, and requests are started one after another
        // without waiting for replies; only successful ones clear the dirty flag.
        ArrayList<I> cached = cache.loadDirty();
        for (I item : cached) {
            create(item, null);
        }
    }


    public void create(final I item, final ResultCallback<String> callback) {
        // Nothing is sent while syncing is disabled
        if (!enabled) return;
        User user = session.getCurrentUser();

        if (!useJsonBody) {
            com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user).load(buildPath(item.getKey()));
            try {
                // item.toString() must be a JSON object; if it fails to parse, the error is
                // printed and the request still goes out carrying only device_id.
                JSONObject object = new JSONObject(item.toString());
                Iterator i = object.keys();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    // Each top-level field becomes one multipart parameter, read through
                    // getString.
                    request.setMultipartParameter(key, object.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setMultipartParameter("device_id", AppPreferences.getDeviceId(context));
            request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
                @Override
                protected void onError(int statusCode, String responseString) {
                    if (callback != null) callback.onResult(false, null);
                }

                @Override
                protected void onSuccess(String responseString) {
                    // Only success clears the dirty flag; on error the row stays dirty and will be
                    // resent by the next syncAll.
                    cache.markClean(item);
                    if (callback != null) callback.onResult(true, responseString);
                }
            });

        } else {
            // Unlike the multipart branch, unparseable or non-object output from toString throws
            // here instead of being caught.
            JsonObject body =  (JsonObject) new JsonParser().parse(item.toString());
            body.addProperty("device_id", AppPreferences.getDeviceId(context));
            // Sent as a POST to the subclass's path for the item's key.
            com.koushikdutta.ion.builder.Builders.Any.F request = (com.koushikdutta.ion.builder.Builders.Any.F) RequestFactory.of(context.getApplicationContext(), config, user).post(buildPath(item.getKey())).setJsonObjectBody(body);

            request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
                @Override
                protected void onError(int statusCode, String responseString) {
                    if (callback != null) callback.onResult(false, null);
                }

                @Override
                protected void onSuccess(String responseString) {
                    cache.markClean(item);
                    if (callback != null) callback.onResult(true, responseString);
                }
            });
        }

    }

    /**
     * Subclasses map an item key to the URL used for its request.
     */
    public abstract String buildPath(String key);


}
