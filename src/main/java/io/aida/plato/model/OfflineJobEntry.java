/*
 * Parses a stored offline record holding a job, the transition applied to it, an item id that
 * serves as its key, and a signature path. The job and transition are built from empty objects
 * when their keys are absent.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class OfflineJobEntry extends TrackedItem {
    private final Job job;
    private final JobTransition transition;
    private final String itemId;
    private final String signaturePath;

    public OfflineJobEntry(JSONObject jsonObject) {
        super(jsonObject.toString());
        job = new Job(JsonParser.getObject(jsonObject, "job", new JSONObject()));
        transition = new JobTransition(JsonParser.getObject(jsonObject, "job_transition", new JSONObject()));
        itemId = JsonParser.getString(jsonObject, "item_id");
        signaturePath = JsonParser.getString(jsonObject, "signature_path");
        // The tracked timestamp comes from database_id, or -1 when absent.
        setTimestamp(JsonParser.getLong(jsonObject, "database_id", -1L));
        // The entry counts as modified unless dirty is present and not 1, so a record without the
        // flag is treated as modified.
        setModified(JsonParser.getInt(jsonObject, "dirty", 1) == 1);

    }

    public String getSignaturePath() {
        return signaturePath;
    }

    @Override
    public String getKey() {
        return itemId;
    }

    public Job getJob() {
        return job;
    }
}
