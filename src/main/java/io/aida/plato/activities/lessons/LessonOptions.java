/*
 * Reads the like and comment display flags from a feature config; a null config becomes an empty
 * one, so both flags are true unless set.
 */
package io.aida.plato.activities.lessons;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class LessonOptions {
    private FeatureConfig config;

    public LessonOptions(FeatureConfig config){
        if(config == null){
            this.config = new FeatureConfig(new JSONObject());
        } else {
            this.config = config;
        }
    }

    public boolean showLikes(){
        // The default of true applies whenever the key is absent.
        return this.config.getBoolean("show_likes",true);
    }

    public boolean showComments(){
        return this.config.getBoolean("show_comments",true);
    }

}
