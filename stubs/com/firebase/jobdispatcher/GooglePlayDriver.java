/*
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher, not served): with no
 * Play services here, it works on the platform JobScheduler, where a job's tag is its "tag" extra.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

public class GooglePlayDriver implements Driver {

    private final JobScheduler scheduler;

    public GooglePlayDriver(Context context) {
        this.scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public int cancel(String tag) {
        if (scheduler == null) {
            return FirebaseJobDispatcher.CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        }
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (tag != null && tag.equals(job.getExtras().getString("tag"))) {
                scheduler.cancel(job.getId());
            }
        }
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
