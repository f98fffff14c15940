/*
 * Stores one serialized value per scope in a table and turns it into a typed entity. The scope is
 * a SQL where clause plus its arguments, which subclasses narrow by organisation, feature, user or
 * item. The column list is chosen once in the constructor. Both find and saveValue pass the stored
 * string through loadEntity, which hands it to the subclass parser and parses null instead if that
 * throws.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.OrganisationLevel;

public abstract class EntityRepository<T> extends DatabaseRepository
{
    protected final OrganisationLevel definition;
    private final String[] columns;

    /**
     * A parse failure is reported to Crashlytics and replaced by parseEntity(null), so the caller
     * gets the subclass's empty result instead of an exception; a failure in that second call
     * still propagates.
     */
    public T loadEntity(String value)
    {
        try
        {
            return parseEntity(value);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return parseEntity(null);
        }
    }

    protected abstract T parseEntity(String value);

    protected EntityRepository(Context context, OrganisationLevel definition)
    {
        super(context);
        this.definition = definition;
        // buildColumns can be overridden and runs inside this constructor, before any subclass
        // fields are set, so overrides may use only the definition argument.
        this.columns = buildColumns(definition);
    }

    protected String[] buildColumns(OrganisationLevel definition)
    {
        return new String[]{"id", definition.getOrganisationIdKey(), "value"};
    }

    protected String getEntityName()
    {
        throw new RuntimeException("Should not be used for level repository");
    }

    protected abstract String getTableName();

    protected String buildWhere()
    {
        return String.format("%s=?", definition.getOrganisationIdKey());
    }

    protected String[] buildWhereArgs()
    {
        return new String[]{definition.getOrganisationId()};
    }

    public T find()
    {
        String where = buildWhere();
        String[] whereArgs = buildWhereArgs();
        Cursor value = null;
        try
        {
            value = database.query(getTableName(), columns, where, whereArgs, null, null, null);
            // A scope that matches two or more rows is treated as an error rather than picking one
            // of them.
            if (value.getCount() > 1)
                throw new RuntimeException("More than one Entity With the same id found");

            if (value.getCount() == 1) {
                value.moveToFirst();
                // Index 2 is the value column in every buildColumns variant, so overrides must
                // keep value third.
                return loadEntity(value.getString(2));
            } else {
                return loadEntity(null);
            }
        } finally {
            if (value != null) {
                value.close();
            }
        }
    }

    public T saveValue(String changeValue)
    {
        try
        {
            T entity = loadEntity(changeValue);
            ContentValues values = new ContentValues();
            values.put(definition.getOrganisationIdKey(), definition.getOrganisationId());
            values.put("value", changeValue);
            fillValues(values);

            // Upsert keyed on the same where clause that find uses: update the matching row,
            // otherwise insert one carrying the scope columns set above and by fillValues.
            if (exists()) {
                String where = buildWhere();
                String[] whereArgs = buildWhereArgs();
                database.update(getTableName(), values, where, whereArgs);
            } else {
                database.insert(getTableName(), null, values);
            }

            return entity;
        } catch (Exception e)
        {
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + " " + changeValue, e);
            throw new RuntimeException(e);
        }
    }

    protected void fillValues(ContentValues values)
    {}

    /**
     * Unlike find and saveValue, this filters only by organisation, so it removes every row of the
     * table for that organisation, whatever feature or user the subclass scopes to.
     */
    public void deleteAll()
    {
        String where = String.format("%s=?", definition.getOrganisationIdKey());
        String[] selectionArgs = new String[]{definition.getOrganisationId()};
        database.delete(getTableName(), where, selectionArgs);
    }

    private boolean exists()
    {
        String where = buildWhere();
        String[] whereArgs = buildWhereArgs();
        long entryCount = DatabaseUtils.queryNumEntries(database, getTableName(), where, whereArgs);
        return entryCount > 0;
    }

}
