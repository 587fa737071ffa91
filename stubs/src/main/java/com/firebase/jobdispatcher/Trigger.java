// Stand-in for Firebase JobDispatcher's Trigger (not served by Maven Central): makes execution windows.
package com.firebase.jobdispatcher;

public final class Trigger {

    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
