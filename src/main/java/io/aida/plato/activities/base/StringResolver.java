/*
 * Resolves display strings for an organisation level. A key is looked up first in the current
 * App's resource overrides, then among the package's Android string resources, and otherwise
 * resolves to an empty string. Overrides are loaded in the constructor, and calling loadOverrides
 * again re-reads them from the level's store.
 */
package io.aida.plato.activities.base;

import android.content.Context;
import android.content.res.Resources;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;

import org.json.JSONObject;

public class StringResolver {

    private Context context;
    private OrganisationLevel level;

    private JsonStringMap overrides;

    public StringResolver(Context context, OrganisationLevel level) {
        this.context = context;
        this.level = level;
        loadOverrides();
    }

    public void loadOverrides() {

        App app = level.createStore(context).current();
        // With no current app, an empty JSON map keeps overrides usable, so every lookup drops
        // through to Android resources.
        if (app == null) {

            overrides = new JsonStringMap(new JSONObject());

        } else {

            overrides = app.getResources();

        }

    }

    public String get(String key) {
        return getString(key);
    }

    public String getString(String key) {

        String override = null;
        if (overrides != null) {
            override = overrides.getString(key);
            if (override != null) {
                return override;
            }
        }

        String packageName = context.getPackageName();
        Resources resources = context.getResources();

        // getIdentifier returns 0 when no string resource has this name. For example, key "title"
        // with no R.string.title yields 0, and the method returns "".
        int resourceId = resources.getIdentifier(key, "string", packageName);
        if (resourceId != 0) {

            return context.getResources().getString(resourceId);

        } else {

            return "";

        }

    }

}
