/*
 * Holds a downloadable file's URL and the file name it is stored under, both read from JSON.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class DownloadItem extends JsonModel {

    private final String url;
    private final String fileName;

    public DownloadItem(JSONObject json) {
        super(json.toString());
        url = JsonParser.getString(json, "url");
        fileName = JsonParser.getString(json, "file_name");
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
