/*
 * Posts the login entity as JSON to the given URL and, when a reply arrives, stores the returned
 * token and sync URL. onPreExecute takes a partial wake lock, and doInBackground blocks on a
 * Volley RequestFuture for up to ten minutes before turning the reply into a WeLoginResponse.
 * onPostExecute releases the lock and reports to the LoginServiceInterface. errorMessage is shared
 * between the steps: doInBackground overwrites it when the request fails, and onPostExecute hands
 * it to onFailure.
 */
package com.torrarex.fomobility.aynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.intf.LoginServiceInterface;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.utils.AuthTokenUtil;
import com.torrarex.fomobility.utils.ExceptionUtil;
import com.torrarex.fomobility.webentities.WeLogin;
import com.torrarex.fomobility.webentities.WeLoginResponse;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class SendLoginAsyncService extends AsyncTask<Void, Void, Boolean>{

    private static final String TAG = SendLoginAsyncService.class.getSimpleName();
    /**
     * Default text given to onFailure when the failure is none of the three request exceptions
     * handled in doInBackground, for example an error while parsing the reply.
     */
    private String errorMessage = "Some unknown error occured, please contact your admin";
    private WeLogin login;
    private LoginServiceInterface serviceInterface;
    private FoMobSharedPrefs mobSharedPrefs;
    private String url;
    /**
     * Acquired in onPreExecute and released in onPostExecute, so the CPU keeps running while the
     * request is outstanding.
     */
    private PowerManager.WakeLock wakeLock;

    private Context context;

    public SendLoginAsyncService(Context context, WeLogin login, LoginServiceInterface serviceInterface, String url){
        this.context  = context;
        mobSharedPrefs = FoMobSharedPrefs.getInstance();
        this.login = login;
        this.serviceInterface = serviceInterface;
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean isSent = false;

        try {
            Gson gson = new Gson();

            JSONObject responseJSONObject = null;
            boolean isReceived = false;
            // The future serves as both the success and the error listener, so get() either
            // returns the reply or throws an ExecutionException wrapping the Volley error.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JSONObject loginDataJSON = new JSONObject(gson.toJson(login));
            JsonObjectRequest request = new JsonObjectRequest(
                    com.android.volley.Request.Method.POST, url,    // request URL
                    loginDataJSON, // JSON object to be sent in the body (used in POST request only)
                    future, future);                                               // Volley response listener
            NetworkController.getInstance().addToRequestQueue(request);

            try {
                // Now in case the JSONObject response is successfully received from the server then
                // future.get() will not throw exception , else appropriate exception will be thrown.
                responseJSONObject = future.get(10, TimeUnit.MINUTES);
                isReceived = true;
            } catch (InterruptedException e) {
                errorMessage = "Login process has been interrupted";
                ExceptionUtil.logException(e, false, SendLoginAsyncService.class, null);

            } catch (ExecutionException e) {
                // ExceptionUtil turns the wrapped request error into the message later shown
                // through onFailure.
                errorMessage = ExceptionUtil.onExecutionException(e);

            } catch (TimeoutException e) {
                errorMessage = "Network connection time out occurred";
                ExceptionUtil.logException(e, false, SendLoginAsyncService.class, null);
            }



            // When get() failed, responseJSONObject is still null, so the toString call below
            // throws and the outer catch logs it; the method then returns false with the message
            // set by the inner catch.
            Type type = new TypeToken<WeLoginResponse>() {
            }.getType();
            WeLoginResponse loginResponse = gson.fromJson(responseJSONObject.toString(), type);
            String urlLink = loginResponse.getZippedFilePath();
            AuthTokenUtil.saveToken(loginResponse.getJwToken());

            // adding auth header to simply reliable
            AuthTokenUtil.addHeaderToSimplyReliable();

            // A null zipped file path leaves the previously stored sync URL unchanged.
            if(urlLink!=null){
                FoMobSharedPrefs.getInstance().setSyncUrl(urlLink);
            }

            XLog.Log.e(TAG, "response url =" + urlLink);

            XLog.Log.i(TAG, "zipped path: " + urlLink);
            XLog.Log.d(TAG, "doInBackground: token saved");

            // Reached only when parsing and token storage raised nothing, so true means a reply
            // arrived and was fully processed.
            isSent = isReceived;

        } catch (Exception e) {
            ExceptionUtil.logException(e, false, SendLoginAsyncService.class, null);
        }

        return isSent;
    }

    @Override
    protected void onPreExecute() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loading Continuation");
        wakeLock.acquire();
    }

     @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        wakeLock.release();
        // A true result is the only path that marks the user as logged in within shared
        // preferences.
        if(aBoolean){
            mobSharedPrefs.setUserLoggedIn(true);
            serviceInterface.onSuccess();

        }else{
            serviceInterface.onFailure(errorMessage);
        }

    }
}
