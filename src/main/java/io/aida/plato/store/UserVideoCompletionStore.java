/*
 * Records video completions per user, feature, item and album. It extends the user-item repository
 * with an album_id column that takes part in the column list, the row filter and the written
 * values, and parses each row into an ItemRef.
 */
package io.aida.plato.store;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ItemRef;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserVideoCompletionStore extends FeatureUserItemRepository {


    /**
     * Set once in the constructor and used in every filter and write.
     */
    private String albumId;

    @Override
    protected TrackedItem parseEntity(String json) {
        return existsItem(json);
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"id", this.definition.getOrganisationIdKey(), "value", "dirty", "feature_id", "user_id", "item_id", "album_id"};
    }

    @Override
    protected String getEntityName() {
        return this.definition.prefixedId("user_video_completions");
    }

    protected ItemRef existsItem(String json) {
        if (json == null) {
            // A null string gives null, not an empty reference.
            return null;
        } else {
            return new ItemRef(JsonParser.parse(json));
        }
    }

    public UserVideoCompletionStore(Context context, OrganisationLevel orgLevel, String userId, String featureId, String albumId) {
        super(context, orgLevel, userId, featureId);
        this.albumId = albumId;
    }

    @Override
    protected String buildWhere() {
        // Builds five placeholders in this order. buildArgs must fill them the same way: org id,
        // userId, featureId, itemId, albumId.
        return String.format("%s=? and %s=? and %s=? and %s=? and %s=?", this.definition.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "album_id");
    }

    @Override
    protected String[] buildArgs(String itemId) {
        return new String[]{this.definition.getOrganisationId(), this.userId, this.featureId, itemId, this.albumId};
    }

    @Override
    protected void fillValues(ContentValues values) {
        // Writes only feature_id and album_id here; super.fillValues is not called.
        values.put("feature_id", this.featureId);
        values.put("album_id", this.albumId);
    }
}
