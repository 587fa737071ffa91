/*
 * Shows the two-button demo menu and registers itself with DemoActivity as the active fragment.
 * Record Demo opens FarmerRetailerOneToOneActivity tagged with the DEMO type and finishes the demo
 * activity. Follow Up replaces the toolbar and record containers with a search toolbar and a
 * FollowUpFragment in one back-stack transaction.
 */
package com.torrarex.fomobility.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.constant.BeatPlanType;

public class DemoOptionsFragment extends Fragment{
	
	private View inflatedView;
	private Button btnRecordDemo, btnFollowUp;
	private DemoActivity parentActivity;
	private TopViewSearchFragment mTopViewSearchFragment;
	private FragmentTransaction fragmentTransaction;
	private FollowUpFragment followUpFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The cast requires DemoActivity as the host, and that activity is used later to record
	    // which fragment is active.
	    parentActivity = (DemoActivity) getActivity();
	    parentActivity.setActiveFragment(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		inflatedView = inflater.inflate(R.layout.fragment_demo_options, container, false);
		btnRecordDemo = (Button)inflatedView.findViewById(R.id.btn_record_demo);
		btnRecordDemo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parentActivity, FarmerRetailerOneToOneActivity.class);
				// Attaches the DEMO type to the intent before launch, so the customer list opens
				// in demo mode.
				BeatPlanType.DEMO.attachTo(intent);
				startActivity(intent);
				// Finishing removes the demo activity from the task, so backing out of the
				// customer list does not return to this menu.
				getActivity().finish();
			}
		});
		
		btnFollowUp = (Button)inflatedView.findViewById(R.id.btn_followup);
		btnFollowUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTopViewSearchFragment = TopViewSearchFragment.newInstance("Follow Up");
		        followUpFragment =  new FollowUpFragment();
		        // Marked active before the commit, so DemoActivity's back handling sees the
		        // follow-up screen as soon as it is requested.
		        parentActivity.setActiveFragment(followUpFragment);
		        fragmentTransaction = getFragmentManager().beginTransaction();
		        fragmentTransaction.replace(R.id.container_toolbar_fragment, mTopViewSearchFragment);
		        fragmentTransaction.replace(R.id.container_demo_record, followUpFragment);
		        // Recorded under this class's simple name, but DemoActivity.onBackPressed never
		        // calls super, so a back press does not pop this entry.
		        fragmentTransaction.addToBackStack(DemoOptionsFragment.class.getSimpleName());
		        fragmentTransaction.commit();
			}
		});
		return inflatedView;
	}

}
