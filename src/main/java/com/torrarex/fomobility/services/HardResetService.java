/*
 * Carries out a pending hard reset on this device. If a hard-reset employee code is stored and
 * matches the app owner's code, ignoring case, it backs up the database under a timestamped name
 * and then clears the app's data. The pending flag is turned off in every case, so each request is
 * acted on at most once.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.Intent;

import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.exceptions.DataBackupException;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.DatabaseBackUpUtil;
import com.torrarex.fomobility.utils.ExceptionUtil;

public class HardResetService extends IntentService {
    private static final String TAG = HardResetService.class.getSimpleName();
    private FoMobSharedPrefs sharedPrefs;

    public HardResetService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        sharedPrefs = FoMobSharedPrefs.getInstance();
        if (sharedPrefs.getHardResetEmpCode() != null) {
            if (FoMobilityApplication.getAppOwner() != null) {
                if (sharedPrefs.getHardResetEmpCode().equalsIgnoreCase(FoMobilityApplication.getAppOwner().getCode())) {
                    try {
                        // The backup name is "fomobilitybackup" followed by the current time. If
                        // the backup fails, the error is logged and the data is still cleared.
                        DatabaseBackUpUtil.backupDatabase(getApplicationContext(), "fomobilitybackup" + CalendarUtils.getCurrentTimeInName());
                    } catch (DataBackupException e) {
                        ExceptionUtil.logIntoCrashlytics(e);
                        ExceptionUtil.logException(e, false, RuntimeException.class,"");
                    }
                    FoMobilityApplication.clearData(getBaseContext());
                }
            }
        }
        // Runs whether or not the codes matched or the reset happened.
        sharedPrefs.setHardResetSet(false);
    }
}
