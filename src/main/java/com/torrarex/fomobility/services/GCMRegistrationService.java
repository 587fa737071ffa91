/*
 * Registers the device for push messages once per install, off the main thread, as an
 * IntentService. On each intent it checks the "register" flag. If the flag is unset, it obtains a
 * GCM registration id, saves it under "regid" and posts the device details and id to the server
 * for the logged-in employee. It sets the flag only after the server answers within 60 seconds.
 * Any failure therefore leads to a fresh attempt on the next intent.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.elvishew.xlog.XLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.network.AuthHeaderJsonObjectRequest;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.utils.ExceptionUtil;
import com.torrarex.fomobility.webentities.WeGcmRegister;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMRegistrationService extends IntentService {
    protected static final String TAG = GCMRegistrationService.class.getSimpleName();
    /**
     * With a 30000 ms timeout, 2 retries and a backoff multiplier of 1.0, Volley may try 3 times
     * at 30 s each. The caller stops waiting after 60 s, though.
     */
    private int max_retry = 2;
    private int time_out = 30000;

    public GCMRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FoMobSharedPrefs sp = FoMobSharedPrefs.getInstance();
        // A missing flag reads as false, so a fresh install always registers.
        boolean isRegistered = (Boolean) sp.get("register", false);
        if (!isRegistered) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                // A blocking call. On IOException nothing is stored and the flag stays unset.
                String regid = gcm.register("YOUR_GCM_SENDER_ID");
                XLog.Log.d(TAG, "registration id is :" + regid);
                // The id is stored before the server call. The flag is set only after a successful
                // upload, so a failed upload causes a new registration on the next intent.
                sp.add("regid", regid);
                sendTokenToServer(regid);
            } catch (IOException e) {
                ExceptionUtil.logException(e, false, IOException.class, "Problem while connecting server");
            }
        }
    }

    private void sendTokenToServer(String token) {
        // The stored username becomes the employee segment of the URL path.
        String empcode = FoMobSharedPrefs.getInstance().getUsername();
        WeGcmRegister weRegister = new WeGcmRegister();
        weRegister.setManufacturer(Build.MANUFACTURER);
        weRegister.setModel(Build.MODEL);
        weRegister.setOs(Build.VERSION.RELEASE);
        weRegister.setPlatformType("AND");
        weRegister.setPushToken(token);
        WifiManager wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // The Wi-Fi MAC address serves as the device's unique id in the payload.
        String macAddr = connectionInfo.getMacAddress();
        weRegister.setUniqueId(macAddr);
        Gson gson = new Gson();
        String uri = "https://mobility.example/CommonWebServicesWeb/api/CommonWebService/employees/" + empcode + "/devices/apps/FOMobility";
        XLog.Log.e(TAG, uri);
        // The future serves as both the success and the error listener, so its get either returns
        // the response or throws.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        try {
            JSONObject jsonObject = new JSONObject(gson.toJson(weRegister));
            AuthHeaderJsonObjectRequest request = new AuthHeaderJsonObjectRequest(Request.Method.POST, uri, jsonObject, future, future);

            NetworkController.getInstance().addToRequestQueue(request, new DefaultRetryPolicy(time_out, max_retry, 1.0f));
            // Blocks for up to 60 seconds. A Volley error surfaces as an ExecutionException and a
            // slow reply as a TimeoutException. Either way the flag is left unset.
            future.get(60, TimeUnit.SECONDS);
            FoMobSharedPrefs.getInstance().add("register", true);
        } catch (JSONException e) {
            ExceptionUtil.logException(e, false, JSONException.class, "Data parsing error");
        } catch (InterruptedException e) {
            ExceptionUtil.logException(e, false, InterruptedException.class, "Process has been Interrupted");
        } catch (ExecutionException e) {
            ExceptionUtil.onExecutionException(e);
        } catch (TimeoutException e) {
            ExceptionUtil.logException(e, false, TimeoutException.class, "Timeout error occurred");
        }

    }
}
