/*
 * Parses job states from a JSON array and sorts them once parsing is done. Lookups scan the list
 * in order, by id or for the first state marked as default, whose transition back to itself serves
 * as the initial transition.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class JobStateList extends ArrayList<JobState> {
    public JobStateList() {
        super();
    }

    public JobStateList(JSONArray jsonItems) {
        super();
        int length = jsonItems.length();
        for (int i = 0; i < length; i++) {
            add(new JobState(JsonParser.getObject(jsonItems, i)));
        }

        // The sort runs once after all states are added; states added later through add keep the
        // position they are given.
        Collections.sort(this);
    }

    public JobState getStateById(String stateId) {
        for (JobState state : this) {
            if (state.getStateId().equals(stateId)) {
                return state;
            }
        }

        return null;
    }

    private JobState findDefaultState() {
        for (JobState state : this) {
            if (state.isDefaultState()) {
                return state;
            }
        }

        return null;
    }

    /**
     * Returns null both when no state is marked default and when the default state has no
     * transition to itself.
     */
    public JobTransition getInitialTransition() {
        JobState defaultState = findDefaultState();

        if (defaultState != null) {
            return defaultState.findTransitionToSelf();
        }

        return null;
    }
}
