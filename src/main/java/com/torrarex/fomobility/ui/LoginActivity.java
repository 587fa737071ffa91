/*
 * Login screen: the required username and password are validated, runtime permissions are
 * requested, and the credentials are then posted to an authenticate endpoint through
 * SendLoginAsyncService, moving on to HomeScreenActivity on success. Control runs from the login
 * button through validator.validate, onValidationSucceeded, the permission request,
 * onPermissionGranted and onLogin to the async call, which reports back through onSuccess or
 * onFailure. The fields dialogId, error and screenActive, together with FoDialogFragments' static
 * flags, let onPause dismiss the authentication or error dialog and onResume show it again.
 * Tapping the password field's end drawable toggles whether the password is visible.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.aynctasks.SendLoginAsyncService;
import com.torrarex.fomobility.constant.DialogConstants;
import com.torrarex.fomobility.customui.NoMenuEditText;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.dialogs.FoDialogFragments;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.intf.LoginServiceInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.services.GCMRegistrationService;
import com.torrarex.fomobility.services.SyncDataService;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.FileManager;
import com.torrarex.fomobility.utils.PermissionHandler;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeLogin;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements Validator.ValidationListener,LoginServiceInterface,PermissionHandlerIntf {

private static final String TAG = LoginActivity.class.getSimpleName();
/**
 * The order values make the validator check the username before the password.
 */
