/*
 * Records a tracked reference to a document, parsed from JSON; its tracking key is the
 * "document_id" value, so TrackedItem lookups find it by document.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class DocumentRef extends TrackedItem {
	
	private final String documentId;

	public DocumentRef(JSONObject json) {
		super(json.toString());
		documentId = JsonParser.getString(json, "document_id");
	}

	public String getDocumentId() {
		return documentId;
	}
	
	@Override
	public String getKey () {
		return getDocumentId();
	}
}
