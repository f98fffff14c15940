/*
 * Holds one JobItem in a public field set by the constructor.
 */
package io.aida.plato.activities.workforce;

public class JobWrapper {
    public JobWrapper(JobItem job) {

        this.job = job;

    }
    public JobItem job;
}
