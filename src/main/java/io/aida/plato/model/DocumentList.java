/*
 * Holds Document models in a SortedCollection, either parsed one per JSON array element in array
 * order or copied from another collection, and looks entries up by id.
 */
package io.aida.plato.model;

import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class DocumentList extends SortedCollection<Document> {

    @Override
    public SortedCollection<Document> createEmpty() {
        // Returns a new list holding this list's current documents rather than an empty one.
        return new DocumentList(this);
    }

    public DocumentList() {
        super();
    }

    public DocumentList(Collection<? extends Document> clctn) {
        super(clctn);
    }

    public DocumentList(JSONArray jsonArray) {
        super();
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            add(new Document(JsonParser.getObject(jsonArray, i)));
        }
    }

    /**
     * Linear scan that returns the first document whose id equals the given one, or null when none
     * matches.
     */
    public Document findById(String id) {
        for (final Document document : this) {
            if (document.getId().equals(id)) {
                return document;
            }
        }
        return null;
    }

}
