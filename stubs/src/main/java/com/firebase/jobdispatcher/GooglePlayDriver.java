// Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served by Maven Central): schedules each job as an
// AlarmManager alarm (repeating when recurring) that starts the job's service with the tag as the intent action.
// The tag's service class is kept in SharedPreferences so cancel(tag) can rebuild the same PendingIntent.
// Alarms are not restored after a reboot.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class GooglePlayDriver implements Driver {
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_NO_SUCH_JOB = 1;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        prefs().edit().putString(job.tag, job.service.getName()).apply();
        PendingIntent operation = operation(job.tag, job.service.getName(), PendingIntent.FLAG_UPDATE_CURRENT);
        long delay = job.trigger.windowEnd * 1000L;
        long at = SystemClock.elapsedRealtime() + delay;
        if (job.recurring) {
            alarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, delay, operation);
        } else {
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
        }
        return RESULT_SUCCESS;
    }

    @Override
    public int cancel(String tag) {
        String service = prefs().getString(tag, null);
        if (service == null) {
            return RESULT_NO_SUCH_JOB;
        }
        PendingIntent operation = operation(tag, service, PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            alarmManager().cancel(operation);
            operation.cancel();
        }
        prefs().edit().remove(tag).apply();
        return RESULT_SUCCESS;
    }

    private PendingIntent operation(String tag, String service, int flags) {
        Intent intent = new Intent(tag).setClassName(context, service);
        return PendingIntent.getService(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("jobdispatcher_jobs", Context.MODE_PRIVATE);
    }
}
