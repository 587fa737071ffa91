/*
 * Drives a six-box one-time-password screen hosted by OTPActivity, from which it reads the UTK
 * code, mobile number and forgot flag. On creation it starts a three-minute countdown and an
 * OTPAsync that POSTs to the otp endpoint. The Resend button becomes usable only after the
 * countdown ends; it repeats that request and, on success, resets the boxes. Focus listeners and
 * the shared Watcher fill manualOtp one character per box, tracked by counter, and typing into the
 * sixth box launches OTPVerificationAsync, which opens OTPPasswordActivity on success. A
 * connectivity receiver, registered only between onResume and onPause, resubmits a complete OTP
 * when the network returns.
 */
package com.torrarex.fomobility.ui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.network.AuthHeaderJsonObjectRequest;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeBaseTo;
import com.torrarex.fomobility.webentities.WeError;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OTPManualFragment extends Fragment {

    private EditText et1,et2,et3,et4,et5,et6;
    private TextView txtTimer;
    private Button btnResend;
    /**
     * Six-character buffer mirroring the boxes, with '*' marking an empty slot; it starts as
     * "******" and the network receiver treats that exact value as nothing entered.
     */
    private StringBuilder manualOtp;
    private CountDownTimer timer;
    private String TAG = getClass().getSimpleName();
    /**
     * Set by the Resend button; once true, every successful OTPAsync clears the boxes and restarts
     * the countdown through resetUI.
     */
    private boolean isManualOtp;
    private NetworkChangeReceiver receiver;
    private IntentFilter filter  = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    /**
     * Starts true so the first automatic request shows no toast; Resend sets it false so later
     * successful requests announce that an OTP was sent.
     */
    private boolean isSMSReceived = true;
    /**
     * Error code parsed from the last failed request's body, or 9 after an interrupted
     * verification; reset to 0 before each verification. Written on worker threads and read in
     * onPostExecute.
     */
    private int errCode;
    /**
     * True between onResume and onPause; the network receiver only resubmits while it is true.
     */
    private boolean isScreenActive = true;
    public OTPManualFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_otp_manual, null);

        txtTimer = (TextView) view.findViewById(R.id.txt_timer);
        btnResend = (Button) view.findViewById(R.id.btn_resend);
        btnResend.setEnabled(false);
        // Each focus listener writes '*' back into its own slot, so a refocused box counts as
        // empty again.
        manualOtp = new StringBuilder("******");
        final TextView txt_otp = (TextView) view.findViewById(R.id.txt_otp);
        et1 = (EditText) view.findViewById(R.id.edt_otp1);
        et1.requestFocus();
        et2 = (EditText) view.findViewById(R.id.edt_otp2);
        et3 = (EditText) view.findViewById(R.id.edt_otp3);
        et4 = (EditText) view.findViewById(R.id.edt_otp4);
        et5 = (EditText) view.findViewById(R.id.edt_otp5);
        et6 = (EditText) view.findViewById(R.id.edt_otp6);
        Watcher watcher = new Watcher();

        et1.addTextChangedListener(watcher);
        // Focusing a box clears it and its slot and points counter at it, so the watcher writes
        // the next character there; boxes 2 to 6 repeat this with their own index.
        et1.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    counter = 1;
                    et1.setText("");
                    manualOtp.setCharAt(0,'*');
                }
            }
        });

        et2.addTextChangedListener(watcher);
        et2.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    counter = 2;
                    et2.setText("");
                    manualOtp.setCharAt(1,'*');
                }
            }
        });

        et3.addTextChangedListener(watcher);
        et3.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    counter = 3;
                    et3.setText("");
                    manualOtp.setCharAt(2,'*');
                }
            }
        });
        et4.addTextChangedListener(watcher);
        et4.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    counter = 4;
                    et4.setText("");
                    manualOtp.setCharAt(3,'*');
                }
            }
        });

        et5.addTextChangedListener(watcher);
        et5.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    counter = 5;
                    et5.setText("");
                    manualOtp.setCharAt(4,'*');
                }
            }
        });
        et6.addTextChangedListener(watcher);
        et6.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Like the other boxes, this listener moves counter to its own box (see case 5).
                if(b) {
                    counter = 6;
                    et6.setText("");
                    manualOtp.setCharAt(5,'*');
                }
            }
        });

        // Three-minute countdown ticking each second; the value passed to onTick is the remaining
        // time in milliseconds.
        timer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long l) {
                int seconds = (int) (l );
                // Example: l = 125000 gives minutes 2 and a remainder of 5000, shown as "2m:5s".
                int minutes = seconds/60000;
                int seconds1 = seconds % 60000;
                txtTimer.setText(minutes + "m:" + seconds1/1000 + "s");
            }

            @Override
            public void onFinish() {
                txtTimer.setText("0m:0s");
                txtTimer.setVisibility(View.GONE);
                btnResend.setEnabled(true);
                btnResend.setBackgroundColor(getResources().getColor(R.color.blue_44a9df));
            }
        };
        timer.start();
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the request as user-triggered so onPostExecute shows the sent toast and
                // calls resetUI.
                isSMSReceived = false;
                isManualOtp = true;
                new OTPAsync(OTPManualFragment.this).execute(isForgot());
            }
        });
        // Created here but registered only in onResume.
        receiver = new NetworkChangeReceiver();
        // Requests the first OTP as soon as the view is built.
        new OTPAsync(this).execute(isForgot());
        return view;
    }

    /**
     * 1-based index of the box being filled. The focus listeners for boxes 1 to 6 set it, and the
     * watcher reads it to pick the slot to write and the box to focus next.
     */
    private int counter = 1;
    /**
     * One watcher is shared by all six boxes and does not know which box fired, so it relies on
     * counter to choose the slot for the first character of s and the box to focus next.
     */
    public class Watcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                                      int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Empty text, such as the setText("") from a focus listener, is ignored.
            if(s.toString().length() > 0)
            {

                switch (counter)
                {
                    case 1:
                        et2.setEnabled(true);
                        et2.setFocusable(true);
                        et2.requestFocus();
                        manualOtp.setCharAt(0,s.charAt(0));
                        break;
                    case 2:
                        et3.setEnabled(true);
                        et3.setFocusable(true);
                        et3.requestFocus();
                        manualOtp.setCharAt(1,s.charAt(0));
                        break;
                    case 3:
                        et4.setEnabled(true);
                        et4.setFocusable(true);
                        et4.requestFocus();
                        manualOtp.setCharAt(2,s.charAt(0));
                        break;
                    case 4:
                        et5.setEnabled(true);
                        et5.setFocusable(true);
                        et5.requestFocus();
                        manualOtp.setCharAt(3,s.charAt(0));
                        break;
                    // et6.requestFocus() runs first, and et6's listener sets counter to 6. Setting
                    // it to 6 here as well makes the next character land in the last slot.
                    case 5:
                        et6.setEnabled(true);
                        et6.setFocusable(true);
                        et6.requestFocus();
                        manualOtp.setCharAt(4,s.charAt(0));
                        counter = 6;
                        break;
                    // Last box: completes the buffer, hides the keyboard and verifies only if
                    // every box has text, since an earlier box may have been emptied by refocusing
                    // it.
                    case 6:
                        manualOtp.setCharAt(5,s.charAt(0));
                        XLog.Log.d(TAG,"OTP entered");
                        ActivityUtils.hideKeyboard(getActivity());
                        if(isCompleteOTPEntered(et1,et2,et3,et4,et5,et6))
                            new OTPVerificationAsync().execute(manualOtp.toString());
                        break;

                }
            }


        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Clears the boxes and refocuses the first one, whose listener resets counter to 1 and slot 0.
     * It then greys out and disables Resend and restarts the countdown from three minutes.
     */
    public void resetUI()
    {
        clearEditTexts(et1,et2,et3,et4,et5,et6);
        et1.requestFocus();
        btnResend.setBackgroundColor(getResources().getColor(R.color.gray_909090));
        btnResend.setEnabled(false);
        txtTimer.setVisibility(View.VISIBLE);
        timer.start();
    }
    /**
     * Requests an OTP for the host's UTK code and mobile number; the Boolean argument is the
     * forgot flag. The fragment field is the object that resetUI is called on.
     */
    public class OTPAsync extends AsyncTask<Boolean,Void,Boolean>
    {
        /**
         * Built with the activity current at construction, so the task must be created while the
         * fragment is attached.
         */
        ProgressDialog dialog = new ProgressDialog(getActivity());
        private OTPManualFragment fragment;
        public OTPAsync(OTPManualFragment fragment)
        {
            this.fragment = fragment;
        }

        public OTPAsync()
        {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here means doInBackground and onPostExecute do not run, so the dialog
            // never appears and the back button state is left untouched.
            if (!NetworkController.getInstance().isNetworkConnected()) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                cancel(true);
                return;
            }
            dialog.setMessage("Loading");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Back stays disabled while the request is pending and is re-enabled in onPostExecute.
            enableBackBtn(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            try {
                String utkCode = getUtkCode();
                String mobile = getMobile();
                // The last path segment is the negated forgot flag: isForgot() true gives
                // "/false", and false gives "/true".
                String forgot = String.format("/" + !booleans[0].booleanValue());
                final String url = "https://server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/otp/"+utkCode+"/"+mobile+forgot;
                XLog.Log.d(TAG, url);
                Gson gson = new Gson();

                // The future is the error listener and also receives successes through the
                // listener below, so get() returns or throws once Volley delivers.
                RequestFuture requestFuture = RequestFuture.newFuture();
                WeBaseTo weBaseTo = new WeBaseTo();

                String reqJson = gson.toJson(weBaseTo);
                JSONObject params = new JSONObject(reqJson);
                AuthHeaderJsonObjectRequest headerJsonObjectRequest = new AuthHeaderJsonObjectRequest(Request.Method.POST,
                        url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.d(TAG,"------------ onResponse");
                        XLog.Log.d(TAG,response.toString());
                        requestFuture.onResponse(response);
                    }
                }, requestFuture);

                NetworkController.getInstance().addToRequestQueue(headerJsonObjectRequest);
                // Blocks this worker thread for up to 15 seconds. A timeout lands in the generic
                // catch and is logged.
                requestFuture.get(15L, TimeUnit.SECONDS);

            }catch (ExecutionException e){
                // Server errors go to onExecutionException, which may leave this screen for
                // RegisterActivity.
                onExecutionException(e);
                return false;
            }catch (Exception e){
                XLog.Log.e(TAG,e.getMessage(),e);
                return false;
            }

            // Returns false when the request failed; the catch blocks log or handle the error.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Skips UI work if the fragment was detached while the request ran.
            if(!isAdded())
                return;
            dialog.dismiss();
            enableBackBtn(true);
            // The sent toast appears only for a successful request after Resend; resetUI likewise
            // runs only when the request succeeded.
            if(!isSMSReceived && aBoolean)
                Toast.makeText(getActivity(), "A One Time Password has been sent", Toast.LENGTH_SHORT).show();
            if(isManualOtp && aBoolean)
            {
                XLog.Log.i(TAG,"ismanual otp");
                fragment.resetUI();
            }

            super.onPostExecute(aBoolean);
        }
    }


    /**
     * Sends the OTP in s[0] for verification. On success it stores the UTK code and opens
     * OTPPasswordActivity; on failure it shows an expired or invalid message chosen by errCode.
     */
    public class OTPVerificationAsync extends AsyncTask<String,Void,Boolean>
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetworkController.getInstance().isNetworkConnected()) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                cancel(true);
                return;
            }
            // The loading dialog is shown only when the host's isAutoFill returns false.
            if(!isBackButtonEnabled()) {
                dialog.setMessage("Loading");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            enableBackBtn(false);
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(String... s) {
            // Cleared so a code from an earlier attempt cannot change this attempt's message.
            errCode = 0;
            try {
                String utkCode = getUtkCode();

                final String url = "https://server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/verify-otp/"+utkCode+"/"+s[0];
                // The OTP is the last path segment and is kept out of the log
                XLog.Log.d(TAG, url.substring(0, url.lastIndexOf('/')));
                Gson gson = new Gson();

                // The future is both listener and error listener here, so get() yields the
                // response object or throws an ExecutionException wrapping the VolleyError.
                RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
                WeBaseTo weBaseTo = new WeBaseTo();

                String reqJson = gson.toJson(weBaseTo);
                JSONObject params = new JSONObject(reqJson);
                AuthHeaderJsonObjectRequest headerJsonObjectRequest = new AuthHeaderJsonObjectRequest(Request.Method.POST,
                        url, params, requestFuture, requestFuture);

                NetworkController.getInstance().addToRequestQueue(headerJsonObjectRequest);
                // Waits up to 20 seconds; a timeout reaches the generic catch and leaves errCode
                // at 0, which shows "OTP invalid".
                JSONObject jsonObject = requestFuture.get(20, TimeUnit.SECONDS);
                // An empty JSON object means the OTP was accepted
                boolean isSuccess = "{}".equals(jsonObject.toString());
                if(isSuccess)
                    return true;

            }catch (InterruptedException e){
                errCode = 9;
            }catch (ExecutionException e){
                try {
                    // Only an HTTP error body yields a code, parsed through WeError; without one,
                    // errCode stays 0.
                    final VolleyError cause = (VolleyError) e.getCause();
                    if (cause != null && cause.networkResponse != null) {
                        String errStr = null;
                        // StandardCharsets needs API 19; older devices look the same charset up by
                        // name.
                        if (Build.VERSION.SDK_INT >= 19) {
                            errStr = new String(cause.networkResponse.data, StandardCharsets.UTF_8);
                        } else {
                            errStr = new String(cause.networkResponse.data, Charset.forName("UTF-8"));
                        }
                        JSONObject response = new JSONObject(errStr);
                        WeError weError = new Gson().fromJson(response.toString(),WeError.class);
                        errCode = weError.getErrorCode();
                        XLog.Log.e(TAG,"error code= "+errCode);
                    }
                }catch (Exception e1){
                    XLog.Log.e(TAG,e1.getMessage(),e1);
                }
            }catch (Exception e){
                XLog.Log.e(TAG,e.getMessage(),e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(!isAdded())
                return;
            dialog.dismiss();
            enableBackBtn(true);
            if(aBoolean) {
                // Stores the UTK code before launching, because OTPPasswordActivity reads it from
                // FoMobSharedPrefs when the password is submitted.
                FoMobSharedPrefs.getInstance().setUTKCODE(getUtkCode());
                Intent intent = new Intent(getActivity(),OTPPasswordActivity.class);
                intent.putExtra("utkarsh",getUtkCode());
                startActivity(intent);
            } else{
                // 355 is the only code with its own message; every other failure, including
                // timeouts and the interrupt code 9, shows the generic text.
                if(errCode == 355) {
                    Toast.makeText(getActivity(), "You have entered an expired OTP.", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getActivity(), "OTP invalid", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Unregisters the receiver registered in onResume; the two calls must stay paired, since
     * unregistering a receiver that is not registered throws.
     */
    @Override
    public void onPause() {
        isScreenActive = false;
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        isScreenActive = true;
        getActivity().registerReceiver(receiver, filter);
        super.onResume();
    }


    /**
     * Handles connectivity broadcasts while the fragment is resumed; when the network is down it
     * only shows a toast.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(NetworkController.getInstance().isNetworkConnected()) {
                // On reconnect, verification is resubmitted once every box is filled, and
                // only while the screen is active.
                if (manualOtp != null && !"******".equals(manualOtp.toString()) && isScreenActive
                        && isCompleteOTPEntered(et1,et2,et3,et4,et5,et6))
                    new OTPVerificationAsync().execute(manualOtp.toString());
            }
            else
                ToastMaker.getInstance().createToast("No Internet Connection");
        }

    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Called from OTPAsync's worker thread. When the failure carries an HTTP body, it records the
     * server's error code and restarts at RegisterActivity with that code in the "error" extra,
     * clearing the task and finishing this activity. Failures without a body, and parse errors,
     * are only logged.
     */
    protected void onExecutionException(ExecutionException e) {
        try {
            final VolleyError cause = (VolleyError) e.getCause();
            if (cause != null && cause.networkResponse != null) {
                String errStr = null;
                if (Build.VERSION.SDK_INT >= 19) {
                    errStr = new String(cause.networkResponse.data, StandardCharsets.UTF_8);
                } else {
                    errStr = new String(cause.networkResponse.data, Charset.forName("UTF-8"));
                }
                JSONObject jsonObject = new JSONObject(errStr);
                WeError weError = new Gson().fromJson(jsonObject.toString(), WeError.class);
                errCode = weError.getErrorCode();
                XLog.Log.e(TAG,"error code= "+errCode);
                Intent intent = new Intent(getActivity(),RegisterActivity.class);
                intent.putExtra("error",errCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        }catch (Exception e1){
            XLog.Log.e(TAG,e1.getMessage(),e1);
        }
    }

    /**
     * Clear all Edit Texts
     */

    protected void clearEditTexts(EditText... edits)
    {
        for(EditText edit : edits)
        {
            edit.setText("");
        }
    }

    /**
     * Returns false as soon as any box is empty; with no arguments it returns true.
     */
    protected boolean isCompleteOTPEntered(EditText... edits)
    {
        for(EditText edit : edits)
        {
            if((edit.getText() == null) || (edit.getText().toString().isEmpty()))
                return false;
        }
        return true;
    }

    /**
     * These helpers cast the host to OTPActivity, so the fragment may only be attached to that
     * activity.
     */
    private String getMobile(){
        return ((OTPActivity)getActivity()).getMobile();
    }
    private String getUtkCode(){
        return ((OTPActivity)getActivity()).getUtkCode();
    }
    private boolean isForgot(){
        return ((OTPActivity)getActivity()).isForgot();
    }

    /**
     * The null check lets this run after detachment, unlike the other helpers.
     */
    private void enableBackBtn(boolean isEnabled)
    {
        if(getActivity() != null)
            ((OTPActivity)getActivity()).enableBackBtn(isEnabled);
    }

    private boolean isBackButtonEnabled()
    {
        return ((OTPActivity)getActivity()).isAutoFill();
    }

    private void setAutoFill(boolean isAutoFill)
    {
        if(getActivity() != null)
            ((OTPActivity)getActivity()).setAutoFill(isAutoFill);
    }
}
