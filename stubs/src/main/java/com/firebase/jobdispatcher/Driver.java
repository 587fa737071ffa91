// Stand-in for Firebase JobDispatcher's Driver (not served by Maven Central): what actually schedules and cancels jobs.
package com.firebase.jobdispatcher;

public interface Driver {

    int schedule(Job job);

    int cancel(String tag);
}
