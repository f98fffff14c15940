/*
 * Models one document entry parsed from JSON: id and title default to empty strings, the cover
 * becomes an ImageList and can_download defaults to false. Documents order by their "time" date
 * through compareTo, so sorting a list arranges them oldest first. getDocumentPath turns the
 * document URL into a flat name that starts at its last "documents/" segment.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Document extends JsonModel implements Comparable {

    private final String id;
    private final String title;
    private final ImageList cover;
    private final String documentUrl;
    private final boolean canDownload;
    private final Date time;

    @Override
    public int compareTo(Object another) {
        return compareTime((Document) another);
    }

    public Document(JSONObject json) {
        super(json.toString());
        title = JsonParser.getString(json, "title", "");
        id = JsonParser.getString(json, "id", "");
        documentUrl = JsonParser.getString(json, "document_url");
        cover = new ImageList(JsonParser.getArray(json, "cover"));
        time = JsonParser.getDate(json, "time");
        canDownload = JsonParser.getBoolean(json, "can_download", false);
    }

    /**
     * True only when a cover exists and it holds at least one image.
     */
    public boolean hasCover() {
        return cover != null && cover.getImages().size() > 0;
    }

    public ImageList getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public boolean canDownload() {
        return canDownload;
    }

    public Date getTime() {
        return time;
    }

    public int compareTime(Document documentRef) {
        return getTime().compareTo(documentRef.getTime());
    }

    /**
     * Example: a documentUrl of "files/documents/a/b.pdf" is cut to "documents/a/b.pdf" and then
     * becomes "documents_a_b.pdf", so the result is one name with no directory separators; a null
     * URL gives null.
     */
    public String getDocumentPath() {
        if (documentUrl != null) {
            final int start = documentUrl.lastIndexOf("documents/");
            final int end = documentUrl.length();
            final String relativePath = documentUrl.substring(start, end);
            return relativePath.replace('/', '_');
        }
        return null;
    }

}
