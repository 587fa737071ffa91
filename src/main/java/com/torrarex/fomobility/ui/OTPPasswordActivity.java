/*
 * Lets the user set a new password after OTP verification. On creation it flags the user as an OTP
 * user in FoMobSharedPrefs. The button clears that flag once the password has at least six
 * characters and matches the confirmation field, then calls ChangePasswordService with the stored
 * UTK code and shows a toast chosen by the "Forgot" preference. Each field switches between hidden
 * and visible text when its right-hand icon is tapped, and back presses are ignored.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.customui.NoMenuEditText;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.services.ChangePasswordService;
import com.torrarex.fomobility.utils.ActivityUtils;

/**
 * Activity responsible for taking a new password from the user
 */
public class OTPPasswordActivity extends Activity {

    private Button btnChangePassword;
    private NoMenuEditText edtChangePwd;
    private NoMenuEditText edtConfirmChangePwd;
    private FoMobSharedPrefs sharedPrefs;
    private String PREF_NAME ="Forgot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_change_password);
        sharedPrefs= FoMobSharedPrefs.getInstance();
        // Stays true until a valid password is submitted, so leaving before then keeps the flag
        // set.
        sharedPrefs.setOTPUser(true);
        btnChangePassword = (Button) findViewById(R.id.btn_change_pwd);
        edtChangePwd = (NoMenuEditText) findViewById(R.id.edt_new_pwd);
        edtConfirmChangePwd = (NoMenuEditText) findViewById(R.id.edt_confirm_pwd);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = edtChangePwd.getText().toString();
                // Example: "abc12" has five characters and is rejected before the match check
                // runs.
                if(pwd.length()<6)
                    Toast.makeText(OTPPasswordActivity.this,"Password must be atleast 6 characters",Toast.LENGTH_SHORT).show();
                else if(pwd.equals(edtConfirmChangePwd.getText().toString())){
                    sharedPrefs.setOTPUser(false);
                    new ChangePasswordService(OTPPasswordActivity.this).
                            setPassword(pwd, sharedPrefs.getUTKCODE());
                    // Reads the "Forgot" key from the "Forgot" preferences file. Only the exact
                    // string "true" picks the recovery message; a missing key defaults to "" and
                    // picks the registration message.
                    SharedPreferences preferences = getSharedPreferences(PREF_NAME,0);
                    String forgot = preferences.getString("Forgot", "");
                    if(forgot.equals("true"))
                        Toast.makeText(OTPPasswordActivity.this,"Password recover successfully",Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(OTPPasswordActivity.this,"Registration is successful",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(OTPPasswordActivity.this,"Enter same password in both fields",Toast.LENGTH_SHORT).show();
                }
            }
        });
        edtChangePwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right icon.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP) {

                    // Tapping the right drawable toggles password visibility
                    if(event.getX() >= ( edtChangePwd.getWidth() - edtChangePwd.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        // Example: in a 600-pixel-wide field with a 48-pixel icon, touches at x
                        // 552 or more count. Only the exact combined password type counts as
                        // hidden; any other type is switched back to hidden, and the typeface is
                        // reset after each change so both states use the same font.
                        if(edtChangePwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)){
                            edtChangePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            edtChangePwd.setTypeface(Typeface.DEFAULT);
                        }
                        else{
                            edtChangePwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            edtChangePwd.setTypeface(Typeface.DEFAULT);}
                        // Returning true consumes the tap, so the EditText does not also handle
                        // it.
                        return true;
                    }
                }
                return false;
            }
        });
        // Same visibility toggle for the confirmation field.
        edtConfirmChangePwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP) {

                    if(event.getX() >= ( edtConfirmChangePwd.getWidth() - edtConfirmChangePwd.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        if(edtConfirmChangePwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)){
                            edtConfirmChangePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            edtConfirmChangePwd.setTypeface(Typeface.DEFAULT);
                        }
                        else{
                            edtConfirmChangePwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            edtConfirmChangePwd.setTypeface(Typeface.DEFAULT);}
                        return true;
                    }
                }
                return false;
            }
        });

        // Installs the app's default exception handler for this activity, with HomeScreenActivity
        // passed as the target class.
        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
    }

    /**
     * Empty override, so back does nothing and the user must submit a password to leave.
     */
    @Override
    public void onBackPressed() {

    }
}
