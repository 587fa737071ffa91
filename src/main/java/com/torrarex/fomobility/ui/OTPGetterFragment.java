/*
 * Sends a request for a one-time password for the current account and mobile, then verifies an OTP
 * that reaches the fragment through getOTP. onCreateView starts an OTPAsync send at once and
 * registers the fragment with the application as its OTPInterface. A delivered OTP starts an
 * OTPVerificationAsync, but only while the hosting OTPActivity's auto-fill flag is set. Both tasks
 * post to endpoints built from values the OTPActivity supplies, then block on a Volley
 * RequestFuture in the background. The shared errCode field carries the server's error code from a
 * background thread to the UI-thread result handling.
 */
package com.torrarex.fomobility.ui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.intf.OTPInterface;
import com.torrarex.fomobility.network.AuthHeaderJsonObjectRequest;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.webentities.WeBaseTo;
import com.torrarex.fomobility.webentities.WeError;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OTPGetterFragment extends Fragment implements OTPInterface {

    private TextView txtNotify;
    private TextView noSms;
    private Button btnManual;
    private FoMobilityApplication appContext;
    /**
     * Latest verification task, kept so the manual-entry button can cancel it before switching
     * fragments.
     */
    private OTPVerificationAsync task;
    private String TAG = getClass().getSimpleName();
    /**
     * Starts true so the first, automatic send shows no toast; the "no SMS" link clears it so each
     * resend reports success or failure.
     */
    private boolean isSMSReceived = true;
    private boolean isManualOtp;
    /**
     * Written on background threads by doInBackground and onExecutionException, then read in
     * onPostExecute; 0 means no server code was parsed.
     */
    private int errCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_otp_approval, null);
        txtNotify = (TextView) v.findViewById(R.id.txt_notify);
        noSms = (TextView) v.findViewById(R.id.no_sms);
        btnManual = (Button) v.findViewById(R.id.btn_enter);
        isManualOtp = false;
        // The send starts as soon as the view is built; the boolean passed in is negated into the
        // URL's last path segment.
        new OTPAsync().execute(isForgot());
        txtNotify.setText(getResources().getString(R.string.otp_set, getMobile()));
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto-fill is cleared first so an OTP that arrives after this point no longer
                // starts a verification in getOTP.
                setAutoFill(false);
                if (task != null) {
                    task.cancel(true);
                }
                ((OTPActivity) getActivity()).changeFrag();
            }
        });
        noSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSMSReceived = false;
                isManualOtp = false;
                new OTPAsync().execute(isForgot());
            }
        });
        appContext = (FoMobilityApplication) getActivity().getApplicationContext();
        // Registers this fragment so the application can hand it an OTP through getOTP.
        appContext.setOtpInterface(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getOTP(String otp) {
        // An OTP is ignored once the user has switched to manual entry, because that path turns
        // the activity's auto-fill flag off.
        boolean isAuto = ((OTPActivity) getActivity()).isAutoFill();
        if (isAuto) {
            task = new OTPVerificationAsync();
            task.execute(otp);
        }
    }

    /**
     * Reads the HTTP error body of a failed send, parses it as JSON into a WeError and stores its
     * code in errCode. It then restarts RegisterActivity in a new, cleared task with that code as
     * the "error" extra and finishes this activity. A failure with no network response does
     * nothing. Any parsing or navigation exception is only logged.
     */
    protected void onExecutionException(ExecutionException e) {
        try {
            VolleyError error = (VolleyError) e.getCause();
            if (error != null && error.networkResponse != null) {
                String payload = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    payload = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                } else {
                    payload = new String(error.networkResponse.data, Charset.forName("UTF-8"));
                }
                JSONObject jsonObject = new JSONObject(payload);
                Gson gson = new Gson();
                WeError regErr = gson.fromJson(jsonObject.toString(), WeError.class);
                errCode = regErr.getErrorCode();

                XLog.Log.e(TAG, "error code= " + errCode);
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                intent.putExtra("error", errCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception e1) {
            XLog.Log.e(TAG, e1.getMessage(), e1);
        }
    }

    public class OTPVerificationAsync extends AsyncTask<String, Void, Boolean> {
        /**
         * The dialog is created when the task object is built, so the task must be constructed
         * while the fragment is attached to an activity.
         */
        ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetworkController.getInstance().isNetworkConnected()) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, which
                // dismisses the dialog and re-enables back.
                cancel(true);
                return;
            }
            // The dialog is shown only when the activity's auto-fill flag is false. The back
            // button is disabled in every case until the task ends.
            if (!isBackButtonEnabled()) {
                dialog.setMessage("Loading");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            enableBackBtn(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Reset so an old code from an earlier attempt cannot select the "expired" message.
            errCode = 0;
            try {
                StringBuilder sb = new StringBuilder(
                        "https://mobility.example/UniPowerAppServWeb/api/FOMobilityAppWebService/verify-otp/");
                sb.append(getUtkCode()).append("/");
                // Log the URL before the OTP is appended
                XLog.Log.d(TAG, sb.toString());
                // The OTP becomes the last path segment. For example, UTK code U1 and OTP 1234
                // give .../verify-otp/U1/1234.
                sb.append(strings[0]);
                String url = sb.toString();

                Gson gson = new Gson();
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                WeBaseTo weBaseTo = new WeBaseTo();
                // The POST body is a freshly constructed WeBaseTo serialized by Gson.
                JSONObject jsonObject = new JSONObject(gson.toJson(weBaseTo));
                AuthHeaderJsonObjectRequest request = new AuthHeaderJsonObjectRequest(Request.Method.POST,
                        url, jsonObject, future, future);
                NetworkController.getInstance().addToRequestQueue(request);
                JSONObject response = future.get(20L, TimeUnit.SECONDS);
                // Only a response body of exactly "{}" counts as success. Any other body falls
                // through to return false with errCode still 0.
                if ("{}".equals(response.toString())) {
                    return true;
                }

            } catch (InterruptedException e) {
                // An interrupt, such as cancel(true) from the manual-entry button, is recorded as
                // code 9.
                errCode = 9;
            } catch (ExecutionException e) {
                try {
                    VolleyError error = (VolleyError) e.getCause();
                    if (error != null && error.networkResponse != null) {
                        String payload = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            payload = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        } else {
                            payload = new String(error.networkResponse.data, Charset.forName("UTF-8"));
                        }
                        JSONObject jsonObject = new JSONObject(payload);
                        Gson gson = new Gson();
                        WeError regErr = gson.fromJson(jsonObject.toString(), WeError.class);
                        errCode = regErr.getErrorCode();

                        XLog.Log.e(TAG, "error code= " + errCode);
                    }
                } catch (Exception e1) {
                    XLog.Log.e(TAG, e1.getMessage(), e1);
                }

            } catch (Exception e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            enableBackBtn(true);
            if (aBoolean) {
                // On success the UTK code is saved to shared preferences and is also passed to
                // OTPPasswordActivity as the "utkarsh" extra.
                FoMobSharedPrefs.getInstance().setUTKCODE(getUtkCode());
                Intent intent = new Intent(getActivity(), OTPPasswordActivity.class);
                intent.putExtra("utkarsh", getUtkCode());
                startActivity(intent);
            } else {
                // 355 is the one server code with its own message. Every other failure, including
                // 0 and 9, shows the generic one.
                if (errCode == 355){
                    Toast.makeText(getActivity(), "You have entered an expired OTP.",
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "OTP invalid", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {
            dialog.dismiss();
            enableBackBtn(true);
            super.onCancelled();
        }
    }

    public class OTPAsync extends AsyncTask<Boolean, Void, Boolean> {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        /**
         * Set only by the one-argument constructor and used only in onPostExecute when isManualOtp
         * is true. Both calls in this class use the no-argument form after clearing that flag.
         */
        private OTPManualFragment fragment;

        public OTPAsync(OTPManualFragment fragment) {
            this.fragment = fragment;
        }

        public OTPAsync() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetworkController.getInstance().isNetworkConnected()) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                cancel(true);
                return;
            }
            dialog.setMessage("Loading");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Unlike verification, sending leaves the back button enabled.
            enableBackBtn(true);
        }

        @Override
        protected Boolean doInBackground(Boolean... strings) {
            try {

                StringBuilder sb = new StringBuilder(
                        "https://mobility.example/UniPowerAppServWeb/api/FOMobilityAppWebService/otp/");

                sb.append(getUtkCode()).append("/");
                sb.append(getMobile()).append("/");
                // The forgot flag is negated. For example, UTK code U1, mobile M and isForgot()
                // false give .../otp/U1/M/true.
                sb.append(!strings[0]);
                String url = sb.toString();
                XLog.Log.d(TAG, url);
                Gson gson = new Gson();
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                WeBaseTo weBaseTo = new WeBaseTo();
                JSONObject jsonObject = new JSONObject(gson.toJson(weBaseTo));
                AuthHeaderJsonObjectRequest request = new AuthHeaderJsonObjectRequest(Request.Method.POST,
                        url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.d(TAG, "------------ onResponse");
                        XLog.Log.d(TAG, response.toString());
                        future.onResponse(response);
                    }
                }, future);
                NetworkController.getInstance().addToRequestQueue(request);
                // Waits at most 15 seconds; the response is not read and doInBackground returns
                // false only when the request fails.
                future.get(15L, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // Server errors on a send are handed to onExecutionException, which may restart
                // registration from this background thread.
                onExecutionException(e);
                return false;
            } catch (Exception e) {
                // Timeouts after 15 seconds and interrupts end up here and count as a failed send.
                XLog.Log.e(TAG, e.getMessage(), e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            enableBackBtn(true);
            // The toast appears only after the user has tapped the "no SMS" link.
            if (!isSMSReceived)
                Toast.makeText(getActivity(), aBoolean ? "A One Time Password has been sent"
                        : "Unable to send One Time Password", Toast.LENGTH_SHORT).show();
            if (isManualOtp) {
                XLog.Log.i(TAG, "ismanual otp");
                fragment.resetUI();
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * These accessors cast the host to OTPActivity without a null check, so they need the fragment
     * attached to that activity.
     */
    private String getMobile() {
        return ((OTPActivity) getActivity()).getMobile();
    }

    private String getUtkCode() {
        return ((OTPActivity) getActivity()).getUtkCode();
    }

    private boolean isForgot() {
        return ((OTPActivity) getActivity()).isForgot();
    }

    /**
     * Null-guarded because task callbacks can run after the fragment has lost its activity.
     */
    private void enableBackBtn(boolean b) {
        if (getActivity() != null) {
            ((OTPActivity) getActivity()).enableBackBtn(b);
        }
    }

    /**
     * Returns the activity's auto-fill flag, which decides whether the verification dialog is
     * shown.
     */
    private boolean isBackButtonEnabled() {
        return ((OTPActivity) getActivity()).isAutoFill();
    }

    private void setAutoFill(boolean isAutoFill) {
        if (getActivity() != null) {
            ((OTPActivity) getActivity()).setAutoFill(isAutoFill);
        }
    }
}
