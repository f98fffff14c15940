/*
 * Holds per-user, per-feature entries in the organisation-prefixed "user_presentation_completions"
 * table. parseEntity sends each stored JSON object through existsItem, which builds an
 * ItemSubscription. The override's TrackedItem return type requires ItemSubscription to be
 * assignable to it.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ItemSubscription;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserPresentationCompletionRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_presentation_completions");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserPresentationCompletionRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public ItemSubscription existsItem(String response) {
        // When the stored value is null, null is returned and no ItemSubscription is created.
        if (response == null) {
            return null;
        }
        ItemSubscription itemSubscription = new ItemSubscription(JsonParser.parse(response));
        return itemSubscription;
    }

}