@Required(order = 1)
protected EditText edtUsername;

    @Required(order = 2)
    protected NoMenuEditText edtPassword;

    protected TextView forgotPass;

    protected Button btnLogin,btnRegister;

    protected ImageView image;

    private Validator validator;

    /**
     * False between onPause and onResume; onFailure then skips showing the error dialog and leaves
     * it for onResume.
     */
    private boolean screenActive = true;

    /**
     * Records which dialog was last shown so the lifecycle methods can reopen or dismiss that one;
     * 0 matches neither constant, so nothing is reopened.
     */
    private int dialogId = 0;

    /**
     * Kept so onResume can show the same error message again after the screen returns.
     */
    private String error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
        initViews();
        init();
    }

    private void initViews() {
        image=(ImageView)findViewById(R.id.imgLogo);
        edtPassword = (NoMenuEditText) findViewById(R.id.edtPassword);
        forgotPass=(TextView)findViewById(R.id.btn_forgot);
        edtUsername= (EditText) findViewById(R.id.edtEmail);
        btnLogin=(Button)findViewById(R.id.btn_login);
        btnRegister=(Button)findViewById(R.id.btn_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister(v);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginButton(v);

            }
        });


        init();
    }

    protected void init() {
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Copies the username field's typeface so both fields render alike.
        edtPassword.setTypeface(edtUsername.getTypeface());

        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                intent.putExtra("forgot",true);
                startActivity(intent);

            }
        });

        edtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the validation error as soon as the field holds any text.
                if (s!=null && !s.toString().isEmpty()){
                    edtUsername.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s!=null && !s.toString().isEmpty()){
                    edtPassword.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event is tested, so one tap toggles once instead of on both
                // down and up.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the end drawable. A tap counts when its X within the field lies
                    // within that drawable's width of the field's right edge.
                    if (event.getX() >= (edtPassword.getWidth() - edtPassword.getCompoundDrawables()[2].getBounds().width())) {
                        // Tapping the end drawable toggles password visibility

                        if (edtPassword.getInputType() == (InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {

                            // Switching the input type can change the typeface, so it is set to
                            // the default again in both branches.
                            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                            edtPassword.setTypeface(Typeface.DEFAULT);

                        } else {

                            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            edtPassword.setTypeface(Typeface.DEFAULT);

                        }

                        // Returning true consumes the tap on the icon so the field does not also
                        // handle it.
                        return true;
                    }
                }
                // Touches elsewhere fall through to the field's normal handling.
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        screenActive = true;
        // Reopens a dialog that onPause dismissed. For example, pausing during authentication sets
        // the pending flag, and on return DIALOG_AUTH is shown again.
        if (FoDialogFragments.isDialogToBeShown()) {
            FoDialogFragments.setShowDialog(true);
            if (dialogId == DialogConstants.DIALOG_AUTH) {
                FoDialogFragments.showDialogFragment(DialogConstants.DIALOG_AUTH, this);
            } else if (dialogId == DialogConstants.DIALOG_ERROR) {
                FoDialogFragments.showErrorDialog(error, this);

            }
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        screenActive = false;
        // Dismisses the visible dialog and marks it as pending, so it is not left attached while
        // the screen is away.
        if (FoDialogFragments.isShowDialog()) {
            if (dialogId == DialogConstants.DIALOG_AUTH) {
                FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_AUTH, this);
            } else if (dialogId == DialogConstants.DIALOG_ERROR) {
                FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_ERROR, this);
            }
            FoDialogFragments.setDialogToBeShown(true);
            FoDialogFragments.setShowDialog(false);
        }
        super.onPause();
    }


    private String getUsername() {

        // The username is trimmed while the password is kept exactly as typed, so spaces stay part
        // of the password.
        return edtUsername.getText().toString().trim();

    }




    private String getPassword() {

        return edtPassword.getText().toString();

    }

    public void onLoginButton(View v){
        ActivityUtils.hideKeyboard(this);
            // The validator reports back through onValidationSucceeded or onValidationFailed.
            validator.validate();
    }

    public void onRegister(View view){
        Intent intent=new Intent(this,RegisterActivity.class);
        startActivity(intent);
    }

    public void onLogin(){

        // The untrimmed text must consist entirely of letters and digits, and there must be at
        // least one. For example, " ab12" is rejected here even though getUsername would trim it
        // to "ab12".
        if (edtUsername.getText().toString()
                .matches("[a-zA-Z0-9]+") == false)
        {
            ToastMaker.getInstance().createToast("You have entered an incorrect code");

        } else {

            // The username is saved before the request is sent; onFailure resets the stored
            // preferences.
            FoMobSharedPrefs.getInstance().setUsername(getUsername());
            // Stays unclickable until onFailure or a failed validation re-enables it, which blocks
            // duplicate requests.
            btnLogin.setClickable(false);
            FoDialogFragments.setShowDialog(true);
            dialogId = DialogConstants.DIALOG_AUTH;
            FoDialogFragments.showDialogFragment(DialogConstants.DIALOG_AUTH, this);
            WeLogin mWeLoginRequest = new WeLogin();
            mWeLoginRequest.setUsername(getUsername());
            mWeLoginRequest.setPassword(getPassword());
            mWeLoginRequest.setApplication("UNIPOWER_FO");



            // The request URL is the service base address followed by the /authenticate path.
            StringBuilder mUrlBuilder = new StringBuilder();

            mUrlBuilder.append("https://mobility.example/UniPowerAppServWeb/api/FOMobilityAppWebService");
            mUrlBuilder.append("/authenticate");

            XLog.Log.i("URL",mUrlBuilder.toString());



            XLog.Log.i(TAG, "key root url : " + mUrlBuilder.toString());
            // This activity is passed both as the context and as the LoginServiceInterface that
            // receives onSuccess or onFailure.
            SendLoginAsyncService sendLoginService = new SendLoginAsyncService(
                    this, mWeLoginRequest, this, mUrlBuilder.toString());
            sendLoginService.execute();

        }

    }

    @Override
    public void onFailure(String error) {
        btnLogin.setClickable(true);
        // Clears the preferences, including the username saved in onLogin, so a failed attempt
        // leaves none of it behind.
        FoMobSharedPrefs.getInstance().resetSharedPrefsValue();
        FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_AUTH, this);
        this.error = error;
        FoDialogFragments.setShowDialog(true);
        dialogId = DialogConstants.DIALOG_ERROR;
        // The error dialog is shown now only if the screen is in front; otherwise the dialogId and
        // flag set above make onResume show it.
        if (screenActive)
            FoDialogFragments.showErrorDialog(this.error, this);
    }

    @Override
    public void onSuccess() {
        // Starts GCM registration and a sync tagged login_sync, dismisses the authentication
        // dialog, then moves on to the home screen.
        startService(new Intent(this, GCMRegistrationService.class));
        FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_AUTH, this);
        Intent i = new Intent(this, SyncDataService.class);
        i.putExtra("sync_type", "login_sync");
        startService(i);

        onProcess();

    }

    @Override
    public void onProcess() {
        Intent intent=new Intent(this,HomeScreenActivity.class);
        // finish() then removes the login screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // The failed view is cast to EditText to show the rule's message, so every annotated field
        // must be an EditText or a subclass of it.
        String message = failedRule.getFailureMessage();

        ((EditText) failedView).setError(message);

        // Re-enables the button so the user can retry after correcting the field.
        btnLogin.setClickable(true);
    }

    @Override
    public void onValidationSucceeded() {
        edtPassword.setError(null);
        edtUsername.setError(null);
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        // All six permissions are requested together under the ALL_PERMISSIONS request code, with
        // this activity as the PermissionHandlerIntf whose onPermissionGranted leads on to
        // onLogin.
        PermissionHandler.onPermissionRequest(this,this,this,permissions,PermissionConstant.ALL_PERMISSIONS);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a dialog is flagged as showing, so the screen cannot be left in
        // the middle of authentication.
        if(!FoDialogFragments.isShowDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPermissionGranted() {
        ActivityUtils.turnGPSOn(this);
        onLogin();
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(this,"Permission denied",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // FileManager is initialized once the response for the ALL_PERMISSIONS request code is
        // accepted; any exception is logged rather than allowed to end the activity.
        if (PermissionHandler.handlePermissionResponse(PermissionConstant.ALL_PERMISSIONS, requestCode, grantResults, this)) {
            try {
                FileManager.initialize(getApplicationContext());
            } catch (Exception e) {
                XLog.e("Some error occurred "+e.getMessage(),e);
            }
        }
    }
}
