/*
 * Sends password change requests to the server and handles what comes back. The reset path, used
 * through the context-and-interface constructor, builds a login with the stored username plus the
 * old and new passwords and hands it to a separate async task aimed at the reset endpoint. The set
 * path, used through the activity constructor, posts a username and new password from a background
 * task and waits up to twenty seconds for the reply. On success it returns the user to the login
 * screen; otherwise it shows a toast with the server's message or a generic one.
 */
package com.torrarex.fomobility.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.fomobility.aynctasks.SendLoginAsyncService;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.intf.LoginServiceInterface;
import com.torrarex.fomobility.network.AuthHeaderJsonObjectRequest;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.ui.LoginActivity;
import com.torrarex.fomobility.ui.OTPPasswordActivity;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeError;
import com.torrarex.fomobility.webentities.WeLogin;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ChangePasswordService {

    /**
     * Fallback text shown whenever no usable message can be taken from the server's error reply.
     */
    private static final String MSG_SOME_ERROR_OCCURRED = "Error occurred at server";

    private static final String TAG = ChangePasswordService.class.getSimpleName();
    private LoginServiceInterface serviceInterface;
    private FoMobSharedPrefs mobSharedPrefs;
    private Context context;

    private OTPPasswordActivity activity;

    /**
     * Sets the context and interface that onResetPasswordClick passes on; the activity stays null
     * here.
     */
    public ChangePasswordService(Context context, LoginServiceInterface serviceInterface) {
        this.serviceInterface = serviceInterface;
        mobSharedPrefs = FoMobSharedPrefs.getInstance();
        this.context = context;
    }

    /**
     * Sets the activity that SetAsync starts the login screen from and finishes; context and
     * interface stay null here.
     */
    public ChangePasswordService(OTPPasswordActivity activity) {
        mobSharedPrefs = FoMobSharedPrefs.getInstance();
        this.activity = activity;
    }

    /**
     * The username comes from shared preferences, not from the caller, so a user must already be
     * stored before this call.
     */
    public void onResetPasswordClick(String oldPassword, String newPassword) {
        WeLogin login = new WeLogin();
        login.setUsername(mobSharedPrefs.getUsername());
        login.setOldPassword(oldPassword);
        login.setPassword(newPassword);

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://");
        urlBuilder.append("mobility.example");
        urlBuilder.append("/UniPowerAppServWeb/api/UniPowerAppWebService");
        urlBuilder.append("/reset-password");
        XLog.Log.i("URL", urlBuilder.toString());
        new SendLoginAsyncService(context, login, serviceInterface, urlBuilder.toString()).execute();
    }

    /**
     * Returns null on success or the message to show otherwise; onPostExecute uses that null to
     * choose between navigating away and showing a toast.
     */
    public class SetAsync extends AsyncTask<WeLogin, Void, String> {

        @Override
        protected void onPreExecute() {
            if (!NetworkController.getInstance().isNetworkConnected()){
                ToastMaker.getInstance().createToast("No internet connection");
                // Cancelling before the task runs means onPostExecute is not called, so this toast
                // is the only feedback.
                cancel(true);
            }
        }


        @Override
        protected String doInBackground(WeLogin... weLogins) {
            String msg = null;
            try {
                Gson gSon = new Gson();
                // The same future serves as both success and error listener, so get() either
                // returns the JSON reply or throws with the Volley error as its cause.
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                JSONObject requestJson = new JSONObject(gSon.toJson(weLogins[0]));
                AuthHeaderJsonObjectRequest request = new AuthHeaderJsonObjectRequest(Request.Method.POST,
                        "https://mobility.example/UniPowerAppServWeb/api/FOMobilityAppWebService" + "/set-password",
                        requestJson,
                        future,
                        future);

                NetworkController.getInstance().addToRequestQueue(request);

                // Blocks the worker thread for at most 20 seconds; a timeout throws with a null
                // cause and so falls through to the generic message.
                JSONObject jsonObject = future.get(20, TimeUnit.SECONDS);
                XLog.Log.e(TAG, "response url =" + jsonObject.toString());
                // Any parsed reply counts as success; its content is only logged.
                return null;
            } catch (Exception e) {
                XLog.Log.e(TAG, e.getMessage(), e);
                VolleyError error = (VolleyError) e.getCause();
                msg = MSG_SOME_ERROR_OCCURRED;
                try {
                    // A NoConnectionError gives a fixed text in place of the generic message.
                    if (error != null && error instanceof NoConnectionError) {
                        return "Server error.";
                    } else if (error != null && error.networkResponse != null) {
                        // The error body is decoded as UTF-8 and mapped to WeError. For example, a
                        // 400 reply whose body carries a humanized message shows that text, while
                        // an empty or missing message, or a body that is not JSON, gives the
                        // generic fallback.
                        String result = new String(error.networkResponse.data, "UTF-8");
                        try {
                            JSONObject obj = new JSONObject(result);
                            Gson gson = new Gson();
                            WeError weError = gson.fromJson(obj.toString(), WeError.class);
                            msg = weError.getHumanizedMessage();
                            if (weError.getHumanizedMessage() == null
                                    || weError.getHumanizedMessage().isEmpty()) {
                                msg = MSG_SOME_ERROR_OCCURRED;
                            }
                        } catch (Exception e1) {
                            XLog.Log.e(TAG, e1.getMessage(), e1);
                            msg = MSG_SOME_ERROR_OCCURRED;
                        }
                    } else {
                        msg = MSG_SOME_ERROR_OCCURRED;
                    }
                    return msg;
                } catch (UnsupportedEncodingException e1) {
                    XLog.Log.e(TAG, e1.getMessage(), e1);
                    msg = MSG_SOME_ERROR_OCCURRED;
                    return msg;
                }
            }
        }

        @Override
        protected void onPostExecute(String msg) {
            // Null means success: the login screen opens with the new-task and clear-top flags,
            // and this activity finishes.
            if (msg == null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                ToastMaker.getInstance().createToast(msg);
            }
        }
    }

    /**
     * Builds a login from only the username and new password, without the old password that
     * onResetPasswordClick sends, and runs it on SetAsync.
     */
    public void setPassword(String passowrd, String username) {
        WeLogin login = new WeLogin();
        login.setUsername(username);
        login.setPassword(passowrd);
        new SetAsync().execute(login);
    }
}
