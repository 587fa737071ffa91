/*
 * Shows, as an untitled window, the task dialog built from the int array that the launching intent
 * passes under "dailyTargetArray".
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.utils.ActivityUtils;

public class DialogActivity extends Activity {
	private static final String TAG = DialogActivity.class.getSimpleName();
	private int[] dailyTargetArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dailyTargetArray = getIntent().getIntArrayExtra("dailyTargetArray");
		// The window feature is requested before any content is added; the dialog is shown before
		// super.onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showTaskDialog();
		ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
		super.onCreate(savedInstanceState);
	}

	public void showTaskDialog(){
		new DialogGenerator(this).taskDialog(this, dailyTargetArray);
	}


}
