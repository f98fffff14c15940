/*
 * Wraps a feature's config and answers each timeline post option as a flag read by key with a
 * default. A null config is replaced by an empty one, so every getter then returns its default.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class PostSettings {

    private FeatureConfig settings;

    public PostSettings(FeatureConfig settings) {
        // With an empty config, comments, likes, sharing, posting, text and image posts are
        // enabled and comments and likes are shown. The share button, profile card, video posts
        // and private messages are off.
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean isCommentsEnabled() {
        return settings.getBoolean("allow_comments", true);
    }

    public boolean isCommentsShown() {
        return settings.getBoolean("show_comments", true);
    }

    public boolean isLikesEnabled() {
        return settings.getBoolean("allow_likes", true);
    }

    public boolean isLikesShown() {
        return settings.getBoolean("show_likes", true);
    }

    public boolean isShareEnabled() {
        return settings.getBoolean("allow_share", true);
    }

    public boolean isShareShown() {
        // Unlike allow_share, this defaults to false: sharing is allowed but not shown unless the
        // config sets show_share.
        return settings.getBoolean("show_share", false);
    }

    public boolean isProfileCardShown() {
        return settings.getBoolean("show_profile_card", false);
    }

    public boolean allowsPosting() {
        return settings.getBoolean("allow_posting", true);
    }

    public boolean isPostTextEnabled() {
        return settings.getBoolean("post_text", true);
    }

    public boolean isPostImageEnabled() {
        return settings.getBoolean("post_image", true);
    }

    public boolean isPostVideoEnabled() {
        return settings.getBoolean("post_video", false);
    }

    public boolean isPrivateMessageEnabled() {
        return settings.getBoolean("allow_private_message", false);
    }

    public int getMaxVideoLength() {
        // Falls back to 30 when the key is absent.
        return settings.getInt("max_video_length", 30);
    }
}
