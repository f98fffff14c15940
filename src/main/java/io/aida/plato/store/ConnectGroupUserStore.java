/*
 * Stores connect-group user lists scoped by organisation, feature and the itemId passed in. It
 * adds an item_id column to the base repository's columns, row filter and written values.
 */
package io.aida.plato.store;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UserList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ConnectGroupUserStore extends FeatureRepository {

    /**
     * Fixed at construction; every query and write of this store uses it.
     */
    private String itemId;

    public ConnectGroupUserStore(Context context, String featureId, String itemId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
        this.itemId = itemId;
    }

    @Override
    protected String getEntityName() {
        return "connect_group_users";
    }

    @Override
    protected String[] buildColumns(OrganisationLevel orgLevel) {
        // Puts item_id after feature_id in this entity's column list.
        return new String[]{"id", orgLevel.getOrganisationIdKey(), "value", "feature_id", "item_id"};
    }

    @Override
    protected String buildWhere() {
        // Builds three placeholders, for example "<org key>=? and feature_id=? and item_id=?".
        // buildWhereArgs must supply values in this same order.
        return String.format("%s=? and %s=? and %s=?", this.definition.getOrganisationIdKey(), "feature_id", "item_id");
    }

    @Override
    protected String[] buildWhereArgs() {
        return new String[]{this.definition.getOrganisationId(), this.featureId, this.itemId};
    }

    public UserList fromJson(String json) {
        if (json == null) {
            return new UserList();
        } else {
            return new UserList(JsonParser.parseArray(json));
        }
    }

    @Override
    protected void fillValues(ContentValues values) {
        // The base values come first. item_id is then added, so rows written here match the filter
        // above.
        super.fillValues(values);
        values.put("item_id", this.itemId);
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
