/*
 * Describes one configurable job field parsed from JSON: its name, its mandatory and visibility
 * flags, and the job transitions and states it applies to. Behaviour is keyed on the exact,
 * case-sensitive field name. A set of predicates match the fixed names, and getTypeCode and
 * getKeyName map those matches to a numeric code and a snake_case key. Membership checks compare
 * ids against the stored transition and state lists.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class JobField2 extends JsonModel {

    private final String id;
    private final String name;
    private final boolean mandatory;
    private final boolean visibleToWorker;
    private final boolean visibleToCustomer;
    private final JobTransitionList transitions;
    private final JobStateList states;

    public JobField2(JSONObject jObj) {
        super(jObj.toString());
        this.id = JsonParser.getString(jObj, "id");
        this.name = JsonParser.getString(jObj, "name");
        // Mandatory defaults to false, but both visibility flags default to true when missing.
        this.mandatory = JsonParser.getBoolean(jObj, "mandatory", false);
        this.visibleToWorker = JsonParser.getBoolean(jObj, "visible_to_worker", true);
        this.visibleToCustomer = JsonParser.getBoolean(jObj, "visible_to_customer", true);
        this.transitions = new JobTransitionList(JsonParser.getArray(jObj, "job_transitions"));
        this.states = new JobStateList(JsonParser.getArray(jObj, "job_states"));
    }

    /**
     * Matches by state id, not object identity, and returns false for an empty state list; each
     * stored state's id must be non-null.
     */
    public boolean hasJobState(JobState jobState) {
        for (JobState state : states) {
            if (state.getStateId().equals(jobState.getStateId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact comparison: name must be non-null or this throws, and "customer name" in lower case
     * does not match.
     */
    public boolean isCustomerName() {
        return name.equals("Customer Name");
    }

    public boolean isCustomerEmail() {
        return name.equals("Customer Email");
    }

    public boolean isCustomerPhone() {
        return name.equals("Customer Phone");
    }

    public boolean isAmount() {
        return name.equals("Amount");
    }

    public boolean isCustomerLocation() {
        return name.equals("Customer Location");
    }

    public boolean isJobType() {
        return name.equals("Job Type");
    }

    public boolean isDescription() {
        return name.equals("Description");
    }

    public boolean isScheduledTime() {
        return name.equals("Scheduled Time");
    }

    public boolean isCustomerSignature() {
        return name.equals("Customer Signature");
    }

    /**
     * Checks names in a fixed order and returns the first matching code; names without a code,
     * such as Customer Name or Description, give 0.
     */
    public int getTypeCode() {
        if (isJobType()) return 1;
        if (isAmount()) return 4;
        if (isCustomerLocation()) return 7;
        if (isScheduledTime()) return 11;
        return 0;
    }

    /**
     * Maps each recognised name to its key, so "Customer Phone" gives "customer_phone"; an
     * unrecognised name gives an empty string.
     */
    public String getKeyName() {
        if (isCustomerName()) return "customer_name";
        if (isCustomerEmail()) return "customer_email";
        if (isCustomerPhone()) return "customer_phone";
        if (isAmount()) return "amount";
        if (isCustomerLocation()) return "customer_location";
        if (isJobType()) return "job_type";
        if (isDescription()) return "description";
        if (isScheduledTime()) return "scheduled_time";
        if (isCustomerSignature()) return "customer_signature";
        return "";
    }

    public boolean isMandatory() {
        return mandatory;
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

    /**
     * Matches by transition id and returns true at the first stored transition with the same id.
     */
    public boolean hasJobTransition(JobTransition jobTransition) {
        for(JobTransition transition : transitions) {
            if (transition.getTransitionId().equals(jobTransition.getTransitionId())) {
                return true;
            }
        }
        return false;
    }
}
