/*
 * Wraps logging so that each call both adds a "TAG : msg" breadcrumb to Crashlytics and writes to
 * XLog under the given tag. Failures inside the logging calls are caught and reported through
 * XLog.Log.e, so logging never throws to the caller.
 */
package com.torrarex.fomobility.utils;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;

public class LogUtil {

    public static void e(String TAG, String msg) {

        // This line runs outside the try, so the message reaches XLog even if the Crashlytics call
        // fails.
        XLog.Log.e(TAG, msg);
        try {
            Crashlytics.log(TAG + " : " + msg);
            XLog.tag(TAG).build().e(msg);
        } catch (Exception e) {
            XLog.Log.e(TAG, "e: ", e);
        }
    }

    public static void e(String TAG, String msg, Throwable e) {

        try {
            Crashlytics.log(TAG + " : " + msg);
            // Records the throwable as a non-fatal Crashlytics report, in addition to the
            // breadcrumb text.
            Crashlytics.logException(e);
            XLog.Log.e(TAG, msg, e);
            XLog.tag(TAG).build().e(msg, e);
        } catch (Exception ex) {
            XLog.Log.e(TAG, "e: ", ex);
        }
    }

    public static void d(String TAG, String msg, Throwable e) {

        try {
            Crashlytics.log(TAG + " : " + msg);
            Crashlytics.logException(e);
            // Although the throwable goes to Crashlytics above, only the message text reaches the
            // XLog debug output.
            XLog.tag(TAG).build().d(msg);
        } catch (Exception ex) {
            XLog.Log.e(TAG, "e: ", ex);
        }
    }


    public static void d(String TAG, String msg) {

        try {
            Crashlytics.log(TAG + " : " + msg);
            XLog.tag(TAG).build().d(msg);
        } catch (Exception ex) {
            XLog.Log.e(TAG, "e: ", ex);
        }
    }

    public static void v(String TAG, String msg) {

        try {
            Crashlytics.log(TAG + " : " + msg);
            XLog.tag(TAG).build().v(msg);
        } catch (Exception e) {
            XLog.Log.e(TAG, "e: ", e);
        }
    }

    public static void i(String TAG, String msg) {

        try {
            Crashlytics.log(TAG + " : " + msg);
            XLog.tag(TAG).build().i(msg);
        } catch (Exception e) {
            XLog.Log.e(TAG, "e: ", e);
        }
    }

    public static void w(String TAG, String msg) {

        try {
            Crashlytics.log(TAG + " : " + msg);
            XLog.tag(TAG).build().w(msg);
        }catch (Exception e) {
            XLog.Log.e(TAG, "e: ", e);
        }
    }
}
