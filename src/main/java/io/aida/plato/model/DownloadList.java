/*
 * Parses download items from JSON, and load filters them down to those whose files already exist
 * in the app's directory for the given level.
 */
package io.aida.plato.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.json.JsonParser;

public class DownloadList extends ArrayList<DownloadItem> {

    public DownloadList() {
    }

    public DownloadList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new DownloadItem(JsonParser.getObject(jsonArray, i)));
        }
    }

    // The items whose files have been downloaded
    public DownloadList load(Context context, OrganisationLevel level) {
        DownloadList downloaded = new DownloadList();
        try {
            // If resolving the directory throws, the catch returns the still-empty list.
            File splashDir = AppFiles.mainSplashDir(context, level);
            for (DownloadItem item : this) {
                // Items without a file name are skipped because there is no file to look for.
                if (item.getFileName() != null && new File(splashDir, item.getFileName()).exists()) {
                    downloaded.add(item);
                }
            }
        } catch (IOException e) {
            return downloaded;
        }
        return downloaded;
    }
}
