/*
 * Presents an image stored on the device as a feed item. The constructor records its organisation,
 * identity, path, caption and ISO date string as JSON for JsonModel, and keeps the fields it
 * serves. The path stands in as the image URL, the caption as text and description, and the parsed
 * date as the created, updated and sort date.
 */
package io.aida.plato.model;

import java.util.Date;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonBuilder;

public class LocalUserImage extends JsonModel implements FeedItem {

    private final String identity;
    private final String path;
    private final String caption;
    private final Date date;

    public LocalUserImage(String organisationId, String identity, String path, String caption, String date) {
        super(new JsonBuilder().put("organisation_id", organisationId).put("identity", identity).put("path", path)
                .put("caption", caption).put("date", date).build().toString());
        this.identity = identity;
        this.path = path;
        this.caption = caption;
        this.date = DateUtils.parseIsoDateTime(date);
    }

    public String getPath() {
        return path;
    }

    public String getLocalId() {
        return identity;
    }

    @Override
    public String getName() {
        return "LocalUserImage";
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public Date getUpdatedDate() {
        return date;
    }

    @Override
    public String getText() {
        return caption;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        return path;
    }

    @Override
    public String getId() {
        return identity;
    }

    @Override
    public int compareTo(Object another) {
        FeedItem anotherActivity = (FeedItem) another;
        return getDate().equals(anotherActivity.getDate()) ? 0 : (getDate().before(anotherActivity.getDate()) ? 1 : -1);
    }

    @Override
    public String getTitle() {
        return getLocation();
    }

    @Override
    public String getDescription() {
        return getText();
    }

    @Override
    public Date getCreatedAt() {
        return getDate();
    }

    @Override
    public String getSourceImageUrl() {
        return null;
    }
}
