/*
 * Parses one job state: id, title, position, messages for customer and worker, the default and
 * notes flags, and the transitions leaving it. The position is the rank handed to RankedItem,
 * which JobStateList relies on when it sorts states.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobState extends RankedItem<JobState> {

    private final String stateId;
    private final String title;
    private final int position;
    private final String customerMessage;
    private final String workerMessage;
    private final boolean defaultState;
    private final Boolean canAddNotes;
    private final JobTransitionList transitions;

    public JobState(JSONObject jsonObject) {
        super(jsonObject.toString());
        stateId = JsonParser.getString(jsonObject, "id");
        title = JsonParser.getString(jsonObject, "title");
        position = JsonParser.getInt(jsonObject, "position", 0);
        customerMessage = JsonParser.getString(jsonObject, "customer_message");
        workerMessage = JsonParser.getString(jsonObject, "worker_message");
        defaultState = JsonParser.getBoolean(jsonObject, "is_default", false);
        // Stored boxed but parsed with a false default, so this constructor never leaves it null.
        canAddNotes = JsonParser.getBoolean(jsonObject, "can_add_notes", false);
        transitions = new JobTransitionList(JsonParser.getArray(jsonObject, "job_transitions"));
    }

    public Boolean getCanAddNotes() {
        return canAddNotes;
    }

    public String getCustomerMessage() {
        return customerMessage;
    }

    public String getWorkerMessage() {
        return workerMessage;
    }

    public String getStateId() {
        return stateId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefaultState() {
        return defaultState;
    }

    public JobTransitionList getTransitions() {
        return transitions;
    }

    /**
     * Returns the first transition whose target is this state, or null; e.g. a state open with
     * transitions to closed and to open yields the one to open. JobStateList uses this on the
     * default state to find the initial transition.
     */
    public JobTransition findTransitionToSelf() {
        for(JobTransition transition : transitions) {
            if (transition.getToStateId().equals(this.getStateId())) {
                return transition;
            }
        }

        return null;
    }

    @Override
    public int getRank() {
        return position;
    }
}
