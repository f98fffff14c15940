/*
 * Pairs a JobItem with a flag; both public fields are set by the constructor.
 */
package io.aida.plato.activities.workforce;

public class JobStatus {
    public JobStatus(JobItem job, boolean isFlagged) {
        this.job = job;
        this.isFlagged = isFlagged;
    }
    public boolean isFlagged;
    public JobItem job;
}
