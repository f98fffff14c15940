/*
 * Parses report templates from a JSON array and filters them by whether each one applies to a
 * given user.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class ReportTemplateList extends ArrayList<ReportTemplate> {
    public ReportTemplateList() {
        super();
    }

    public ReportTemplateList(JSONArray jsonItems) {
        super();
        int length = jsonItems.length();
        for (int i = 0; i < length; i++) {
            add(new ReportTemplate(JsonParser.getObject(jsonItems, i)));
        }
    }

    /**
     * Stops at the first applicable template; an empty list gives false.
     */
    public boolean hasTemplateFor(User currentUser) {
        for (ReportTemplate template : this) {
            if (template.isApplicableTo(currentUser)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a new list of the matching templates in original order, empty when none match.
     */
    public ReportTemplateList getTemplatesFor(User currentUser) {
        ReportTemplateList list = new ReportTemplateList();

        for(ReportTemplate template : this) {
            if (template.isApplicableTo(currentUser)) {
                list.add(template);
            }
        }

        return list;
    }
}
