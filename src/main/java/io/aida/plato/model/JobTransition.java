/*
 * Parses one transition between job states: its ids, title, notices for worker and customer, and
 * flags for who may see it and whether a workforce store must be chosen. Job reads the visibility
 * flags when it filters a state's transitions per role.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobTransition extends JsonModel {

    private final String id;
    private final String fromStateId;
    private final String toStateId;
    private final String title;
    private final String workerNotice;
    private final String customerNotice;
    private final boolean visibleToWorker;
    private final boolean visibleToCustomer;
    private final boolean visibleOnlyIfAssigned;
    private final boolean selectWorkforceStore;


    public JobTransition(JSONObject jsonObject) {
        super(jsonObject.toString());
        id = JsonParser.getString(jsonObject, "id");
        fromStateId = JsonParser.getString(jsonObject, "from_state_id");
        toStateId = JsonParser.getString(jsonObject, "to_state_id");
        title = JsonParser.getString(jsonObject, "title");
        workerNotice = JsonParser.getString(jsonObject, "worker_notice");
        customerNotice = JsonParser.getString(jsonObject, "customer_notice");
        visibleToWorker = JsonParser.getBoolean(jsonObject, "visible_to_worker", false);
        visibleToCustomer = JsonParser.getBoolean(jsonObject, "visible_to_customer", false);
        // Unlike the other flags, this defaults to true, so in Job's filters a transition without
        // the key is limited to the assigned worker or customer whenever a user is given.
        visibleOnlyIfAssigned = JsonParser.getBoolean(jsonObject, "visible_only_if_assigned", true);
        selectWorkforceStore = JsonParser.getBoolean(jsonObject, "select_workforce_store", false);
    }

    public boolean isSelectWorkforceStore() {
        return selectWorkforceStore;
    }

    public String getCustomerNotice() {
        return customerNotice;
    }

    public String getToStateId() {
        return toStateId;
    }

    public String getWorkerNotice() {
        return workerNotice;
    }

    public String getTransitionId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisibleToWorker() {
        return visibleToWorker;
    }

    public boolean isVisibleToCustomer() {
        return visibleToCustomer;
    }

    public boolean isVisibleOnlyIfAssigned() {
        return visibleOnlyIfAssigned;
    }
}
