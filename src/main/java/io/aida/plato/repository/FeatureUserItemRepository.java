/*
 * Narrows the per-user item store to one feature. Every lookup, list and save adds feature_id,
 * both in the item-level clause and in the user-level clause that loadAll and loadDirty use.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;

public abstract class FeatureUserItemRepository<T extends TrackedItem> extends UserItemRepository<T>
{
    protected final String featureId;

    @Override
    protected String[] getColumns()
    {
        // This order keeps value at index 2 and dirty at 3, the positions UserItemRepository reads
        // by number; feature_id follows them.
        return new String[]{"id", definition.getOrganisationIdKey(), "value", "dirty", "feature_id", "user_id", "item_id"};
    }

    public FeatureUserItemRepository(Context context, OrganisationLevel definition, String userId, String featureId)
    {
        super(context, definition, userId);
        this.featureId = featureId;
    }

    @Override
    protected abstract String getEntityName();

    @Override
    protected String[] getUserArgs()
    {
        return new String[]{definition.getOrganisationId(), userId, featureId};
    }

    @Override
    protected String buildUserWhere()
    {
        return String.format("%s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id");
    }

    @Override
    protected String buildWhere()
    {
        return String.format("%s=? and %s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id", "item_id");
    }

    @Override
    protected String[] buildArgs(String itemId)
    {
        // Four arguments matching the placeholders of buildWhere in order: organisation, user,
        // feature, item.
        return new String[]{definition.getOrganisationId(), userId, featureId, itemId};
    }

    @Override
    protected void fillValues(ContentValues values)
    {
        values.put("feature_id", featureId);
    }
}
