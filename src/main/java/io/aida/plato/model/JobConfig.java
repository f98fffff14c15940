/*
 * Holds the job configuration parsed from one JSON object: states, additional fields and field
 * groups, default fields, categories, workforce stores, report templates and whether the user is a
 * worker. The other methods build new lists by filtering these collections: default and additional
 * fields by audience flag and, when a transition is given, by whether each field or group applies
 * to it. Adding to or removing from a returned list leaves the configuration's own lists
 * unchanged.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobConfig extends JsonModel {
    private final JobStateList jobStates;
    private final RuleList additionalFields;
    private final AdditionalFieldGroupList additionalFieldGroups;
    private final JobFieldList defaultFields;
    private final JobCategoryList categories;
    private final NamedIdList workforceStores;
    private final ReportTemplateList reports;
    private final boolean worker;

    public JobConfig(JSONObject jsonObject) {
        super(jsonObject.toString());
        // JobStateList sorts the states as it builds them, so getJobStates returns them already
        // ordered.
        jobStates = new JobStateList(JsonParser.getArray(jsonObject, "job_states"));
        additionalFields = new RuleList(JsonParser.getArray(jsonObject, "additional_job_fields"));
        additionalFieldGroups = new AdditionalFieldGroupList(JsonParser.getArray(jsonObject, "additional_job_field_groups"));
        defaultFields = new JobFieldList(JsonParser.getArray(jsonObject, "default_job_fields"));
        categories = new JobCategoryList(JsonParser.getArray(jsonObject, "job_categories"));
        workforceStores = new NamedIdList(JsonParser.getArray(jsonObject, "workforce_stores"));
        reports = new ReportTemplateList(JsonParser.getArray(jsonObject, "job_reports"));
        // A missing is_worker reads as false.
        worker = JsonParser.getBoolean(jsonObject, "is_worker", false);
    }

    public boolean isWorker() {
        return worker;
    }

    public ReportTemplateList getReports() {
        return reports;
    }

    public AdditionalFieldGroupList getAdditionalFieldGroups() {
        return additionalFieldGroups;
    }

    public JobCategoryList getCategories() {
        return categories;
    }

    public JobStateList getJobStates() {
        return jobStates;
    }

    public RuleList getAdditionalFields() {
        return additionalFields;
    }

    public JobFieldList getDefaultFields() {
        return defaultFields;
    }

    /**
     * "Editable" here means visible to workers: each default field with the worker flag is kept,
     * in its original order.
     */
    public JobFieldList getEditableDefaultFields() {
        JobFieldList fieldMappings = new JobFieldList();

        for (JobField2 fieldMapping : getDefaultFields()) {
            if (fieldMapping.isVisibleToWorker()) {
                fieldMappings.add(fieldMapping);
            }
        }

        return fieldMappings;
    }

    /**
     * "Read-only" here means visible to customers; a field with both flags appears both here and
     * in the editable list.
     */
    public JobFieldList getReadOnlyDefaultFields() {
        JobFieldList fieldMappings = new JobFieldList();

        for (JobField2 fieldMapping : getDefaultFields()) {
            if (fieldMapping.isVisibleToCustomer()) {
                fieldMappings.add(fieldMapping);
            }
        }

        return fieldMappings;
    }


    /**
     * Same worker and transition filter as AdditionalFieldGroup uses, applied to the ungrouped
     * additional fields.
     */
    public RuleList getWorkerFieldsFor(JobTransition transition) {
        RuleList workerFields = new RuleList();
        for (JobField field : getAdditionalFields()) {
            if (field.isVisibleToWorker() && field.hasMatchingTransition(transition)) {
                workerFields.add(field);
            }
        }

        return workerFields;
    }

    public RuleList getCustomerFieldsFor(JobTransition transition) {
        RuleList customerFields = new RuleList();

        for (JobField field : getAdditionalFields()) {
            if (field.isVisibleToCustomer() && field.hasMatchingTransition(transition)) {
                customerFields.add(field);
            }
        }

        return customerFields;
    }

    /**
     * Keeps a group when its RuleList reports it visible for the transition;
     * getRequiredFieldGroupsFor does the same with the required check.
     */
    public AdditionalFieldGroupList getVisibleFieldGroupsFor(JobTransition transition) {
        AdditionalFieldGroupList groups = new AdditionalFieldGroupList();

        for (AdditionalFieldGroup group : additionalFieldGroups) {
            if (group.isVisibleFor(transition)) {
                groups.add(group);
            }
        }

        return groups;
    }

    public AdditionalFieldGroupList getRequiredFieldGroupsFor(JobTransition transition) {
        AdditionalFieldGroupList groups = new AdditionalFieldGroupList();

        for (AdditionalFieldGroup group : additionalFieldGroups) {
            if (group.isRequiredFor(transition)) {
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * True when at least one group is visible for the transition; the filtered list is built and
     * discarded on every call.
     */
    public boolean hasVisibleFieldGroups(JobTransition transition) {
        return getVisibleFieldGroupsFor(transition).size() > 0;
    }

    public boolean hasRequiredFieldGroups(JobTransition transition) {
        return getRequiredFieldGroupsFor(transition).size() > 0;
    }

    /**
     * Unlike the variant without a transition, a field must also list the transition, as checked
     * by JobField2.hasJobTransition.
     */
    public JobFieldList getEditableDefaultFieldsFor(JobTransition transition) {
        JobFieldList fields = new JobFieldList();
        for (JobField2 field : getDefaultFields()) {
            if (field.isVisibleToWorker() && field.hasJobTransition(transition)) {
                fields.add(field);
            }
        }

        return fields;
    }

    public JobFieldList getReadOnlyDefaultFieldsFor(JobTransition transition) {
        JobFieldList fields = new JobFieldList();
        for (JobField2 field : getDefaultFields()) {
            if (field.isVisibleToCustomer() && field.hasJobTransition(transition)) {
                fields.add(field);
            }
        }

        return fields;
    }
}
