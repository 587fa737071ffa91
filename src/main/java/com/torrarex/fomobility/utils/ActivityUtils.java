package com.torrarex.fomobility.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {

    private static final String TAG = ActivityUtils.class.getSimpleName();

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * After any uncaught exception the crash is logged, restartActivity is started anew in a fresh
     * task (through an alarm, as FoMobilityApplication.clearData restarts the splash) and the
     * process is ended.
     */
    public static void setDefaultExceptionHandler(Activity activity, final Class<? extends Activity> restartActivity) {
        final Context appContext = activity.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LogUtil.e(TAG, "Uncaught exception, restarting " + restartActivity.getSimpleName(), ex);
                Intent intent = new Intent(appContext, restartActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(2);
            }
        });
    }

    /**
     * An app cannot switch GPS on by itself, so while the GPS provider is off this opens the
     * location settings for the user to turn it on. Callers may pass the application context,
     * hence the new task.
     */
    public static void turnGPSOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
