// Stand-in for Firebase JobDispatcher's RetryStrategy (not served by Maven Central); jobs are never retried.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
