/*
 * Keeps TrackedItem entries in a UserItemRepository cache and pushes them to the server one at a
 * time. A dirty flag in the cache records what still has to be sent. markUnsynced saves an item
 * dirty and registers syncAll in a static map, and one connectivity receiver replays that map
 * whenever the network returns. create and update then send the item and mark it clean on success.
 * The static staged map and watching context are shared by every ModelRepository and
 * ListRepository in the process. useJsonBody, fixed at construction, chooses multipart parameters
 * or a JSON body for every request.
 */
package io.aida.plato.data.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.model.User;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModelRepository<T extends TrackedItem> {

    protected final Context context;
    protected final UserApiClient session;
    protected final UserItemRepository<T> cache;
    protected final OrganisationLevel config;
    /**
     * The three-argument constructor sets this to false, so those repositories always send
     * multipart form parameters.
     */
    private final boolean useJsonBody;
    /**
     * Maps a repository key to the runnable that reruns its syncAll; static, so it outlives
     * individual repository instances.
     */
    private static final Map<String, Runnable> staged = new HashMap<>();
    /**
     * The application context the receiver was registered on, compared by identity to decide
     * whether to register again.
     */
    private static Context watching;

    public ModelRepository(Context context, OrganisationLevel config, UserItemRepository<T> cache) {
        this.context = context;
        this.config = config;
        this.cache = cache;
        this.session = new UserApiClient(context, config);
        this.useJsonBody = false;
    }

    public ModelRepository(Context context, OrganisationLevel config, UserItemRepository<T> cache, boolean useJsonBody) {
        this.context = context;
        this.config = config;
        this.cache = cache;
        this.useJsonBody = useJsonBody;
        this.session = new UserApiClient(context, config);
    }

    public void createAndCache(final T item, final ResultCallback<String> callback) {
        // The item is cached as synced only after the server accepts it; on failure nothing is
        // written locally.
        ResultCallback<String> itemCallback = new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String userId) {
                if (success) {
                    cache.saveEntity(item, true);
                }
                // Called for both outcomes, so callback must be non-null here, unlike create.
                callback.onResult(success, userId);
            }
        };
        create(item, itemCallback);
    }

    public void stageAndCreate(final T item, final ResultCallback<String> callback) {
        // The dirty row is written and registered for reconnect sync before the first attempt.
        markUnsynced(item);
        create(item, callback);
    }

    public void saveAndSync(final T item) {
        markUnsynced(item);
        // Fire-and-forget: with a null callback, success only shows up as the row being marked
        // clean.
        create(item, null);
    }

    public void save(T item) {
        saveAndSync(item);
    }

    public void markUnsynced(final T item) {
        cache.saveEntity(item, false);
        // For an ItemRepository subclass with endpoint "notes", the key is its full class name
        // followed by "/notes"; other subclasses get the class name followed by "/".
        syncWhenOnline(context, getClass().getName() + "/" + (this instanceof ItemRepository ? ((ItemRepository) this).endpoint : ""), new Runnable() {
            @Override
            public void run() {
                syncAll();
            }
        });
    }

    // Each repository that staged rows sends its dirty rows again when the network comes back
    static void syncWhenOnline(Context context, String key, Runnable sync) {
        // The first call, or a call from a different application context, clears all staged
        // entries and registers a new receiver.
        if (watching != context.getApplicationContext()) {
            watching = context.getApplicationContext();
            staged.clear();
            watching.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The sticky broadcast delivered on registration is skipped, as is any
                    // broadcast flagged with no connectivity, so staged syncs run only on a later
                    // change to a connected state.
                    if (!isInitialStickyBroadcast() && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        // Iterates a copy of the values, so the loop is unaffected if staged
                        // changes while the syncs run.
                        for (Runnable sync : new ArrayList<>(staged.values())) {
                            sync.run();
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // A repeat registration under the same key replaces the earlier runnable, so each key
        // holds at most one sync.
        staged.put(key, sync);
    }

    public void cacheItem(final T item, boolean synced) {
        cache.saveEntity(item, synced);
    }

    public void updateAndCache(final T item, final ResultCallback<String> callback) {
        ResultCallback<String> itemCallback = new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String userId) {
                if (success) {
                    // storeItem passes the item to cache.deleteEntity, so a successful update
                    // removes the cached row.
                    storeItem(item);
                }
                // Called on both outcomes; callback must be non-null.
                callback.onResult(success, userId);
            }
        };
        update(item, itemCallback);
    }

    public void storeItem(T t) {
        cache.deleteEntity(t);
    }

    public T getItem(String key) {
        T t = cache.findByItemId(key);
        return t;
    }

    public String buildItemUrl(String params) {
        // create and update build their URLs through the same buildPath.
        return buildPath(params);
    }

    public abstract String buildPath(String params);

    public void syncAll() {
        // Unlike ListRepository, there is no enabled gate; every dirty row is sent with a null
        // callback.
        ArrayList<T> cached = cache.loadDirty();
        for (T item : cached) {
            create(item, null);
        }
    }

    public void syncAllWithCallback(final ResultCallback<T> callback) {
        ArrayList<T> cached = cache.loadDirty();
        for (final T item : cached) {
            // The callback runs once per dirty item, after that item's request finishes, and
            // receives the item; with no dirty rows it is never called.
            this.create(item, new ResultCallback<String>() {
                @Override
                public void onResult(boolean success, String result) {
                    callback.onResult(true, item);
                }
            });
        }
    }

    public void importJson(JSONArray arr) {
        for (int i=0; i < arr.length(); i++) {
            JSONObject data = JsonParser.getObject(arr, i);
            // Entries for which JsonParser.getObject returns null are skipped; every other entry
            // is saved as already synced.
            if (data != null) {
                T entity = cache.createEntity(-1L, 0, data.toString());
                cache.saveEntity(entity, true);
            }
        }
    }

    public ArrayList<T> getCachedList() {
        ArrayList<T> cached = cache.loadAll();
        return cached;
    }

    public void loadAsync(final ActivityBoundCallback<ArrayList<T>> callback) {
        new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<ArrayList<T>>().doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<ArrayList<T>>() {
            @Override
            public ArrayList<T> doAsync() {
                // The cache read runs on the background job, and dispatch always reports true.
                return loadCachedList();
            }

            public ArrayList<T> loadCachedList() {
                ArrayList<T> cached = getCachedList();
                return cached;
            }
        }).doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ArrayList<T>>() {
            @Override
            public void onResult(final ArrayList<T> result) {
                callback.dispatch(true, result);
            }
        }).create().start();
    }

    public void create(final T item, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        // Items are sent either as form parameters or as a JSON body
        if (!useJsonBody) {
            com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user).load(buildPath(item.getKey()));
            try {
                // If toString is not valid JSON, the error is printed and the request is sent with
                // only device_id.
                JSONObject object = new JSONObject(item.toString());
                Iterator i = object.keys();
                while (i.hasNext()) {
                    String key = (String) i.next();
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
                    // Only a successful reply clears the dirty flag; on error the row stays for
                    // the next syncAll.
                    cache.markClean(item);
                    if (callback != null) callback.onResult(true, responseString);
                }
            });
        } else {
            // A parse failure or non-object JSON throws here instead of being caught.
            JsonObject body = (JsonObject) new com.google.gson.JsonParser().parse(item.toString());
            body.addProperty("device_id", AppPreferences.getDeviceId(context));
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


    public void update(final T item, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        if (!useJsonBody) {
            // update issues its request with the builder's delete method to buildItemUrl, sending
            // the same fields as create.
            com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user).delete(buildItemUrl(item.getKey()));
            try {
                JSONObject object = new JSONObject(item.toString());
                Iterator i = object.keys();
                while (i.hasNext()) {
                    String key = (String) i.next();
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
                    // Success clears the dirty flag just as create does.
                    cache.markClean(item);
                    if (callback != null) callback.onResult(true, responseString);
                }
            });
        } else {


            JsonObject body = (JsonObject) new com.google.gson.JsonParser().parse(item.toString());
            body.addProperty("device_id", AppPreferences.getDeviceId(context));
            // The JSON branch sets the same body as create on a delete request to the item URL.
            com.koushikdutta.ion.builder.Builders.Any.F request = (com.koushikdutta.ion.builder.Builders.Any.F) RequestFactory.of(context.getApplicationContext(), config, user).delete(buildItemUrl(item.getKey())).setJsonObjectBody(body);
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




}
