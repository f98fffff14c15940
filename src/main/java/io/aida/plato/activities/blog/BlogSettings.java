/*
 * Reads blog switches from a feature's config, each with its own default. User blogs and sharing
 * are off unless set; likes and comments are on unless set. A null config is replaced by an empty
 * one, so every getter then returns its default.
 */
package io.aida.plato.activities.blog;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class BlogSettings {

    private FeatureConfig settings;

    public BlogSettings(FeatureConfig settings) {
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean isUserBlogsEnabled() { return this.settings.getBoolean("is_user_blogs_enabled",false); }

    public boolean isShareShown() { return this.settings.getBoolean("show_share",false); }

    public boolean isShowLikes() { return this.settings.getBoolean("show_likes",true); }

    public boolean isShowComments() { return this.settings.getBoolean("show_comments",true); }
}
