/*
 * Turns failures into log entries, Crashlytics reports and optional toasts. logException is the
 * common sink: it sends the exception to Crashlytics, writes two XLog error lines and can show a
 * message. onExecutionException works out a user-facing message from a failed synchronous Volley
 * request, reports it through logException and returns that message. logIntoCrashlytics tags the
 * crash report with the stored employee id before recording the throwable.
 */
package com.torrarex.fomobility.utils;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.webentities.WeError;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionUtil {

    private static final String EXCEPTION_MESSAGE = "Exception Found";
    private static final String LOG_TAG = ExceptionUtil.class.getSimpleName();

    /**
     * log the exception
     */
    public static void logException(Exception e, boolean showToast, Class<?> clazz, String message) {
        // The caller's class name goes only into the first log line; the stack trace is logged
        // under this class's own tag.
        Crashlytics.logException(e);
        XLog.Log.e(clazz.getSimpleName(), EXCEPTION_MESSAGE);
        XLog.Log.e(LOG_TAG, e.getMessage(), e);
        if (showToast) {
            ToastMaker.getInstance().createToast(message);
        }
    }

    /**
     * Volley exception handling for synchronous request
     */
    public static String onExecutionException(ExecutionException exception) {

        // The fallback text, returned when there is no cause, no response body, or the body cannot
        // be parsed.
        String toastMessage = "Problem while connecting server";

        // The cause is cast directly, so it is expected to be a VolleyError or null.
        VolleyError volleyError = (VolleyError) exception.getCause();

        if(volleyError != null && volleyError instanceof NoConnectionError) {

            toastMessage = "No internet connection";
            logException(exception, true, ExecutionException.class, toastMessage);

        } else if (volleyError != null && volleyError.networkResponse != null) {

            // The body bytes are decoded as UTF-8 and parsed once by JSONObject, so malformed JSON
            // goes to the catch block. The object is then reserialized for Gson, which maps it to
            // WeError for its humanized message.
            try {
                String errorMsg = new String(volleyError.networkResponse.data, "UTF-8");
                JSONObject jsonObject = new JSONObject(errorMsg);
                WeError weError = new Gson().fromJson(jsonObject.toString(), WeError.class);
                toastMessage = weError.getHumanizedMessage();
                logException(exception, true, ExecutionException.class, toastMessage);

            } catch (UnsupportedEncodingException | JSONException e) {
                // On a parse failure the fallback message is kept, and the parse exception is
                // reported instead of the request failure.
                logException(e, true, ExecutionException.class, toastMessage);
            }
        } else {
            logException(exception, true, ExecutionException.class, toastMessage);
        }

        return toastMessage;
    }

    /**
     * Crashlytics exception handling
     */
    public static void logIntoCrashlytics(Throwable ex) {

        // The employee id is read at each call, so reports carry whoever is stored in preferences
        // right now.
        String userId = String.valueOf(FoMobSharedPrefs.getInstance().getEmployeeId());
        Crashlytics.setUserIdentifier(userId);

        Crashlytics.logException(ex);
    }
}
