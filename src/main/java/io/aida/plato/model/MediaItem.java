/*
 * A ranked media entry parsed from JSON with ids, title, caption, image, video and share links and
 * a creation date. It extends RankedItem and supplies its rank from the "rank" key, with 0 passed
 * as the default. The raw JSON text kept by JsonModel is parsed again on demand into a Document.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class MediaItem extends RankedItem<MediaItem> {

    private final String id;
    /**
     * Kept apart from id and read from "item_id".
     */
    private final String itemId;
    private final String title;
    private final String caption;
    private final String imageUrl;
    private final String videoId;
    private final String mediaUrl;
    private final String shareUrl;
    private final Date createdAt;
    private final int rank;

    public MediaItem(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        itemId = JsonParser.getString(json, "item_id");
        title = JsonParser.getString(json, "title");
        caption = JsonParser.getString(json, "caption");
        imageUrl = JsonParser.getString(json, "image_url");
        videoId = JsonParser.getString(json, "video_id");
        mediaUrl = JsonParser.getString(json, "media_url");
        shareUrl = JsonParser.getString(json, "share_url");
        createdAt = JsonParser.getDate(json, "created_at");
        rank = JsonParser.getInt(json, "rank", 0);
    }

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public int getRank() {
        return rank;
    }

    /**
     * Builds a new Document on each call by parsing the stored JSON text again, so repeated calls
     * give distinct objects and each costs a parse.
     */
    public Document getDocument() {
        return new Document(JsonParser.parse(json));
    }
}
