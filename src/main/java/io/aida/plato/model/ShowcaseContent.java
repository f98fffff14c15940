/*
 * Parses a list of showcase images, each tagged with a standing, and picks the one to show for a
 * user's Standing.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class ShowcaseContent extends JsonModel {

    private final List<ShowcaseImage> images = new ArrayList<ShowcaseImage>();

    public ShowcaseContent(JSONObject json) {
        super(json.toString());
        JSONArray array = JsonParser.getArray(json, "images");
        for (int i = 0; i < array.length(); i++) {
            images.add(new ShowcaseImage(JsonParser.getObject(array, i)));
        }
    }

    // The image for the user's standing, else the one for no standing
    public ShowcaseImage imageFor(Standing standing) {
        // A null standing skips the title match and goes straight to the fallback loop.
        if (standing != null) {
            for (ShowcaseImage image : images) {
                // The first image whose standing equals the title wins; for example, title "Gold"
                // with images tagged "Silver", "" and "Gold" returns the third.
                if (standing.getTitle() != null && standing.getTitle().equals(image.getStanding())) {
                    return image;
                }
            }
        }
        // In the fallback, the first image with an empty standing is returned, which is the second
        // image in the example above.
        for (ShowcaseImage image : images) {
            if (StringUtils.isEmpty(image.getStanding())) {
                return image;
            }
        }
        // Null means no image matched the title and no image has an empty standing.
        return null;
    }
}
