/*
 * Wraps one group of extra job fields parsed from JSON, keeping its id, name, numeric type and the
 * RuleList built from its additional_job_fields array. The visibility, requirement and per-state
 * checks are passed straight to that RuleList. The worker and customer methods filter its JobField
 * entries by audience flag and by transition match into new lists.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class AdditionalFieldGroup extends JsonModel {
    private final String groupId;
    private final String name;
    private final int dataType;
    private final RuleList fields;

    public AdditionalFieldGroup(JSONObject jsonObject) {
        super(jsonObject.toString());
        groupId = JsonParser.getString(jsonObject, "id");
        name = JsonParser.getString(jsonObject, "name");
        // A missing data_type reads as 0.
        dataType = JsonParser.getInt(jsonObject, "data_type", 0);
        fields = new RuleList(JsonParser.getArray(jsonObject, "additional_job_fields"));
    }

    public RuleList getFields() {
        return fields;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public boolean isVisibleFor(JobTransition transition) {
        return fields.isVisibleFor(transition);
    }

    public boolean isRequiredFor(JobTransition transition) {
        return fields.isRequiredFor(transition);
    }

    public RuleList getFieldsForState(JobState state) {
        return fields.getFieldsForState(state);
    }

    public RuleList getRequiredFieldsForState(JobState state) {
        return fields.getRequiredFieldsForState(state);
    }

    /**
     * Builds a fresh list on each call and keeps a field only if it is shown to workers and
     * matches the transition, so a group with no fields gives an empty list.
     */
    public RuleList getWorkerFieldsFor(JobTransition transition) {
        RuleList workerFields = new RuleList();
        for (JobField field : getFields()) {
            if (field.isVisibleToWorker() && field.hasMatchingTransition(transition)) {
                workerFields.add(field);
            }
        }

        return workerFields;
    }

    /**
     * Same filter as the worker variant but with the customer flag; field order follows the
     * group's list.
     */
    public RuleList getCustomerFieldsFor(JobTransition transition) {
        RuleList customerFields = new RuleList();

        for (JobField field : getFields()) {
            if (field.isVisibleToCustomer() && field.hasMatchingTransition(transition)) {
                customerFields.add(field);
            }
        }

        return customerFields;
    }
}
