/*
 * Holds a channel parsed from JSON, with its title, id, position and the stories listed under
 * "published_blogs". The position is used as the channel's rank.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Channel extends RankedItem<Channel> {

    private final String title;

    private final String id;

    private final int position;

    private final StoryList blogs;

    public Channel(JSONObject obj) {
        super(obj.toString());
        this.title = JsonParser.getString(obj, "title");
        this.id = JsonParser.getString(obj, "id");
        this.position = JsonParser.getInt(obj, "position");
        this.blogs = new StoryList(JsonParser.getArray(obj, "published_blogs"));
    }

    public StoryList getBlogs() {
        return blogs;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The rank is the JSON "position" value, so RankedItem ordering follows it.
     */
    @Override
    public int getRank() {
        return position;
    }
}
