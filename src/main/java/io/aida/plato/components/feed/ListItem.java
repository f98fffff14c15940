/*
 * Read-only accessors that a list row can use from an entry: names, title, text, description,
 * location, image URLs, an id, an int status and several dates.
 */
package io.aida.plato.components.feed;

import java.util.Date;

public interface ListItem {
    public String getName();
    public Date getDate();
    public String getLocation();
    public Date getUpdatedDate();
    public String getText();
    public int getStatus();
    public String getImageUrl();
    public String getId();
    public String getTitle();
    public String getDescription();
    public Date getCreatedAt();
    public String getSourceImageUrl();
}
