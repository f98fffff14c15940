/*
 * Holds the job fields of a job configuration and answers, for a given job state or transition,
 * whether some field with a particular name is attached to it. Each has...State and
 * has...Transition method scans every field and picks those whose name matches. It returns true as
 * soon as one of them contains the given state or transition by id. Most of these name checks
 * ignore case, whereas hasSignatureState goes through JobField2.isCustomerSignature, which is
 * case-sensitive. The visibility queries work the same way but filter on the worker or customer
 * flag instead of the name.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class JobFieldList extends ArrayList<JobField2> {

    public JobFieldList() {
    }

    public JobFieldList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            this.add(new JobField2(JsonParser.getObject(jArr, i)));
        }
    }

    /**
     * True when at least one field visible to workers includes the transition; an empty list gives
     * false.
     */
    public boolean hasVisibleWorkerTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.isVisibleToWorker() && field.hasJobTransition(jobTransition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list of the fields visible to workers in their original order; this list is not
     * changed.
     */
    public JobFieldList filterVisibleToWorker() {
        JobFieldList filteredJobFields = new JobFieldList();
        for (JobField2 field : this) {
            if (field.isVisibleToWorker()) {
                filteredJobFields.add(field);
            }
        }
        return filteredJobFields;
    }

    /**
     * The name match ignores case, so a field named "customer name" also counts. With fields
     * [Amount, Customer Name] where only Customer Name holds the state, the result is true.
     */
    public boolean hasCustomerNameState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Name")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A field whose name matches but does not hold the state is skipped and the scan continues, so
     * a later field with the same name can still give true.
     */
    public boolean hasCustomerEmailState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Email")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasCustomerPhoneState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Phone")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the case-sensitive isCustomerSignature check, so only the exact name "Customer
     * Signature" qualifies.
     */
    public boolean hasSignatureState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.isCustomerSignature()) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean hasAmountState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Amount")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers from the state alone through getCanAddNotes; the fields in this list play no part.
     */
    public boolean isCompleteState(JobState jobState) {
        return jobState.getCanAddNotes();
    }

    /**
     * Each field's getName must return non-null, or the equalsIgnoreCase call throws before the
     * scan finishes.
     */
    public boolean hasLocationState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Location")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasJobTypeState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Job Type")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasDescriptionState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Description")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasScheduledTimeState(JobState jobState) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Scheduled Time")) {
                if (field.hasJobState(jobState)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Follows the same pattern as the state checks but compares transition ids through
     * hasJobTransition.
     */
    public boolean hasCustomerPhoneTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Phone")) {
                if (field.hasJobTransition(jobTransition)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasCustomerEmailTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Email")) {
                if (field.hasJobTransition(jobTransition)) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean hasCustomerNameTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Name")) {
                if (field.hasJobTransition(jobTransition)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasScheduledTimeTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Scheduled Time")) {
                if (field.hasJobTransition(jobTransition)) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean hasLocationTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Customer Location")) {
                if (field.hasJobTransition(jobTransition)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasJobTypeTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Job Type")) {
                if (field.hasJobTransition(jobTransition)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasDescriptionTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.getName().equalsIgnoreCase("Description")) {
                if (field.hasJobTransition(jobTransition)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any field visible to customers includes the transition; false for an empty list.
     */
    public boolean hasCustomerVisibleTransition(JobTransition jobTransition) {
        for (JobField2 field : this) {
            if (field.isVisibleToCustomer() && field.hasJobTransition(jobTransition)) {
                return true;
            }
        }
        return false;
    }



}
