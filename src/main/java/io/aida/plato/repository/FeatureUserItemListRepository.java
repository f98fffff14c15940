/*
 * Keeps per-user, per-feature lists of tracked items in a local database table. Each row holds one
 * item's JSON in "value", alongside the organisation key, user, feature, item key and a dirty
 * flag. The load methods query rows scoped to organisation, user and feature, merge each row's
 * JSON with its row id into a JSON array, and pass that string to the subclass's parseEntity.
 * saveEntity inserts a row and writes the new row id into the item's timestamp, while updateEntity
 * and deleteEntity first confirm the target row through existsItem. loadDirty and markClean
 * together let unsynced rows be found and later cleared.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

/**
 * Subclasses supply the table name and parseEntity, which turns a JSON array string into the list
 * type T.
 */
public abstract class FeatureUserItemListRepository<I extends TrackedItem, T extends ArrayList<I>> extends DatabaseRepository
{
    protected final OrganisationLevel definition;
    private final String featureId;
    /**
     * Fixed at construction; the load loops read positions 0 (id), 2 (value) and 6 (dirty), so the
     * column order in getColumns must stay as it is.
     */
    private final String[] columns;
    private final String userId;

    public abstract T parseEntity(String value);

    /**
     * Runs on every insert and update after the common values are set, so an override can add
     * further values to each written row.
     */
    protected void fillValues(ContentValues values) {
        values.put("feature_id", featureId);
    }

    protected String[] getColumns() {
        return new String[]{"id", definition.getOrganisationIdKey(), "value", "feature_id",
                                "user_id", "item_id", "dirty"};
    }

    public FeatureUserItemListRepository(Context context, OrganisationLevel definition, String userId, String featureId)
    {
        super(context);
        this.definition = definition;
        this.featureId = featureId;
        // getColumns is overridable and called from the constructor, so an override runs before
        // any subclass field is initialised.
        this.columns = getColumns();
        this.userId = userId;
    }

    protected abstract String getEntityName();

    public T loadForItem(String itemId) {
        String where = buildWhere();
        String[] whereArgs = buildArgs(itemId);
        Cursor value = null;

        try
        {
            value = database.query(getEntityName(), columns, where, whereArgs, null, null, null);
            // No matching rows yields parseEntity(null) rather than an empty array string, so
            // subclasses must treat null as an empty result.
            if (value.getCount() == 0)
            {
                return parseEntity(null);
            }

            JsonArrayBuilder absentArray = new JsonArrayBuilder();

            value.moveToFirst();

            while (! value.isAfterLast())
            {
                String entityValue =  value.getString(2);
                // The stored JSON gains the row id as database_id and the dirty flag, so a row
                // with id 7 and dirty 1 comes back carrying database_id 7 and dirty 1.
                absentArray.add(new JsonBuilder(JsonParser.parse(entityValue))
                                      .put("database_id", value.getLong(0))
                                      .put("dirty", value.getInt(6))
                                      .build());
                value.moveToNext();

            }
            T reportedAbsentArray = parseEntity(absentArray.build().toString());
            return reportedAbsentArray;

        } finally
        {
            if (value != null)
                value.close();
        }
    }

    public I saveEntity(I entity, boolean synced)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put(definition.getOrganisationIdKey(), definition.getOrganisationId());
            values.put("value", entity.toString());
            values.put("user_id", userId);
            values.put("item_id", entity.getKey());
            // Unsynced items are stored with dirty 1 so that loadDirty returns them until
            // markClean resets the flag.
            values.put("dirty", synced ? 0 : 1);
            fillValues(values);

            long id = database.insert(getEntityName(), null, values);
            // SQLiteDatabase.insert returns -1 on failure; the exception thrown here is caught
            // below and rethrown wrapped.
            if (id == -1)
                throw new RuntimeException("insert failed " + entity.toString());
            
            // The new row id is kept as the item's timestamp, which markClean later uses to target
            // this exact row.
            entity.setTimestamp(id);

