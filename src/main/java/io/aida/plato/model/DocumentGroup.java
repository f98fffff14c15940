/*
 * Holds a document group parsed from JSON: an integer mode, an identity string and a DocumentList
 * built from the "docs" array.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class DocumentGroup extends JsonModel {

    private final int mode;

    private final String identity;

    private final DocumentList docs;

    public DocumentGroup(JSONObject obj) {
        super(obj.toString());
        this.mode = JsonParser.getInt(obj, "mode");
        // A missing identity becomes "" rather than null.
        this.identity = JsonParser.getString(obj, "identity", "");
        this.docs = new DocumentList(JsonParser.getArray(obj, "docs"));
    }

    public DocumentList getDocs() {
        return docs;
    }

}
