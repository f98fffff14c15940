/*
 * Stores per-user, per-feature entries in the organisation-prefixed "user_document_downloads"
 * table. Each stored JSON object is parsed by existsItem into a DocumentRef, which parseEntity
 * returns as a TrackedItem. DocumentRef must therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.DocumentRef;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserDocumentDownloadRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_document_downloads");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserDocumentDownloadRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public DocumentRef existsItem(String response) {
        // When the value is null, null comes back and no DocumentRef is built.
        if (response == null) {
            return null;
        }
        DocumentRef documentRef = new DocumentRef(JsonParser.parse(response));
        return documentRef;
    }

}
