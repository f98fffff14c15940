/*
 * Holds one job as parsed from a JSON object: ids, customer contact data, scheduled time, amount,
 * and nested category, location, worker and state objects. Jobs order by scheduled time through
 * compareTo. The state's transitions are filtered per role, and transitions restricted to assigned
 * users are checked against the job's worker_id or customer_id. getFieldValue maps a default-field
 * descriptor to the matching job value as text.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class Job extends JsonModel implements Comparable {
    private final String jobKey;
    private final String externalId;
    private final String jobNumber;
    private final String customerId;
    private final String workerId;
    private final String description;
    private final Date time;
    private final Double amount;
    private final String notes;
    private final String customerSignatureUrl;
    private final String customerName;
    private final String customerPhone;
    private final String customerEmail;
    private final JobCategory category;
    private final String workforceStoreId;
    private final JobLocation location;
    private final User worker;
    private final JSONObject additionalFields;
    private final Date updatedTime;
    private final JobState state;
    private final boolean customerComplete;
    private final boolean workerComplete;


    /**
     * Casts to Job, so comparing with any other type throws ClassCastException; ordering uses the
     * scheduled time only.
     */
    @Override
    public int compareTo(Object o) {
        Job that = (Job) o;
        return this.compareByTime(that);
    }

    public Job(JSONObject jsonObject) {
        super(jsonObject.toString());

        jobKey = JsonParser.getString(jsonObject, "id");
        externalId = JsonParser.getString(jsonObject, "external_id");
        jobNumber = JsonParser.getString(jsonObject, "job_id");
        customerId = JsonParser.getString(jsonObject, "customer_id");
        workerId = JsonParser.getString(jsonObject, "worker_id");
        description = JsonParser.getString(jsonObject,"description");
        // compareByTime reads this field directly, so ordering relies on it being set.
        time = JsonParser.getDate(jsonObject, "time");
        amount = JsonParser.getDouble(jsonObject, "amount");
        // Notes and the signature URL default to an empty string when absent, while the other
        // string fields use the parser's plain getString.
        notes = JsonParser.getString(jsonObject, "notes", "");
        customerSignatureUrl = JsonParser.getString(jsonObject, "customer_signature_url", "");

        customerName = JsonParser.getString(jsonObject,"customer_name");
        customerPhone = JsonParser.getString(jsonObject,"customer_phone");
        customerEmail = JsonParser.getString(jsonObject,"customer_email");

        // Each nested object is built from an empty JSONObject when its key is missing, so
        // category, location, worker and state are never null.
        category = new JobCategory(JsonParser.getObject(jsonObject, "job_category", new JSONObject()));

        workforceStoreId = JsonParser.getString(jsonObject, "workforce_store_id");
        location = new JobLocation(JsonParser.getObject(jsonObject, "job_location", new JSONObject()));
        worker = new User(JsonParser.getObject(jsonObject, "worker", new JSONObject()));
        // Kept as raw JSON; getAdditionalField looks values up by key.
        additionalFields = JsonParser.getObject(jsonObject, "additional_fields", new JSONObject());
        updatedTime = JsonParser.getDate(jsonObject, "updated_time");
        state = new JobState(JsonParser.getObject(jsonObject, "job_state", new JSONObject()));
        customerComplete = JsonParser.getBoolean(jsonObject, "customer_complete", false);
        workerComplete = JsonParser.getBoolean(jsonObject, "worker_complete", false);
    }

    public String getWorkforceStoreId() {
        return workforceStoreId;
    }

    public String getCustomerSignatureUrl() {
        return customerSignatureUrl;
    }

    public String getNotes() {
        return notes;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }


    public Double getAmount() {
        return amount;
    }

    /**
     * Gives empty text for a missing amount, otherwise the Double as text, e.g. 12.5 gives "12.5"
     * and 12 gives "12.0".
     */
    public String getAmountText() {
        if (amount == null) {
            return "";
        }

        return String.valueOf(amount);
    }

    public boolean isCustomerComplete() {
        return customerComplete;
    }

    public User getWorker() {
        return worker;
    }

    /**
     * Checks the id of the nested worker object, not the top-level worker_id field.
     */
    public boolean hasWorkerId() {
        return StringUtils.isNotBlank(worker.getId());
    }
    /**
     * True only when the location has a non-blank address; coordinates are not consulted.
     */
    public boolean hasLocation() {
        return StringUtils.isNotBlank(location.getAddress());
    }

    // Falls back to the job number when no external id is set.
    public String getDisplayId() {
        if (StringUtils.isBlank(externalId)) {
            return jobNumber;
        }

        return externalId;
    }

    public Date getTime() {
        return time;
    }

    public String getJobKey() {
        return jobKey;
    }

    public String getDescription() {
        return description;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public JobCategory getCategory() {
        return category;
    }

    public JobState getState() {
        return state;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getAddress() {return location.getAddress();}

    public JobLocation getLocation() {
        return location;
    }

    public JSONObject getAdditionalFields() {
        return additionalFields;
    }

    /**
     * A missing key yields an empty string.
     */
    public String getAdditionalField(String fieldKey) {
        return JsonParser.getString(additionalFields, fieldKey, "");
    }

    /**
     * For each transition of the current state: if it is worker-visible, restricted to assigned
     * users and a user is given, it is kept only when the user's id equals this job's worker_id.
     * Otherwise any worker-visible transition is kept, so with a null user the restricted ones are
     * kept too. A transition hidden from workers is never kept.
     */
    public JobTransitionList getWorkerVisibleTransitions(User user) {
        JobTransitionList transitions = new JobTransitionList();


        for (JobTransition transition : state.getTransitions()) {
            if (transition.isVisibleToWorker() && transition.isVisibleOnlyIfAssigned() && user != null) {
                // user.getId() is the receiver, so the test is false whenever workerId is null.
                if (user.getId().equals(workerId)) {
                    transitions.add(transition);
                }
            } else if (transition.isVisibleToWorker()) {
                transitions.add(transition);
            }
        }

        return transitions;
    }

    /**
     * Mirrors the worker variant, using the customer flag and customer_id.
     */
    public JobTransitionList getCustomerVisibleTransitions(User user) {
        JobTransitionList transitions = new JobTransitionList();

        for (JobTransition transition : state.getTransitions()) {
            if (transition.isVisibleToCustomer() && transition.isVisibleOnlyIfAssigned() && user != null) {
                if (user.getId().equals(customerId)) {
                    transitions.add(transition);
                }
            } else if (transition.isVisibleToCustomer()) {
                transitions.add(transition);
            }
        }

        return transitions;
    }


    /**
     * Returns 0 for equal times, -1 when this job is earlier and 1 otherwise; e.g. a 9:00 job
     * against a 10:00 job gives -1, so an ascending sort puts earlier jobs first.
     */
    public int compareByTime(Job job) {
        if (time.equals(job.time)) {
            return 0;
        }

        if (time.before(job.time)) {
            return -1;
        }

        return 1;
    }

    /**
     * Tests the descriptor's flags in a fixed order and returns the first match; the location and
     * signature kinds, and any kind with no match, give an empty string.
     */
    public String getFieldValue(JobField2 fieldMapping) {
        if (fieldMapping.isCustomerEmail()) {
            return customerEmail;
        }


        if (fieldMapping.isCustomerName()) {
            return customerName;
        }
        if (fieldMapping.isCustomerPhone()) {
            return customerPhone;
        }

        if (fieldMapping.isAmount()) {
            if (amount != null) {
                return String.valueOf(amount);
            } else {
                return "";
            }
        }

        if (fieldMapping.isCustomerLocation()) {
            return "";
        }



        if (fieldMapping.isJobType()) {
            // Yields the category id, not its title.
            return category.getCategoryId();
        }



        if (fieldMapping.isDescription()) {
            return description;
        }

        if (fieldMapping.isScheduledTime()) {
            // The scheduled time is turned into text through DateUtils.formatIsoDate.
            return DateUtils.formatIsoDate(time);
        }


        if (fieldMapping.isCustomerSignature()) {
            return "";
        }

        return "";
    }
}
