/*
 * Base class for the repositories. The constructor gets the writable SQLite database through
 * CarrotDatabaseHelper.getInstance. Callers wrap their work by calling begin, then mark
 * successful, then end, and call end even when the work fails.
 */
package io.aida.plato.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.aida.plato.store.CarrotDatabaseHelper;

public abstract class DatabaseRepository
{
    protected SQLiteDatabase database;

    protected DatabaseRepository(Context context)
    {
        CarrotDatabaseHelper helper = CarrotDatabaseHelper.getInstance(context);
        database = helper.getWritableDatabase();
    }

    public void beginTransaction()
    {
        database.beginTransactionNonExclusive();
    }


    public void markTransactionSuccessful()
    {
        database.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        // Commits only if markTransactionSuccessful ran after the begin; otherwise the changes
        // roll back.
        database.endTransaction();
    }
}
