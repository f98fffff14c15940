/*
 * Stores gallery content for one feature and organisation level. It builds a single Gallery model
 * from saved JSON array text through the base class's parse hook.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Gallery;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class GalleryStore extends FeatureRepository {

    public GalleryStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "galleries";
    }

    public Gallery fromJson(String json) {
        // A null string gives an empty Gallery rather than null.
        if (json == null) {
            return new Gallery();
        } else {
            return new Gallery(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
