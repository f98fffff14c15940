/*
 * Stores per-user, per-feature entries in the organisation-prefixed "user_my_contacts" table. Each
 * stored JSON object is parsed by existsItem into an Annotation, which parseEntity returns typed
 * as TrackedItem. Annotation must therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Annotation;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserContactRepository extends FeatureUserItemRepository {

    public UserContactRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_my_contacts");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public Annotation existsItem(String response) {
        // A null value returns null, so no Annotation is built from missing text.
        if (response == null) {
            return null;
        }
        Annotation record = new Annotation(JsonParser.parse(response));
        return record;
    }

}
