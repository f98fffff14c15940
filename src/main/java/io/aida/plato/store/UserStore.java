/*
 * Keeps user profiles as raw JSON in the users table, keyed by the user_id column. Lookups require
 * exactly one matching row, and saves update the existing row or insert a new one.
 */
package io.aida.plato.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import io.aida.plato.model.User;
import io.aida.plato.repository.DatabaseRepository;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class UserStore extends DatabaseRepository {

    public static final String USERS_TABLE = "users";
    public static final String ID_COLUMN = "id";
    public static final String USER_ID_COLUMN = "user_id";
    public static final String VALUE = "value";
    /**
     * Column order matters: findByUserId reads the JSON at index 2, which is VALUE.
     */
    public static final String COLUMNS[] = {ID_COLUMN, USER_ID_COLUMN, VALUE};

    public UserStore(Context context) {
        super(context);
    }

    /**
     * Returns the stored user or throws. Both more than one matching row and no matching row raise
     * a RuntimeException.
     */
    public User findByUserId(String userId) {
        String where = String.format("%s=?", USER_ID_COLUMN);
        Cursor cursor = database.query(USERS_TABLE, COLUMNS, where, new String[]{userId}, null, null, null);
        try {
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one User With the same id found");
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String json = cursor.getString(2);
                return new User(JsonParser.parse(json));
            } else {
                throw new RuntimeException("Asking for unsaved user, Preferences and DB went out of Sync");
            }
        } finally {
            // Closes the cursor on every path, including the ones that throw.
            cursor.close();
        }
    }

    /**
     * Parses content into a User to get its id, updates the row for that id or inserts a new one,
     * and returns the parsed User.
     */
    public User save(String content) {
        try {
            User user = new User(new JSONObject(content));
            ContentValues values = new ContentValues();
            String userId = user.getId();
            values.put(USER_ID_COLUMN, userId);
            values.put(VALUE, content);
            // hasUser runs a separate count query before the write.
            if (hasUser(userId)) {
                database.update(USERS_TABLE, values, "user_id=?", new String[]{userId});
            } else {
                database.insert(USERS_TABLE, null, values);
            }
            return user;
        } catch (Exception e) {
            Log.e("UsersRepository", "Error When Creating/Updating Users" + content, e);
            throw new RuntimeException(e);
        }
    }

    private boolean hasUser(String id) {
        return DatabaseUtils.queryNumEntries(database, USERS_TABLE, "user_id=?", new String[]{id}) > 0;
    }
}
