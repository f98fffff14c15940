/*
 * Scopes an entity to one feature within an organisation. The table name is the entity name
 * prefixed by the organisation level, lookups match the organisation and feature id, and saves
 * write feature_id into the row.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;

public abstract class FeatureRepository<T> extends EntityRepository<T>
{
    protected final String featureId;

    protected FeatureRepository(Context context, String featureId, OrganisationLevel definition)
    {
        super(context, definition);
        this.featureId = featureId;
    }

    @Override
    protected String[] buildColumns(OrganisationLevel definition)
    {
        return new String[]{"id", definition.getOrganisationIdKey(), "value", "feature_id"};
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
        // Two placeholders, paired in order with buildWhereArgs: organisation id, then featureId.
        return String.format("%s=? and %s=?", definition.getOrganisationIdKey(), "feature_id");
    }

    @Override
    protected String[] buildWhereArgs()
    {
        return new String[]{definition.getOrganisationId(), featureId};
    }

    @Override
    protected void fillValues(ContentValues values)
    {
        values.put("feature_id", featureId);
    }

    /**
     * Removes only this feature's rows, unlike deleteAll, which clears the whole organisation.
     */
    public void delete()
    {
        String where = buildWhere();
        String[] whereArgs = buildWhereArgs();
        database.delete(getTableName(), where, whereArgs);
    }
}
