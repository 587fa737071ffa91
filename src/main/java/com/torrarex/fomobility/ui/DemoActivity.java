/*
 * Hosts the demo flow. In onCreate it records the call start time on the application object,
 * installs a default exception handler tied to HomeScreenActivity, and adds a toolbar and a
 * DemoOptionsFragment. As a MeetingInterface it always reports the DEMO type. Child fragments
 * register themselves through the setters and setActiveFragment, so the activity can refresh both
 * follow-up lists and decide how a back press behaves.
 */
package com.torrarex.fomobility.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingInterface;
import com.torrarex.fomobility.utils.ActivityUtils;

public class DemoActivity extends AppCompatActivity implements MeetingInterface{

	private DemoOptionsFragment demoOptionsFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private FollowUpListFragment followUpListFragment;
	private FollowUpMissedFragment followUpMissedFragment;
	private FollowUpFragment followUpFragment;
	private ViewFollowUpFragment viewFollowUpFragment;
	/**
	 * Set by the fragments as they are shown; onBackPressed uses it to decide whether to confirm
	 * before leaving.
	 */
	private Fragment activeFragment;
	private FoMobilityApplication appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_demo);
	    appContext = ((FoMobilityApplication)getApplication());
	    /**
	     * Capture call Start time.
	     * */
	    appContext.setCallStartTime(System.currentTimeMillis());
	    // Passes HomeScreenActivity as the target of the handler that ActivityUtils installs for
	    // uncaught exceptions.
	    ActivityUtils.setDefaultExceptionHandler(DemoActivity.this, HomeScreenActivity.class);
	    init();
	}
	
	public void init(){
		fragmentManager = getSupportFragmentManager();
		// Uses add, not replace, to place the toolbar and the options menu into the two empty
		// containers in one transaction.
		fragmentTransaction = fragmentManager.beginTransaction();
		TopViewFragment topViewDemoFragment = TopViewFragment.newInstance("Demo");
		demoOptionsFragment =  new DemoOptionsFragment();
		fragmentTransaction.add(R.id.container_toolbar_fragment, topViewDemoFragment);
		fragmentTransaction.add(R.id.container_demo_record, demoOptionsFragment);
		fragmentTransaction.commit();
		// The options fragment also registers itself in its own onCreate; setting it here makes it
		// active as soon as init returns.
		setActiveFragment(demoOptionsFragment);
	}
	
	@Override
	public BeatPlanType getMeetingType(){
		return BeatPlanType.DEMO;
	}
	
	@Override
	public boolean isMeetingPresent(BeatPlanType meetingType) {
		return false;
	}
	
	/**
	 * Both follow-up fragments must have been registered through their setters before this is
	 * called.
	 */
	public void notifyFollowUpList(){
		getFollowUpListFragment().setFollowUpList();
		getFollowUpMissedFragment().setFollowUpList();
	}
	
	@Override
	public void onBackPressed() {
		// Only a ViewFollowUpFragment asks for confirmation. The positive button finishes the
		// activity and the negative button only closes the dialog.
		if(activeFragment instanceof ViewFollowUpFragment){
			DialogButtonInterface dialogBtnInterface = new DialogButtonInterface(){
	 			
	 			@Override
	 			public void onPositiveClick(Dialog dialog) {
	 				finish();
	 			 	dialog.dismiss();
	 			}
	 			
	 			@Override
	 			public void onNegativeClick(Dialog dialog) {
	 				dialog.dismiss();
	 			}
	 	 	};
	 	 	
	 	 	DialogGenerator dialogGenerator = new DialogGenerator(this, dialogBtnInterface);
	 	 	dialogGenerator.showAlertDialog("Are you sure?","You want to go back without saving",R.layout.dialog_general);
		}else{
			// super is not called, so back never pops the fragment back stack; any other active
			// fragment simply finishes the activity.
			finish();
		}
	}
	
	public void setActiveFragment(Fragment fragment){
		activeFragment = fragment; 
	}
	
	public Fragment getActiveFragment() {
		return activeFragment;
	}

	public void setViewFollowUpFragment(ViewFollowUpFragment viewFollowUpFragment) {
		this.viewFollowUpFragment = viewFollowUpFragment;
	}
	
	public ViewFollowUpFragment getViewFollowUpFragment() {
		return viewFollowUpFragment;
	}
	
	public void setFollowUpListFragment(FollowUpListFragment followUpListFragment) {
		this.followUpListFragment = followUpListFragment;
	}
	
	public FollowUpListFragment getFollowUpListFragment() {
		return followUpListFragment;
	}
	
	public void setFollowUpFragment(FollowUpFragment followUpFragment) {
		this.followUpFragment = followUpFragment;
	}
	
	public FollowUpFragment getFollowUpFragment() {
		return followUpFragment;
	}

	public FollowUpMissedFragment getFollowUpMissedFragment() {
		return followUpMissedFragment;
	}

	public void setFollowUpMissedFragment(
			FollowUpMissedFragment followUpMissedFragment) {
		this.followUpMissedFragment = followUpMissedFragment;
	}
	
}
