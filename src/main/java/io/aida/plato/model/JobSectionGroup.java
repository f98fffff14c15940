/*
 * Parses a group of display sections for one job, with a footer flag that marks it as the footer
 * rather than the body.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobSectionGroup extends JsonModel {
    private final JobSectionList sections;
    private final String jobId;
    private final Boolean footer;

    public JobSectionGroup(JSONObject jsonObject) {
        super(jsonObject.toString());

        sections = new JobSectionList(JsonParser.getArray(jsonObject, "sections"));
        jobId = JsonParser.getString(jsonObject, "job_id");
        // The false default keeps footer non-null, which JobSectionGroupList relies on when it
        // unboxes getFooter.
        footer = JsonParser.getBoolean(jsonObject, "is_footer", false);
    }

    public String getJobId() {
        return jobId;
    }

    public JobSectionList getSections() {
        return sections;
    }

    public Boolean getFooter() {
        return footer;
    }

}
