/*
 * Describes an image that may also have an animated form, read from JSON: an animated flag plus
 * the URL and file name of both the animated and the still versions.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class Media extends JsonModel {

    private final boolean animated;
    private final String animatedUrl;
    private final String animatedFileName;
    private final String imageUrl;
    private final String imageFileName;

    public Media(JSONObject json) {
        super(json.toString());
        // Read from "is_animated", with false passed as the default.
        animated = JsonParser.getBoolean(json, "is_animated", false);
        animatedUrl = JsonParser.getString(json, "animated_url");
        animatedFileName = JsonParser.getString(json, "animated_file_name");
        imageUrl = JsonParser.getString(json, "image_url");
        imageFileName = JsonParser.getString(json, "image_file_name");
    }

    public boolean isAnimated() {
        return animated;
    }

    public String getAnimatedUrl() {
        return animatedUrl;
    }

    public String getAnimatedFileName() {
        return animatedFileName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * Checks the image file name, not the image URL, so an entry with only image_url reports no
     * image.
     */
    public boolean hasImage() {
        return StringUtils.isNotEmpty(imageFileName);
    }
}