            return entity;
        } catch (Exception e)
        {
            // Every failure, including a failed insert, is logged and rethrown as a
            // RuntimeException, so callers never get a partial result.
            Log.e("SMFIR", "Error When Creating/Updating " + getEntityName() + " " + entity.toString(), e);
            throw new RuntimeException(e);
        }
    }

    public I updateEntity(I entity, long oldId, boolean synced)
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

            // The row must match all five keys, including the row id oldId. Otherwise the thrown
            // exception is wrapped by the catch below.
            if (existsItem(entity.getKey(), oldId))
            {
                String where = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
                String[] whereArgs = new String[]{definition.getOrganisationId(), userId, featureId, entity.getKey(), String.valueOf(oldId)};
                database.update(getEntityName(), values, where, whereArgs);

            } else {
                throw new RuntimeException("item to update does not exist");
            }

            return entity;
        } catch (Exception e)
        {
            Log.e("SMFIR", "Error When Creating/Updating " + getEntityName() + " " + entity.toString(), e);
            throw new RuntimeException(e);
        }
    }

    public I deleteEntity(I entity, long absentId)
    {
        try
        {
            // absentId is the row id, matched together with organisation, user, feature and item
            // key, so only that single stored row is removed.
            if (existsItem(entity.getKey(), absentId))
            {
                String where = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
                String[] whereArgs = new String[]{definition.getOrganisationId(), userId, featureId, entity.getKey(), String.valueOf(absentId)};
                database.delete(getEntityName(), where, whereArgs);

            } else {
                throw new RuntimeException("item to update doesn not exist");
            }

            return entity;
        } catch (Exception e)
        {
            Log.e("SMFIR", "Error When Creating/Updating " + getEntityName() + " " + entity.toString(), e);
            throw new RuntimeException(e);
        }
    }

    protected String buildWhere()
    {
        // The four placeholders follow the order of buildArgs, so an override of one needs a
        // matching override of the other.
        return String.format("%s=? and %s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id", "item_id");
    }

    protected String[] buildArgs(String itemId)
    {
        return new String[]{definition.getOrganisationId(), userId, featureId, itemId};
    }

    private boolean existsItem(String itemId, long id)
    {
        boolean exists; 
        String where = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");

        String[] whereArgs = new String[]{definition.getOrganisationId(), userId, featureId, itemId, String.valueOf(id)};
        Cursor value = database.query(getEntityName(), getColumns(), where, whereArgs, null, null, null);

        // True when at least one row matches all five keys, including the row id.
        exists = value.getCount() > 0;

        value.close();
        return exists;
    }

    public T loadAll()
    {
        // Unlike loadForItem, this filter has no item_id, so every item of this user and feature
        // is returned, and the dirty flag is not added to the JSON.
        String where = String.format("%s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id");
        String[] whereArgs = new String[]{definition.getOrganisationId(), userId, featureId};

        Cursor value = null;

        try
        {
            value = database.query(getEntityName(), columns, where, whereArgs, null, null, null);
            if (value.getCount() == 0)
            {
                return parseEntity(null);
            }

            JsonArrayBuilder absentArray = new JsonArrayBuilder();

            value.moveToFirst();

            while (! value.isAfterLast())
            {
                String entityValue =  value.getString(2);
                absentArray.add(new JsonBuilder(JsonParser.parse(entityValue))
                                      .put("database_id", value.getLong(0))
                                      .build());
                value.moveToNext();

            }
            T reportedAbsentArray = parseEntity(absentArray.build().toString());
            return reportedAbsentArray;

        } finally
        {
            if (value != null)
                value.close();
        }
    }

    public T loadDirty()
    {
        // The dirty condition is appended as a literal, so the three arguments still line up with
        // the three placeholders.
        String where = String.format("%s=? and %s=? and %s=?", definition.getOrganisationIdKey(), "user_id", "feature_id") + " and dirty=1";
        String[] whereArgs = new String[]{definition.getOrganisationId(), userId, featureId};
        Cursor value = null;

        try
        {
            value = database.query(getEntityName(), getColumns(), where, whereArgs, null, null, null);
            if (value.getCount() == 0)
                return parseEntity(null);

            JsonArrayBuilder builder = new JsonArrayBuilder();
            value.moveToFirst();
            while (!value.isAfterLast()) {
                String entityValue =  value.getString(2);
                builder.add(new JsonBuilder(JsonParser.parse(entityValue))
                                      .put("database_id", value.getLong(0))
                                      .build());
                value.moveToNext();
            }

            T entity = parseEntity(builder.build().toString());
            return entity;
        } finally
        {
            if (value != null)
                value.close();
        }
    }

    public void markClean(I entity)
    {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        // When the item carries a timestamp, only that row id is cleared. Without one, every dirty
        // row for the item key is cleared. The id is concatenated into the SQL, so the four
        // arguments still match the placeholders of buildWhere.
        String where = buildWhere() + " and dirty=1" + (entity.getTimestamp() == null ? "" : " and id=" + entity.getTimestamp());
        String[] whereArgs = new String[]{definition.getOrganisationId(), userId, featureId, entity.getKey()};
        database.update(getEntityName(), values, where, whereArgs);
    }
}
