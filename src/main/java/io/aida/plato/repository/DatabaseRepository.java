package io.aida.plato.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.aida.plato.store.AppDatabaseHelper;

public abstract class DatabaseRepository
{
    protected SQLiteDatabase database;

    protected DatabaseRepository(Context context)
    {
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context);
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
        database.endTransaction();
    }
}
