/*
 * Answers which parts of a forum post to display, based on an optional feature configuration. A
 * missing configuration is replaced with an empty one, so both text and image default to shown.
 * hasPostContent is false only when both flags are explicitly false.
 */
package io.aida.plato.activities.forum;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class PostDisplayOptions {

    private FeatureConfig postTextFlag;

    public PostDisplayOptions(FeatureConfig postTextFlag) {
        if (postTextFlag == null) {
            // With an empty JSON object, each getBoolean call falls back to its default of true.
            this.postTextFlag = new FeatureConfig(new JSONObject());
        }
        else {
            this.postTextFlag = postTextFlag;
        }
    }

    public boolean showPostText() {
        return postTextFlag.getBoolean("post_text", true);
    }

    public boolean showPostImage() {
        return postTextFlag.getBoolean("post_image", true);
    }

    /**
     * Example: post_text false with post_image absent gives false || true, which is true.
     */
    public boolean hasPostContent() {
        return showPostImage() || showPostText();
    }
}
