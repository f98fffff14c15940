/*
 * Parses one display section: its column labels from the columns array, a section type that
 * defaults to 0 and a column count that defaults to 4 when absent.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobSection extends JsonModel {
    private final JobLabelList columns;
    private final int sectionType;
    private final int columnCount;

    public JobSection(JSONObject jsonObject) {
        super(jsonObject.toString());
        // Each column is a JobLabel, so colours and the empty-value text come from JobLabel.
        columns = new JobLabelList(JsonParser.getArray(jsonObject, "columns"));
        sectionType = JsonParser.getInt(jsonObject, "section_type", 0);
        columnCount = JsonParser.getInt(jsonObject, "column_count", 4);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public JobLabelList getColumns() {
        return columns;
    }

    public int getSectionType() {
        return sectionType;
    }

}
