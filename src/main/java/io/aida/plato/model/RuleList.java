/*
 * Holds JobField rules parsed from a JSON array and answers questions about them for a job state
 * or transition. The has and is methods return true on the first matching field and false for an
 * empty list. The filter and get methods collect every match, in list order, into a new RuleList.
 * Worker and customer variants add a visibility check on top of the state or transition match.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class RuleList extends ArrayList<JobField> {

  public RuleList() {
  }

  public RuleList(JSONArray rep) {
    int total = rep.length();
    for (int i = 0; i < total; i++) {
      JSONObject entryRep = JsonParser.getObject(rep, i);
      this.add(new JobField(entryRep));
    }
  }

  /**
   * A field counts only if it is visible to workers and also matches the transition; the customer
   * variant swaps the visibility check.
   */
  public boolean hasWorkerTransition(JobTransition transition) {
    for (JobField field : this) {
      if (field.isVisibleToWorker() && field.hasMatchingTransition(transition)) {
        return true;
      }
    }
    return false;
  }

  public boolean hasCustomerTransition(JobTransition transition) {
    for (JobField field : this) {
      if (field.isVisibleToCustomer() && field.hasMatchingTransition(transition)) {
        return true;
      }
    }
    return false;
  }

  public RuleList filterByWorkerState(JobState state) {
    RuleList rules = new RuleList();
    for (JobField field : this) {
      if (field.isVisibleToWorker() && field.hasMatchingJobState(state)) {
        rules.add(field);
      }
    }
    return rules;
  }

  public RuleList filterByCustomerState(JobState state) {
    RuleList rules = new RuleList();
    for (JobField field : this) {
      if (field.isVisibleToCustomer() && field.hasMatchingJobState(state)) {
        rules.add(field);
      }
    }
    return rules;
  }

  public RuleList getFieldsForState(JobState state) {
    // Unlike the worker and customer filters, this applies no visibility check.
    RuleList rules = new RuleList();
    for (JobField field : this) {
      if (field.hasMatchingJobState(state)) {
        rules.add(field);
      }
    }
    return rules;
  }

  public RuleList getRequiredFieldsForState(JobState state) {
    // Keeps mandatory fields that match the state, whatever their visibility.
    RuleList rules = new RuleList();
    for (JobField field : this) {
      if (field.isMandatory() && field.hasMatchingJobState(state)) {
        rules.add(field);
      }
    }
    return rules;
  }

  public boolean isVisibleFor(JobTransition transition) {
    for (JobField field : this) {
      if (field.hasMatchingTransition(transition)) {
        return true;
      }
    }
    return false;
  }

  public boolean isRequiredFor(JobTransition transition) {
    // True if at least one mandatory field matches the transition, whatever its visibility.
    for (JobField field : this) {
      if (field.isMandatory() && field.hasMatchingTransition(transition)) {
        return true;
      }
    }
    return false;
  }

}
