package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Conversation extends TrackedItem implements Group {

    private int unreadCount = 0;
    private final String id;
    private final String title;
    private boolean muted;
    private final boolean group;
    private final UserList users;

    public Conversation(JSONObject jObj) {
        super(jObj.toString());
        this.id = JsonParser.getString(jObj, "id");
        this.title = JsonParser.getString(jObj, "title");
        this.muted = JsonParser.getBoolean(jObj, "is_muted", false);
        this.group = JsonParser.getBoolean(jObj, "is_group", false);
        this.users = new UserList(JsonParser.getArray(jObj, "users"));
    }

    @Override
    public User findMember(String userId) {
        for(User user : users) {
            if (!user.getId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public int getMemberCount() {
        return users.size();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName2() {
        return title;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public UserList getMembers() {
        return users;
    }

    @Override
    public String getKey() {
        return id;
    }
}
