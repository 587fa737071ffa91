/*
 * Lets the user either start a one-to-one farmer meeting or open case escalation, and shows the
 * case count for the last visited village. init adds the toolbar fragment only once, makes each
 * button launch its screen and finish this one, and reads the count from the database. As a
 * MeetingInterface it always reports one-to-one and says no meeting is present.
 */
package com.torrarex.fomobility.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dao.SfdcDAO;
import com.torrarex.fomobility.intf.MeetingInterface;

import java.sql.SQLException;

public class FarmerMeetingChoiceActivity extends
		AppCompatActivity implements MeetingInterface {
	private static final String TAG = FarmerMeetingChoiceActivity.class.getSimpleName();
	private RelativeLayout btnCases;
	private TextView txtIssueCount;
	private Button btnMeeting;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farmer1_1_choice);
		init();
	}

	public void init() {
		fragmentManager = getSupportFragmentManager();
		// A new toolbar fragment is built on every call, but it is added only when the container
		// is empty.
		TopViewFragment topViewFragment = TopViewFragment.newInstance(getResources().getString(R.string.One));
		btnMeeting = (Button) findViewById(R.id.btn_meeting);
		btnCases = (RelativeLayout) findViewById(R.id.btn_cases);
		// A recreated activity gets its toolbar fragment back from the saved state.
		if (fragmentManager.findFragmentById(R.id.container_toolbar_fragment) == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.container_toolbar_fragment, topViewFragment);
			fragmentTransaction.commit();
		}
		btnMeeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						FarmerMeetingChoiceActivity.this,
						FarmerRetailerOneToOneActivity.class);
                // The meeting type travels in the intent, and the next screen reads it back with
                // BeatPlanType.detachFrom.
                BeatPlanType.ONE_TO_ONE.attachTo(intent);
				startActivity(intent);
				// Finishing takes this chooser off the back stack, so pressing Back on the next
				// screen does not return here.
				FarmerMeetingChoiceActivity.this.finish();
			}
		});
		btnCases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						FarmerMeetingChoiceActivity.this,
						SfdcCaseEscalationActivity.class);
				startActivity(intent);
				FarmerMeetingChoiceActivity.this.finish();
			}
		});
		txtIssueCount = (TextView) findViewById(R.id.txt_issue_count);
		try {
			// The count query runs on the UI thread; if a SQLException occurs it is logged and the
			// label is left unchanged.
			txtIssueCount.setText((new SfdcDAO(FoMobilityApplication.getDatabase())).getCountOfCaseListByTypeAndGeo(FoMobilityApplication.getLastVillage().getId()).toString());
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public BeatPlanType getMeetingType() {
		return BeatPlanType.ONE_TO_ONE;
	}

	@Override
	public boolean isMeetingPresent(BeatPlanType beatPlanType) {
		// This chooser never holds an unsaved meeting.
		return false;
	}
}
