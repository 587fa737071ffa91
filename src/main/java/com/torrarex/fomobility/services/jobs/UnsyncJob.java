/*
 * Recurring job that posts a reminder notification while data is still unsynced. It cancels itself
 * once the user is logged out. Tapping the notification opens ResyncActivity.
 */
package com.torrarex.fomobility.services.jobs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.elvishew.xlog.XLog;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.ui.ResyncActivity;

public class UnsyncJob extends JobService {
    SyncService syncService;
    String TAG = getClass().getSimpleName();

    @Override
    public boolean onStartJob(JobParameters job) {
        // Remind the user with a notification while data is still unsynced.

        if(!FoMobSharedPrefs.getInstance().isUserLoggedIn()) {
            // The job stops only on logout; when everything is synced it keeps its schedule and
            // just skips the notification.
            JobHandler.stopUnsyncJob(this);
            return false;
        }

        syncService = new SyncService();
        if(syncService.isDataUnSynced()) {
            XLog.Log.d(TAG, "Unsync job started");
            showNotification();
        } else {
            XLog.Log.e(TAG, "Wait till 12Hrs, can't start UnsyncJob.");
        }
        // False tells the dispatcher no work is still running, since posting the notification
        // finishes within this call.
        return false;
    }

    private void showNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getBaseContext())
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                        .setContentTitle("UniPower-FO")
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("Data sync is remaining"))
                        .setContentText("Data sync is remaining");

        // Request code 2 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates it
        // rather than creating a new one.
        mBuilder.setContentIntent(
                PendingIntent.getActivity(
                        this,
                        2,
                        new Intent(this, ResyncActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 1 replaces any earlier reminder, so repeated runs show a single notification;
        // auto-cancel removes it once tapped.
        notificationManager.notify(1, mBuilder.build());
    }

    @Override
    public boolean onStopJob(JobParameters job) {

        return false;
    }
}
