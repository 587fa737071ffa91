/*
 * Lets the user change a password in three stages: annotated field rules, then local comparison
 * checks, then a server call. onCreate finds the views before init wires up the Validator and the
 * reset button, and a tap hides the keyboard and starts validation. Field rule failures mark the
 * offending input, mismatches found afterwards are reported on the relevant field, and only a
 * fully passing form reaches ChangePasswordService, whose outcome comes back through onSuccess or
 * onFailure.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.DialogConstants;
import com.torrarex.fomobility.customui.NoMenuEditText;
import com.torrarex.fomobility.dialogs.FoDialogFragments;
import com.torrarex.fomobility.intf.LoginServiceInterface;
import com.torrarex.fomobility.services.ChangePasswordService;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.RegexUtil;

/**
 * The class is to change password.
 */
public class ChangePasswordActivity extends Activity implements Validator.ValidationListener , LoginServiceInterface {
	/**
	 * Log tag
	 */
	public static final String TAG = ChangePasswordActivity.class.getSimpleName();

	/**
	 * Rule order makes the old password checked first, then the new one, then the retyped one;
	 * each must be 6 to 9 characters long.
	 */
	@Required(order = 2) @TextRule(order = 2, maxLength = 9, minLength = 6, message = VALIDATION_TEXT) protected NoMenuEditText newPassword;
	@Required(order = 3) @TextRule(order = 3, maxLength = 9, minLength = 6, message = VALIDATION_TEXT) protected NoMenuEditText retypePassword;
	@Required(order = 1) @TextRule(order = 1, maxLength = 9, minLength = 6, message = VALIDATION_TEXT) protected NoMenuEditText oldPassword;
	/**
	 * Being a compile-time constant is what allows the annotations above to use it as their
	 * message.
	 */
	private static final String VALIDATION_TEXT = "Password should have at least 6 characters";

	private Button btnReset;
	private Validator mValidator;

	private ChangePasswordService resetPasswordService;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// Must run before init, which attaches the click listener to the button found here.
		initViews();
		init();
		ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
	}

	private void initViews() {
		//Initialization of views
		oldPassword = (NoMenuEditText) findViewById(R.id.edtPassword);
		retypePassword = (NoMenuEditText) findViewById(R.id.edtRetypePassword);
		newPassword = (NoMenuEditText) findViewById(R.id.edtNewPassword);
		btnReset = (Button) findViewById(R.id.btn_reset);

	}

	/**
	 * Initializing Class fields
	 */
	public void init() {
		//Initialize service object to process API call
		resetPasswordService = new ChangePasswordService(this, this);
		//Initialize validator object
		mValidator = new Validator(this);
		//Register event listener
		mValidator.setValidationListener(this);
		
		//Click event listener of Reset button
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onResetPassword();
			}
		});
	}

	/**
	 * Validates the provided password; on success it is sent to the server
	 */
	public void onResetPassword() {
		ActivityUtils.hideKeyboard(this);
		mValidator.validate();
	}

	@Override
	public void onValidationFailed(View view, Rule<?> rule) {
		view.requestFocus();
		EditText requestFocus = (EditText) view;
		requestFocus.setError(rule.getFailureMessage());
	}

	@Override
	public void onValidationSucceeded() {
		final String oldPwd = getOldPassword(), newPwd = getNewPassword(), retypePwd = getRetypedPassword();

		// Checks run in order and stop at the first failure; for example, old and new both set to
		// abc123 reports only the different-password error, even if the retyped value also
		// differs.
		if (oldPwd.equals(newPwd)) {
			newPassword.setError("Please choose a different password");
		} else if (!newPwd.equals(retypePassword.getText().toString())) {
			retypePassword.setError("Passwords don't match");
		} else if (!RegexUtil.isAlphaNumeric(newPwd)) {
			newPassword.setError("Password should contain at least one letter and one digit.");
		} else if (!RegexUtil.isAlphaNumeric(retypePwd)) {
			retypePassword.setError("Password should contain at least one letter and one digit.");
		} else {
			//All validations are done on client side, now validate on server side
			FoDialogFragments.showDialogFragment(DialogConstants.DIALOG_LOADING, this);

			resetPasswordService.onResetPasswordClick(getOldPassword(), getNewPassword());
		}

	}

	private String getOldPassword() {
		return oldPassword.getText().toString();
	}

	private String getNewPassword() {
		return newPassword.getText().toString();
	}

	private String getRetypedPassword() {
		return retypePassword.getText().toString();
	}

	@Override
	public void onSuccess() {
		FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_LOADING, this);
		// Result code 1 tells the launching activity the change went through, before the previous
		// activity is finished and application data is cleared.
		setResult(1);
		Toast.makeText(this, "Password changed successfully", Toast.LENGTH_SHORT).show();
		//Finish previous activity
		FoMobilityApplication.getPreviousActivity().finish();
		FoMobilityApplication.clearData(this);
		//Finish current activity
		finish();
	}

	@Override
	public void onFailure(String reason) {
		FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_LOADING, this);
		FoDialogFragments.showErrorDialog(reason, this);
	}

	@Override
	public void onProcess() {
		// Only logs; no progress state is tracked here.
		XLog.Log.e(TAG,"In Login screen");
	}
}
