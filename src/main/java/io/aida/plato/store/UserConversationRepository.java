/*
 * Caches a user's conversations in an organisation-prefixed SQLite table, one row per
 * organisation, user and item id. Each row holds the conversation's JSON text in "value" and a
 * separate "unread" count. Reads rebuild a Conversation from the JSON and then apply that count.
 * save chooses between insert and update through exists. setUnread changes only rows that already
 * exist, so a conversation must be saved before its unread count can be stored.
 */
package io.aida.plato.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.ConversationList;
import io.aida.plato.repository.DatabaseRepository;
import io.aida.plato.util.json.JsonParser;

public class UserConversationRepository extends DatabaseRepository {

    /**
     * Built once in the constructor. Readers fetch columns by position, so index 2 must stay
     * "value" and index 5 must stay "unread".
     */
    protected final String[] columns;

    protected final OrganisationLevel session;

    protected final String userId;

    protected String[] getColumns() {
        return new String[]{
                "id",
                session.getOrganisationIdKey(),
                "value",
                "user_id",
                "item_id",
                "unread"
        };
    }

    public UserConversationRepository(Context context, OrganisationLevel session, String userId) {
        super(context);
        this.session = session;
        // session must be assigned before this call, because getColumns reads the organisation id
        // key from it.
        columns = getColumns();
        this.userId = userId;
    }

    public Conversation getById(String id) {
        String where = whereClause();
        String[] whereArgs = whereArgs(id);
        Cursor cursor = database.query(getTableName(), columns, where, whereArgs, null, null, null);
        Conversation result;
        try {
            // Two or more rows with the same organisation, user and item id abort with a
            // RuntimeException. No rows gives null, and exactly one row is parsed.
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String response = cursor.getString(2);
                result = new Conversation(JsonParser.parse(response));
                // The unread count is read from its own column after the JSON is parsed, so a
                // value written by setUnread shows up here.
                result.setUnreadCount(cursor.getInt(5));
            } else {
                result = null;
            }
        } finally {
            // Closing in finally releases the cursor even when the duplicate check throws or
            // parsing fails.
            cursor.close();
        }
        return result;
    }

    public Conversation save(Conversation conversation) {
        try {
            ContentValues values = new ContentValues();
            values.put(session.getOrganisationIdKey(), session.getOrganisationId());
            values.put("value", conversation.toString());
            values.put("user_id", userId);
            values.put("item_id", conversation.getKey());
            // A separate query checks for a row with the same three-part key; a match is updated,
            // otherwise a new row is inserted. values carries no "unread", so an update leaves the
            // stored unread count unchanged.
            if (exists(conversation.getKey())) {
                String where = whereClause();
                String[] whereArgs = whereArgs(conversation.getKey());
                database.update(getTableName(), values, where, whereArgs);
            } else {
                database.insert(getTableName(), null, values);
            }
            return conversation;
        } catch (Exception e) {
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + " " + conversation.toString(), e);
            throw new RuntimeException(e);
        }
    }

    private boolean exists(String id) {
        String where = whereClause();
        String[] whereArgs = whereArgs(id);
        Cursor cursor = database.query(getTableName(), getColumns(), where, whereArgs, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public ConversationList getAllForUser() {
        String where = String.format("%s=? and %s=?",
                session.getOrganisationIdKey(),
                "user_id");
        String[] whereArgs = {
                session.getOrganisationId(),
                userId
        };
        ConversationList conversationList = new ConversationList();
        Conversation conversation;
        Cursor cursor = null;
        try {
            cursor = database.query(getTableName(), getColumns(), where, whereArgs, null , null, null);
            // An empty result leaves the list empty; otherwise every row for this organisation and
            // user is added in cursor order.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String response = cursor.getString(2);
                    conversation = new Conversation(JsonParser.parse(response));
                    conversation.setUnreadCount(cursor.getInt(5));
                    conversationList.add(conversation);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationList;
    }

    public void setUnread(Conversation conversation, int unreadCount) {
        // For a conversation with no saved row nothing is written and no row is created.
        if (exists(conversation.getKey())) {
            ContentValues values = new ContentValues();
            values.put("unread", unreadCount);
            String where = whereClause();
            String[] whereArgs = whereArgs(conversation.getKey());
            database.update(getTableName(), values, where, whereArgs);
        }
    }

    protected String whereClause() {
        return String.format("%s=? and %s=? and %s=?",
                session.getOrganisationIdKey(),
                "user_id",
                "item_id");
    }

    protected String[] whereArgs(String id) {
        return new String[]{
                session.getOrganisationId(),
                userId,
                id
        };
    }

    protected String getTableName() {
        return session.prefixedId("user_conversations");
    }

}
