/*
 * Parses a rating, feedback text and job id from JSON into a TrackedItem whose key is the job id,
 * so feedback entries are keyed per job.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobFeedback extends TrackedItem {
    private final String rating;
    private final String feedback;
    private final String jobId;

    public JobFeedback(JSONObject jsonObject) {
        super(jsonObject.toString());

        rating = JsonParser.getString(jsonObject, "rating");
        feedback = JsonParser.getString(jsonObject, "feedback");
        jobId = JsonParser.getString(jsonObject, "job_id");
    }

    public String getJobId() {
        return jobId;
    }

    @Override
    public String getKey() {
        return getJobId();
    }
}
