/*
 * When started, ends the session by emptying the in-memory beat plan progress, last village and
 * app owner, resetting the database and shared preferences, and stopping the resync job.
 * START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package com.torrarex.fomobility.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.FoMobilityDatabase;
import com.torrarex.fomobility.services.jobs.JobHandler;

public class LogoutService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FoMobilityApplication.getProgressBeatPlans().clear();
        FoMobilityApplication.setLastVillage(null);
        FoMobilityApplication.setAppOwner(null);
        FoMobilityDatabase.resetDatabase();
        FoMobSharedPrefs.getInstance().resetSharedPrefsValue();
        JobHandler.stopResyncJob(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
