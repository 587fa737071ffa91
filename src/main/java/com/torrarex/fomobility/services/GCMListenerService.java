/*
 * Turns push messages into user notifications. Each message carries a type and a data string. When
 * a user is logged in, each known type shows the data as a notification under a fixed id. A newer
 * message of the same type therefore replaces the older notification. Every notification also
 * starts a differential sync. The FC type additionally clears the app's data. Unknown types, and
 * any message while logged out, show nothing.
 */
package com.torrarex.fomobility.services;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.elvishew.xlog.XLog;
import com.google.android.gms.gcm.GcmListenerService;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.utils.ExceptionUtil;

import java.sql.SQLException;

public class GCMListenerService extends GcmListenerService {
    private final String TAG = GCMListenerService.class.getSimpleName();

    /**
     * Each type code has its own notification id, from 1 to 8, and that id decides which
     * notifications replace each other.
     */
    private static final String MESSAGE_CBP = "CBP";
    private static final String MESSAGE_FAVM = "FAVM";
    private static final String MESSAGE_FO_TERMINATED = "FC";
    private static final String MESSAGE_HFM = "HFM";
    private static final String MESSAGE_HFUM = "HFUM";
    private static final int MESSAGE_CBP_ID = 1;
    private static final int MESSAGE_FAVM_ID = 2;
    private static final int MESSAGE_FO_TERMINATED_ID = 3;
    private static final int MESSAGE_HFM_ID = 4;
    private static final int MESSAGE_HFUM_ID = 5;
    private static final String MESSAGE_TRANSFER = "TRANSFER";
    private static final int MESSAGE_TRANSFER_ID = 6;

    private static final String MESSAGE_DEPUTE = "DEPUTE";
    private static final int MESSAGE_DEPUTE_ID = 7;
    private static final String MESSAGE_UNDEPUTE = "UNDEPUTE";
    private static final int MESSAGE_UNDEPUTE_ID = 8;
    /**
     * Used as the title of every notification.
     */
    private static final String APPLICATION="UniPower-FO";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";


    public GCMListenerService() {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        XLog.Log.e(TAG, "MessageReceived From GCM");
        String type = data.getString(KEY_TYPE);
        String msg = data.getString(KEY_DATA);
        XLog.Log.e(TAG, "Type" + type);
        XLog.Log.e(TAG, "Data" + msg);
        FoMobSharedPrefs foMobSharedPrefs = FoMobSharedPrefs.getInstance();
        // Messages that arrive while logged out are dropped and not shown later.
        if (foMobSharedPrefs.isUserLoggedIn()) {
            if (type.equals(MESSAGE_CBP)) {
                createNotification(msg, MESSAGE_CBP_ID);
            } else if (type.equals(MESSAGE_FAVM)) {
                createNotification(msg, MESSAGE_FAVM_ID);
            } else if (type.equals(MESSAGE_HFM)) {
                createNotification(msg, MESSAGE_HFM_ID);
            } else if (type.equals(MESSAGE_HFUM)) {
                createNotification(msg, MESSAGE_HFUM_ID);
            } else if (type.equals(MESSAGE_FO_TERMINATED)) {
                createNotification(msg, MESSAGE_FO_TERMINATED_ID);
                // Data is cleared after the notification is posted, so the user still sees the
                // reason.
                FoMobilityApplication.clearData(getBaseContext());
            }else if (type.equals(MESSAGE_TRANSFER)) {
                createNotification(msg, MESSAGE_TRANSFER_ID);
            } else if (type.equals(MESSAGE_DEPUTE)) {
                createNotification(msg, MESSAGE_DEPUTE_ID);
            } else if (type.equals(MESSAGE_UNDEPUTE)) {
                createNotification(msg, MESSAGE_UNDEPUTE_ID);
            }
        }

        // Reached for every message, whether or not it was handled.
        super.onMessageReceived(from, data);
    }

    /**
     * The big-text style lets a long body expand past one line. notify with a reused id replaces
     * the earlier notification of that type. The differential sync runs after each notification,
     * and an SQLException from it is logged with a user-facing message string.
     */
    private void createNotification(String messageBody, int id) {
        XLog.Log.d(TAG, "createNotification: data: " + messageBody + " id: " + id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                .setContentTitle(APPLICATION)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notificationBuilder.build());
        try {
            ((FoMobilityApplication) getApplication()).executeDifferential("differential_sync");
        } catch (SQLException sqle) {
            ExceptionUtil.logException(sqle, true, GCMListenerService.class, getString(R.string.some_error_occurred_while_refreshing_data));
        }
    }
}
