/*
 * Scopes an entity to one user in an organisation. The table is the prefixed entity name, find and
 * saveValue match the organisation and user id, and saves write user_id.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;

public abstract class UserRepository<T> extends EntityRepository<T>
{
    protected final String userId;

    protected UserRepository(Context context, String userId, OrganisationLevel definition)
    {
        super(context, definition);
        this.userId = userId;
    }

    @Override
    protected String[] buildColumns(OrganisationLevel definition)
    {
        // Value stays third, at the index EntityRepository.find reads.
        return new String[] { "id", definition.getOrganisationIdKey(), "value", "user_id"};
    }

    @Override
    protected String getTableName()
    {
        return definition.prefixedId(getEntityName());
    }

    @Override
    protected abstract String getEntityName();

    @Override
    protected String buildWhere()
    {
        // Paired in order with buildWhereArgs: organisation id, then userId.
        return String.format("%s=? and %s=?", definition.getOrganisationIdKey(), "user_id");
    }

    @Override
    protected String[] buildWhereArgs()
    {
        return new String[]{definition.getOrganisationId(), userId};
    }

    @Override
    protected void fillValues(ContentValues values)
    {
        values.put("user_id", userId);
    }
}
