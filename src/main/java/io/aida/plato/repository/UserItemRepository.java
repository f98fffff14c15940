/*
 * Stores one serialized tracked item per organisation, user and item key, with a dirty flag for
 * rows not yet synced. Reads turn each row into an entity through createEntity, which sets the row
 * id as the timestamp and the dirty flag as modified. saveEntity upserts by item key, and
 * loadDirty and markClean drive syncing. The where clauses and their arguments come from builders
 * that subclasses override, keeping placeholders and arguments in matching order.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;

import java.util.ArrayList;

public abstract class UserItemRepository<T extends TrackedItem> extends DatabaseRepository
{
    protected final OrganisationLevel definition;
    /**
     * Set in the constructor from getColumns. Value must stay at index 2 and dirty at 3 because
     * rows are read by position.
     */
    protected final String[] columns;
    protected final String userId;

    protected abstract T parseEntity(String value);

    protected void fillValues(ContentValues values)
    {}

    protected String[] getColumns() {
        return new String[]{"id", definition.getOrganisationIdKey(), "value", "dirty", "user_id", "item_id"};

    }

    public UserItemRepository(Context context, OrganisationLevel definition, String userId)
    {
        super(context);
        this.definition = definition;
        // getColumns uses definition, which is why definition is assigned first.
        this.columns = getColumns();
        this.userId = userId;
    }

    /**
     * timestamp receives the row id, or -1 when nothing was found, and updated is the dirty
     * column: 1 marks the entity modified, 0 does not.
     */
    public T createEntity(long timestamp, int updated, String value)
    {
        T entity = parseEntity(value);
        // A null parse result is returned as it is, with no timestamp or flag applied.
        if (entity != null) {
            entity.setTimestamp(timestamp);
            entity.setModified(updated == 1);
        }
        return entity;
    }

    public T findByItemId(String itemId)
    {
        String where = buildWhere();
        String[] whereArgs = buildArgs(itemId);
        Cursor value = database.query(getEntityName(), columns, where, whereArgs, null, null, null);

        try
        {
            // Two rows for the same organisation, user and item are treated as an error rather
            // than picking one.
            if (value.getCount() > 1)
                throw new RuntimeException("More than one Entity With the same id found");

            if (value.getCount() == 1)
            {
                value.moveToFirst();
                String entityValue =  value.getString(2);
                return createEntity(value.getLong(0), value.getInt(3), entityValue);
            }
            else
            {
                // No row: the subclass parses null, and any entity it returns gets timestamp -1
                // and modified false.
                return createEntity(-1, 0,null);
            }
        } finally
        {
            value.close();
        }
    }

    public T saveEntity(T entity, boolean synced)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(definition.getOrganisationIdKey(), definition.getOrganisationId());
            values.put("value", entity.toString());
            values.put("user_id", userId);
            values.put("item_id", entity.getKey());
            values.put("dirty", synced ? 0 : 1);

            fillValues(values);

            // Upsert keyed by buildWhere and buildArgs, the same clause findByItemId uses, so a
            // later find returns the row written here.
            if (existsItem(entity.getKey()))
            {
                String where = buildWhere();
                String[] whereArgs = buildArgs(entity.getKey());
                database.update(getEntityName(), values, where, whereArgs);
            } else {
                database.insert(getEntityName(), null, values);
            }

            return entity;
        } catch (Exception e)
        {
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getEntityName() + " " + entity.toString(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves with dirty 0, so loadDirty skips this row until a later unsynced save sets the flag
     * again.
     */
    public T save(T entity)
    {
        return saveEntity(entity, true);
    }

    protected abstract String getEntityName();

    /**
     * Removes the row for this item key; if no row matches, nothing happens and no error is
     * raised.
     */
    public void deleteEntity(T entity)
    {
        String where = buildWhere();
        String[] whereArgs = buildArgs(entity.getKey());
        database.delete(getEntityName(), where, whereArgs);
    }

    private boolean existsItem(String itemId)
    {
        boolean exists;
        String where = buildWhere();
        String[] whereArgs = buildArgs(itemId);
        Cursor value = database.query(getEntityName(), getColumns(), where, whereArgs, null, null, null);

        exists = value.getCount() > 0;

        value.close();
        return exists;
    }

    public ArrayList<T> loadAll()
    {
        // buildUserWhere has no item_id term, so this reads every item for the user within any
        // scope the subclass adds.
        String where = buildUserWhere();
        String[] wherArgs = getUserArgs();
        ArrayList<T> entities = new ArrayList<>();
        Cursor value = null;
        try
        {
            value = database.query(getEntityName(), getColumns(), where, wherArgs, null, null, null);
            if (value.getCount() > 0)
            {
                value.moveToFirst();
                while (!value.isAfterLast())
                {
                    String entityValue =  value.getString(2);
                    T entity = createEntity(value.getLong(0), value.getInt(3), entityValue);
                    entities.add(entity);
                    value.moveToNext();
                }
            }
        } finally
        {
            if (value != null)
            value.close();
        }
        return entities;
    }

    public ArrayList<T> loadDirty()
    {
        // The literal dirty=1 adds no placeholder, so getUserArgs still supplies exactly the
        // arguments that buildUserWhere needs.
        String where = buildUserWhere() + " and dirty=1";
        String[] wherArgs = getUserArgs();
        ArrayList<T> entities = new ArrayList<>();
        Cursor value = null;
        try
        {
            value = database.query(getEntityName(), getColumns(), where, wherArgs, null, null, null);
            if (value.getCount() > 0)
            {
                value.moveToFirst();
                while (! value.isAfterLast())
                {
                    String entityValue =  value.getString(2);
                    T entity = createEntity(value.getLong(0), value.getInt(3), entityValue);
                    entities.add(entity);
                    value.moveToNext();
                }
            }
        } finally
        {
            if (value != null)
                value.close();
        }
        return entities;
    }

    /**
     * Clears the flag only where it is still set for this item key; a row that is already clean is
     * left as it is.
     */
    public void markClean(T entity)
    {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        String where = buildWhere() + " and dirty=1" ;
        String[] whereArgs = buildArgs(entity.getKey());
        database.update(getEntityName(), values, where, whereArgs);
    }

    /**
     * Must match buildUserWhere one for one, so a subclass that adds a column to one overrides the
     * other too.
     */
    protected String[] getUserArgs()
    {
        return new String[]{definition.getOrganisationId(), userId};
    }

    // Base selection here restricts to the organisation and user only
    protected String buildUserWhere()
    {
        return String.format("%s=? and %s=?", definition.getOrganisationIdKey(), "user_id");
    }

    /**
     * Three placeholders; buildArgs supplies the organisation id, userId and item key in this
     * order.
     */
    protected String buildWhere()
    {
        return String.format("%s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "item_id");
    }

    protected String[] buildArgs(String itemId)
    {
        return new String[]{definition.getOrganisationId(), userId, itemId};
    }
}
