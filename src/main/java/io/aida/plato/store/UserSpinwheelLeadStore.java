/*
 * Keeps spinwheel leads per user and feature under an entity name passed through
 * definition.prefixedId. Saved JSON array text becomes a UserSpinwheelLead, which parseEntity
 * returns as an ArrayList.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UserSpinwheelLead;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

public class UserSpinwheelLeadStore extends FeatureUserItemListRepository {

    public UserSpinwheelLeadStore(Context context, OrganisationLevel orgLevel, String userId, String featureId) {
        super(context, orgLevel, userId, featureId);
    }

    @Override
    protected String getEntityName() {
        return this.definition.prefixedId("user_spinwheel_leads");
    }

    public UserSpinwheelLead fromJson(String json) {
        // A null string gives an empty UserSpinwheelLead, so callers never get null back.
        if (json == null) {
            return new UserSpinwheelLead();
        } else {
            return new UserSpinwheelLead(JsonParser.parseArray(json));
        }
    }

    @Override
    public ArrayList parseEntity(String json) {
        return fromJson(json);
    }
}
