// Stand-in for Firebase JobDispatcher's JobService (not served by Maven Central): when the job's alarm starts the
// service, onStartJob runs with the tag from the intent action; the service stops unless onStartJob returns true.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean moreWork = intent != null && onStartJob(new JobParameters(intent.getAction()));
        if (!moreWork) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
