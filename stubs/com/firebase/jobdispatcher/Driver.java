/*
 * Stand-in for firebase-jobdispatcher's Driver (com.firebase:firebase-jobdispatcher, not served): the scheduler
 * that a FirebaseJobDispatcher hands its requests to.
 */
package com.firebase.jobdispatcher;

public interface Driver {

    int cancel(String tag);
}
