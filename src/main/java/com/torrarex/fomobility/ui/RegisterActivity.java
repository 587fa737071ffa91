package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.utils.ActivityUtils;

/**
 * Takes the employee (UTK) code and mobile number for registration or, with the boolean extra
 * "forgot", for password recovery, and opens OTPActivity with them. The OTP fragments send the
 * user back here with the server's error code in the "error" extra, which is shown on the screen;
 * the choice made before is then read back from the "Forgot" preference.
 */
public class RegisterActivity extends Activity implements Validator.ValidationListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Error code the server gives for an expired OTP (see OTPManualFragment / OTPGetterFragment).
     */
    private static final int ERR_OTP_EXPIRED = 355;

    @Required(order = 1)
    protected EditText edtUtkCode;

    @Required(order = 2)
    protected EditText edtMobile;

    private TextView txtError;

    private Validator validator;

    private boolean forgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
        forgot = getIntent().getBooleanExtra(IntentConstants.FORGOT, getIntent().hasExtra(IntentConstants.ERRCODE)
                && Boolean.parseBoolean(getSharedPreferences("Forgot", 0).getString("Forgot", "")));

        edtUtkCode = (EditText) findViewById(R.id.edt_utk_code);
        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        txtError = (TextView) findViewById(R.id.txt_error);
        Button btnGetOtp = (Button) findViewById(R.id.btn_get_otp);
        ((TextView) findViewById(R.id.txt_register_title)).setText(forgot ? "Forgot password" : "Register");

        validator = new Validator(this);
        validator.setValidationListener(this);
        btnGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(RegisterActivity.this);
                validator.validate();
            }
        });

        // The OTP fragments come back here with the code of the server's WeError.
        if (getIntent().hasExtra(IntentConstants.ERRCODE)) {
            int errCode = getIntent().getIntExtra(IntentConstants.ERRCODE, 0);
            XLog.Log.e(TAG, "error code= " + errCode);
            txtError.setText(getErrorMessage(errCode));
            txtError.setVisibility(View.VISIBLE);
        }
    }

    private String getErrorMessage(int errCode) {
        if (errCode == ERR_OTP_EXPIRED)
            return "The OTP has expired. Please request a new one.";
        return "The OTP could not be sent for this employee code and mobile number (error " + errCode + ").";
    }

    @Override
    public void onValidationSucceeded() {
        edtUtkCode.setError(null);
        edtMobile.setError(null);
        // OTPPasswordActivity reads this to choose between the recovery and registration messages.
        getSharedPreferences("Forgot", 0).edit().putString("Forgot", String.valueOf(forgot)).commit();

        Intent intent = new Intent(this, OTPActivity.class);
        intent.putExtra(IntentConstants.MOBILE, edtMobile.getText().toString().trim());
        intent.putExtra(IntentConstants.UTKARSH, edtUtkCode.getText().toString().trim());
        intent.putExtra(IntentConstants.FORGOT, forgot);
        startActivity(intent);
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        ((EditText) failedView).setError(failedRule.getFailureMessage());
    }
}
