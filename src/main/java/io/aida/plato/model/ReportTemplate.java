/*
 * Parses a report template's id, type, source and target group ids, and its title and description
 * templates. A template applies to a user when User.isInGroup reports membership in the target
 * group.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ReportTemplate extends JsonModel {
    private final String reportId;
    private final String reportType;
    private final String fromGroupId;
    private final String toGroupId;
    private final String titleTemplate;
    private final String descriptionTemplate;

    public ReportTemplate(JSONObject jsonObject) {
        super(jsonObject.toString());
        reportId = JsonParser.getString(jsonObject, "id");
        reportType = JsonParser.getString(jsonObject, "report_type");
        fromGroupId = JsonParser.getString(jsonObject, "from_group_id");
        toGroupId = JsonParser.getString(jsonObject, "to_group_id");
        titleTemplate = JsonParser.getString(jsonObject, "title_template");
        descriptionTemplate = JsonParser.getString(jsonObject, "description_template");
    }

    public String getTitleTemplate() {
        return titleTemplate;
    }

    public String getReportId() {
        return reportId;
    }

    public boolean isApplicableTo(User user) {
        return user.isInGroup(toGroupId);
    }
}
