/*
 * Narrows the feature scope to a single item. Rows are keyed by organisation, feature and item id,
 * and fillValues writes the item id into saved rows so later lookups match them.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;

public abstract class FeatureItemRepository<T> extends FeatureRepository<T>
{
    protected final String itemId;

    protected FeatureItemRepository(Context context, String featureId, OrganisationLevel definition, String itemId)
    {
        super(context, featureId, definition);
        this.itemId = itemId;
    }

    @Override
    protected String[] buildColumns(OrganisationLevel definition)
    {
        // Value stays at index 2, where EntityRepository.find reads it; the extra columns follow
        // it.
        return new String[]{"id", definition.getOrganisationIdKey(), "value", "feature_id", "item_id"};
    }

    @Override
    protected abstract String getEntityName();

    @Override
    protected String getTableName()
    {
        return definition.prefixedId(getEntityName());
    }

    @Override
    protected String buildWhere()
    {
        // Three placeholders, which buildWhereArgs fills in the same order: organisation id,
        // featureId, itemId.
        return String.format("%s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "feature_id", "item_id");
    }

    @Override
    protected String[] buildWhereArgs()
    {
        return new String[]{definition.getOrganisationId(), featureId, itemId};
    }

    @Override
    protected void fillValues(ContentValues values)
    {
        values.put("feature_id", featureId);
        values.put("item_id", itemId);
    }

    @Override
    public void delete()
    {
        String where = buildWhere();
        String[] whereArgs = buildWhereArgs();
        database.delete(getTableName(), where, whereArgs);
    }
}
