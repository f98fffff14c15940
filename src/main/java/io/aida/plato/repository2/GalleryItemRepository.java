/*
 * Reports finished gallery items for an album to the server, queued per attendee in a
 * UserVideoCompletionStore. The sync methods replay every cached ItemRef through create. create
 * turns the item's JSON fields into multipart parameters, adds the device id and calls the finish
 * URL. A cached item is deleted only after a successful response, so items whose request fails
 * stay stored for the next sync.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.model.ItemRef;
import io.aida.plato.model.User;
import io.aida.plato.store.UserVideoCompletionStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryItemRepository extends ItemRepository<ItemRef> {

    /**
     * Passed to the store; create takes the album id from each ItemRef instead.
     */
    private String albumId;

    public GalleryItemRepository(Context context, String endpoint, OrganisationLevel config, String albumId) {
        super(context, endpoint, config, new UserVideoCompletionStore(context, config, AppPreferences.getAttendeeIdentity(context, config), endpoint, albumId));

        this.albumId = albumId;
    }

    @Override
    public String buildPath(String id) {
        // create builds its own URL without this method, which throws if called.
        throw new RuntimeException("should not be used!");
    }


    @Override
    public void syncAll() {

        // A null callback is passed, so the outcome shows only as deletions from the store.
        for(final ItemRef itemRef: cache2.loadAll()) {
            create(itemRef, null);
        }
    }

    @Override
    public void syncAllWithCallback(final ResultCallback<ItemRef> callback) {
        // One request is sent per cached item, and the callback is called once for each, with that
        // item, after its request returns; an empty cache means no calls.
        for(final ItemRef itemRef: cache2.loadAll()) {
            create(itemRef, new ResultCallback<String>() {
                @Override
                public void onResult(boolean success, String value) {
                    callback.onResult(true, itemRef);
                }
            });
        }
    }

    @Override
    public void create(final ItemRef itemRef, final ResultCallback<String> callback) {
        final User user = session2.getCurrentUser();


        // The URL uses the item's own album id and key with a null endpoint; for example, album 2
        // and key 9 give albums/2/gallery_items/9/finish.
        com.koushikdutta.ion.builder.Builders.Any.B builder =  RequestFactory.of(context20.getApplicationContext(),config2, user)
                .load(config2.toJsonUrl(null, String.format("albums/%s/gallery_items/%s/finish", itemRef.getAlbumId(), itemRef.getKey())));

        try {
            // Reads the item's top-level fields by parsing its string form, and each value is sent
            // as a string parameter.
            JSONObject object = new JSONObject(itemRef.toString());

            Iterator<String> keys = object.keys();

            while(keys.hasNext()) {
                String key = keys.next();

                String value = object.getString(key);

                builder.setMultipartParameter(key, value);
            }
        } catch (JSONException e) {
            // On a parse error, the fields added so far stay on the request and it is still sent.
            e.printStackTrace();
        }

        // device_id is added after the item's fields.
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) builder.setMultipartParameter("device_id", AppPreferences.getDeviceId(context20));

        request.asString().withResponse().setCallback(new JsonResponseHandler(config2) {
            @Override
            protected void onError(int statusCode, String responseError) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }

            @Override
            protected void onSuccess(final String responseBody) {
                // Removed from the store before the callback runs, so later syncs skip it.
                cache2.deleteEntity(itemRef);

                if (callback != null) {
                    callback.onResult(true, responseBody);
                }
            }
        });
    }
}
