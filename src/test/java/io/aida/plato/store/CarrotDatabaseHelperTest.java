/*
 * Robolectric tests of the local database. In the first, the helper's database must hold as many
 * tables as the schema's steps leave once their CREATE and DROP statements are replayed in order.
 * In the second, a JobStore and a PrivateMessageStore must each find one entry after a one-element
 * JSON array is saved.
 */
package io.aida.plato.store;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarrotDatabaseHelperTest extends io.aida.plato.AppTestCase {

  @Test
  public void createsEveryTableOfTheSchema() {
    SQLiteDatabase db = CarrotDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    java.util.Set<String> tables = new java.util.HashSet<>();
    for (java.util.List<String> step : DatabaseSchema.allTables) {
      for (String statement : step) {
        // Splitting on runs of spaces and '(' turns "CREATE TABLE jobs(id" into CREATE, TABLE,
        // jobs, so word 2 is the name. A DROP names its table last, as in "DROP TABLE IF EXISTS
        // jobs".
        String[] words = statement.split("[ (]+");
        if (statement.startsWith("CREATE TABLE")) tables.add(words[2]);
        if (statement.startsWith("DROP TABLE")) tables.remove(words[words.length - 1]);
      }
    }
    // android_metadata is made by Android and sqlite_sequence by SQLite itself, not by the schema,
    // so both are left out of the count.
    Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
    cursor.moveToFirst();
    assertEquals(tables.size(), cursor.getInt(0));
    cursor.close();
  }

  @Test
  public void theJobAndPrivateMessageStoresKeepWhatTheyAreGiven() {
    io.aida.plato.OrganisationLevel level = io.aida.plato.AppConfig.INSTANCE.getDefaultLevel();
    JobStore jobs = new JobStore(RuntimeEnvironment.getApplication(), "workforce", level);
    jobs.saveValue("[{\"id\": \"j-1\"}]");
    assertEquals(1, ((java.util.List<?>) jobs.find()).size());
    PrivateMessageStore messages = new PrivateMessageStore(RuntimeEnvironment.getApplication(), level, "u-ada");
    messages.saveValue("[{\"identity\": \"m-1\", \"text\": \"Hello\"}]");
    assertEquals(1, ((java.util.List<?>) messages.find()).size());
  }
}
