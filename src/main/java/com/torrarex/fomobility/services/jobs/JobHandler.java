/*
 * Schedules and cancels two recurring Firebase JobDispatcher jobs through the Google Play driver.
 * One is a resync job that runs about every three hours and needs a network. The other is an
 * unsync reminder that runs about every twelve hours. Each job is identified by its tag, which
 * both scheduling and cancelling use.
 */
package com.torrarex.fomobility.services.jobs;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

public class JobHandler {
    /**
     * Tags that identify each job to the dispatcher; cancel finds jobs by these same strings.
     */
    public static String RESYNC_JOB = "resync_job";
    public static String UNSYNC_JOB = "unsync_job";

    public static void scheduleResyncJob(Context context) {
        XLog.Log.d("JobHandler", "ResyncJob: scheduling job....");
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // Runs ResyncJob only on an available network, in a 10798 to 10800 second window (3*60*60
        // = 10800), kept across reboots by Lifetime.FOREVER; setReplaceCurrent makes a repeat call
        // replace the job with this tag instead of adding another, and failed runs retry with
        // exponential backoff.
        Job myJob = dispatcher.newJobBuilder()
                .setService(ResyncJob.class)
                .setTag(RESYNC_JOB)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setTrigger(Trigger.executionWindow(
                        3*60*60 - 2,
                        3*60*60))
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();

        dispatcher.schedule(myJob);
        XLog.Log.d("JobHandler", "ResyncJob: scheduled");
    }

    public static void scheduleUnsyncJob(Context context) {
        XLog.Log.d("JobHandler", "UnsyncJob: scheduling job....");
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // Same settings as the resync job except there is no network constraint and the window is
        // 43198 to 43200 seconds (12*60*60 = 43200).
        Job myJob = dispatcher.newJobBuilder()
                .setService(UnsyncJob.class)
                .setTag(UNSYNC_JOB)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(
                        12*60*60 - 2,
                        12*60*60))
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();

        dispatcher.schedule(myJob);
        XLog.Log.d("JobHandler", "UnsyncJob: scheduled");
    }

    public static void stopResyncJob(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // The dispatcher's cancel result code is only logged.
        XLog.Log.d("JobHandler", "ResyncJob: canceled with result: " + dispatcher.cancel(RESYNC_JOB));

    }

    public static void stopUnsyncJob(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        XLog.Log.d("JobHandler", "UnsyncJob: canceled with result: " + dispatcher.cancel(UNSYNC_JOB));
    }
}
