/*
 * Opens the app's single SQLite database and builds or migrates its schema from
 * DatabaseSchema.allTables, where each list entry is the statement group for one version step.
 */
package io.aida.plato.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class CarrotDatabaseHelper extends SQLiteOpenHelper {

    private static CarrotDatabaseHelper instance;
    private static final Object LOCK = new Object();
    // One schema version per migration step
    private static final Integer VERSION = DatabaseSchema.allTables.size();

    private CarrotDatabaseHelper(Context context) {
        super(context, "carrot_db", null, VERSION);
    }

    /**
     * Returns the shared helper and creates it under LOCK on first use; the context passed on
     * later calls is ignored.
     */
    public static CarrotDatabaseHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (LOCK) {
                instance = (instance == null) ? new CarrotDatabaseHelper(context) : instance;
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install runs every group from index 0 up to VERSION - 1.
        for (int i = 0; i < VERSION; i++) {
            runStatements(db, i);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        // Runs groups oldVersion through newVersion - 1. For example, with five groups and an
        // installed version of 3, only groups 3 and 4 run, so an edit to an earlier group never
        // reaches installs that already ran it.
        while (version < newVersion) {
            runStatements(db, version);
            version += 1;
        }
    }

    /**
     * Executes the group's statements in list order.
     */
    private void runStatements(SQLiteDatabase db, int version) {
        List<String> statements = DatabaseSchema.allTables.get(version);
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }
}
