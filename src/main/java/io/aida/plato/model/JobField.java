/*
 * Describes one additional job field read from JSON: id, name, numeric data type, mandatory and
 * visibility flags, plus nested transitions, states, selectable options, min/max config,
 * dependencies and a linked user field. The data type code decides how formatValue turns a stored
 * value into display text, looking option ids up in the field's own options or in the linked user
 * field's options. The dependency helpers read only the first dependency record. The match helpers
 * test whether a given state or transition id appears in the field's lists.
 */
package io.aida.plato.model;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class JobField extends JsonModel {

    private final String id;
    private final String name;
    private final int dataType;
    private final boolean mandatory;
    private final boolean visibleToWorker;
    private final boolean visibleToCustomer;
    private final JobTransitionList jobTransitions;
    private final JobStateList jobStates;
    private final NamedEntityList additionalJobFieldOptions;
    private final FieldConfig config;
    private final RecordList dependencies;
    private final UserField additionalUserField;

    public JobField(JSONObject jsonObj) {
        super(jsonObj.toString());

        id = JsonParser.getString(jsonObj, "id");
        name = JsonParser.getString(jsonObj, "name");
        // When the keys are absent, the data type is 0, the field is not mandatory, and it is
        // visible to both workers and customers.
        dataType = JsonParser.getInt(jsonObj, "data_type", 0);
        mandatory = JsonParser.getBoolean(jsonObj, "mandatory", false);
        visibleToWorker = JsonParser.getBoolean(jsonObj, "visible_to_worker", true);
        visibleToCustomer = JsonParser.getBoolean(jsonObj, "visible_to_customer", true);

        jobTransitions = new JobTransitionList(JsonParser.getArray(jsonObj, "job_transitions"));
        jobStates = new JobStateList(JsonParser.getArray(jsonObj, "job_states"));
        additionalJobFieldOptions = new NamedEntityList(JsonParser.getArray(jsonObj, "additional_job_field_options"));
        // A missing config or additional_user_field object still becomes an instance built from an
        // empty JSON object, so config and additionalUserField are never null.
        config = new FieldConfig(JsonParser.getObject(jsonObj, "config", new JSONObject()));
        dependencies = new RecordList(JsonParser.getArray(jsonObj, "dependencies"));
        additionalUserField = new UserField(JsonParser.getObject(jsonObj, "additional_user_field", new JSONObject()));

    }

    public boolean hasDependencies() {
        return !dependencies.isEmpty();
    }

    public UserField getAdditionalUserField() {
        return additionalUserField;
    }

    public boolean hasMatchingJobState(JobState jobState) {

        // Returns true as soon as a listed state has the same state id, compared with equals; an
        // empty list gives false.
        boolean matches = false;
        JobState js;
        for(int i=0, n=jobStates.size(); i<n; i++)
            if ((js = jobStates.get(i)).getStateId().equals(jobState.getStateId()))
                return true;

        return matches;

    }

    public String getId() {
        return id;
    }

    public String getFieldKey() {
        // Prefixes the id, so id "42" gives "additional_fields.42".
        return "additional_fields." + id;
    }

    public String getDependencyKey() {
        // Uses only the first dependency; returns null when there are none, and otherwise the
        // prefixed id of the field it depends on.
        return hasDependencies() ? "additional_fields." + dependencies.get(0).getDependentOnFieldId() : null;
    }

    public List<String> getDependencyOptions() {
        // Casts the first dependency to FieldValue, so that record must be one; returns null when
        // there are no dependencies.
        return hasDependencies() ? ((FieldValue)dependencies.get(0)).getValues() : null;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getDataType() {
        return dataType;
    }

    public boolean isVisibleToWorker() {
        return visibleToWorker;
    }

    public boolean isVisibleToCustomer() {
        return visibleToCustomer;
    }

    public String getName() {
        return name;
    }

    public boolean isDataTypeZero() {
        return dataType == 0;
    }

    public boolean isDataTypeOne() {
        return dataType == 1;
    }

    public boolean isDataTypeTwo() {
        return dataType == 2;
    }

    public boolean isDataTypeThree() {
        return dataType == 3;
    }

    public boolean isDataTypeFour() {
        return dataType == 4;
    }

    public boolean isDataTypeFive() {
        return dataType == 5;
    }

    public boolean isDataTypeSix() {
        return dataType == 6;
    }

    public boolean isDataTypeSeven() {
        return dataType == 7;
    }

    public boolean isDataTypeEight() {
        return dataType == 8;
    }

    public boolean isDataTypeNine() {
        return dataType == 9;
    }

    public boolean isDataTypeTen() {
        return dataType == 10;
    }

    public int getConfigMin() {
        return config.getMin();
    }

    public int getConfigMax() {
        return config.getMax();
    }

    public NamedEntityList getAdditionalJobFieldOptions() {
        return additionalJobFieldOptions;
    }

    public boolean hasMatchingTransition(JobTransition jobTransition) {

        // Same scan as the state check, but matching on transition id.
        boolean matches = false;
        JobTransition jt;
        for(int i=0, n=jobTransitions.size(); i<n; i++)
            if ((jt = jobTransitions.get(i)).getTransitionId().equals(jobTransition.getTransitionId()))
                return true;

        return matches;

    }

    // Maps stored option ids to their display names; other data types are returned unchanged
    public String formatValue(String valueStr) {

        // Codes 0, 3, 4, 5, 7, 8, 9 and 10 return the value as given.
        if (isDataTypeZero() || isDataTypeThree() || isDataTypeFour() || isDataTypeFive() || isDataTypeSeven() || isDataTypeEight() || isDataTypeNine() || isDataTypeTen())
            return valueStr;

        // Single selection: the value is one option id, and the result is that option's name, or
        // an empty string when no option has that id.
        if (isDataTypeOne()) {

            for(NamedEntity namedEntity : additionalJobFieldOptions)
                if (namedEntity.getId().equals(valueStr))
                    return namedEntity.getName();

            return "";

        }

        // Multiple selection: comma-separated ids are looked up in order and their names joined
        // with ", ", so "a,c" with options a=Red, b=Green, c=Blue gives "Red, Blue". Ids are not
        // trimmed, so "a, c" finds only a; unknown ids are skipped, and if none match the result
        // is "".
        if (isDataTypeTwo()) {

            String varName = "";
            for(String id : valueStr.split(","))
                for(NamedEntity namedEntity : additionalJobFieldOptions)
                    if (namedEntity.getId().equals(id))
                        if (StringUtils.isEmpty(varName))
                            varName += namedEntity.getName();
                        else
                            varName += ", " + namedEntity.getName();

            return varName;

        }

        // Same comma-joined lookup as type 2, but against the linked user field's options instead
        // of this field's own.
        if (isDataTypeSix()) {

            String varName = "";
            for(String id : valueStr.split(","))
                for(NamedEntity namedEntity : additionalUserField.getAdditionalOptions())
                    if (namedEntity.getId().equals(id))
                        if (StringUtils.isEmpty(varName))
                            varName += namedEntity.getName();
                        else
                            varName += ", " + namedEntity.getName();

            return varName;

        }

        // Reached only for codes outside 0 to 10, which pass through unchanged.
        return valueStr;

    }

}
