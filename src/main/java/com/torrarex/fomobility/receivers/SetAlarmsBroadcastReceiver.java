/*
 * Receives a broadcast and re-arms the application's alarms from saved preferences: the task popup
 * alarm only while a user is logged in, and the hard reset alarm only when its flag is already
 * set.
 */
package com.torrarex.fomobility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;

public class SetAlarmsBroadcastReceiver extends BroadcastReceiver {
    private FoMobSharedPrefs sharedPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPrefs = FoMobSharedPrefs.getInstance();
        if (sharedPrefs.isUserLoggedIn()) {
            FoMobilityApplication.setTaskPopupAlarm();
        }
        if (sharedPrefs.isHardResetSet()) {
            FoMobilityApplication.setHardResetAlarm();
            sharedPrefs.setHardResetSet(true);
        }
    }
}
