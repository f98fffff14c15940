/*
 * Wraps one Instagram post's JSON as a feed item. Most values are read once in the constructor,
 * but the published flag and the text are read from the live JSON, so markHidden and markShown
 * change isPublished, toString and equality. The generic feed accessors map onto the post: the
 * user name serves as location and title, the text as description, and the post time as created
 * and updated date.
 */
package io.aida.plato.model;

import io.aida.plato.app.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class InstagramPost extends JsonModel implements FeedItem {

    /**
     * Changed in place by the mark methods; toString and equals depend on its current content.
     */
    private final JSONObject json;
    private final String id;
    private final String imageUrl;
    private final String userName;
    private final String userImageUrl;
    private final String featureSelectionId;
    private final String socialId;
    private final String tagId;
    private final Date time;

    public InstagramPost(JSONObject json) {
        super(json.toString());
        this.json = json;
        this.id = JsonParser.getString(json, "id");
        this.imageUrl = JsonParser.getString(json, "image_url");
        this.userName = JsonParser.getString(json, "user");
        this.userImageUrl = JsonParser.getString(json, "user_image_url");
        this.featureSelectionId = JsonParser.getString(json, "feature_selection_id");
        this.socialId = JsonParser.getString(json, "social_id");
        this.tagId = JsonParser.getString(json, "tag_id");
        this.time = JsonParser.getDate(json, "time");
    }

    public boolean isPublished() {
        // A missing "is_published" key counts as unpublished, so such a post is a draft.
        return JsonParser.getBoolean(json, "is_published", false);
    }

    public boolean isDraft() {
        return !isPublished();
    }

    public void markHidden() {
        JsonParser.put(json, "is_published", false);
    }

    public void markShown() {
        JsonParser.put(json, "is_published", true);
    }

    public String getSocialId() {
        return socialId;
    }

    public String getTagId() {
        return tagId;
    }

    public String getFeatureSelectionId() {
        return featureSelectionId;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getStatus() {
        // Returns the same default-profile drawable resource for every post.
        return R.drawable.profile_default;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return JsonParser.getString(json, "text");
    }

    @Override
    public String getLocation() {
        return userName;
    }

    @Override
    public Date getDate() {
        return time;
    }

    @Override
    public Date getUpdatedDate() {
        return getDate();
    }

    @Override
    public String getName() {
        return "instagram";
    }

    @Override
    public int compareTo(Object another) {
        FeedItem anotherActivity = (FeedItem) another;
        // Sorts newest first: a post dated before the other returns 1, so a Monday post against a
        // Tuesday post gives 1 and Tuesday's comes first; equal dates give 0.
        return getDate().equals(anotherActivity.getDate()) ? 0 : (getDate().before(anotherActivity.getDate()) ? 1 : -1);
    }

    @Override
    public boolean equals(Object o) {
        // Two posts are equal when their current JSON text matches, so hiding one makes it unequal
        // to an otherwise identical copy.
        return o instanceof InstagramPost && toString().equals(o.toString());
    }

    @Override
    public String toString() {
        return json.toString();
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
        return getUserImageUrl();
    }
}
