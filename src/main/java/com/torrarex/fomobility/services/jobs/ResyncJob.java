/*
 * Recurring job that starts a ResyncTask when the user is logged in, unsynced data exists and the
 * network is connected; otherwise it cancels itself or just logs.
 */
package com.torrarex.fomobility.services.jobs;

import com.elvishew.xlog.XLog;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.torrarex.fomobility.aynctasks.ResyncTask;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.services.SyncService;

public class ResyncJob extends JobService {
    SyncService syncService;
    String TAG = getClass().getSimpleName();

    @Override
    public boolean onStartJob(JobParameters job) {
        //run the task for sync.

        if(!FoMobSharedPrefs.getInstance().isUserLoggedIn()) {
            // With no logged-in user, or nothing left to sync, the job cancels its own schedule so
            // it stops firing.
            JobHandler.stopResyncJob(this);
            return false;
        }

        syncService = new SyncService();
        if(!syncService.isDataUnSynced()) {
            JobHandler.stopResyncJob(this);
            return false;
        }


        if (NetworkController.getInstance().isNetworkConnected()) {
            XLog.Log.d(TAG, "Resync job started");
            new ResyncTask(this, null).execute();
        } else {
            XLog.Log.e(TAG, "Network issue, cant start ResyncJob.");
        }
        // False reports the job as done; ResyncTask runs on its own, and a network failure just
        // waits for the next scheduled run.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {

        return false;
    }
}
