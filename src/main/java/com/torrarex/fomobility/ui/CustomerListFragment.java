/*
 * Shows the farmers or retailers of the last chosen village in a list inside
 * FarmerRetailerOneToOneActivity, and swaps the activity's record and toolbar containers when a
 * row is tapped. The host activity's meeting type picks the data: ONE_TO_ONE and DEMO use farmers,
 * RETAILER_VISIT uses retailers. Once the view exists, init wires the row listener and builds the
 * adapter. LoadFarmer or LoadRetailer then reads the database on a worker thread and hands the
 * list to that adapter on the main thread. The add buttons open an add screen for a result, and
 * updateCustomerListOnFilter narrows the current adapter by search text.
 */
package com.torrarex.fomobility.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.FarmerAdapter;
import com.torrarex.fomobility.adapter.RetailerAdapter;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Retailer;

import java.util.List;

public class CustomerListFragment extends Fragment implements
		View.OnClickListener {

	public ListView lstEntity;
	private Context mAppContext;
	/**
	 * Host activity, cast in onCreate; the fragment reads the meeting type and writes the chosen
	 * entity and child fragments through it.
	 */
	private FarmerRetailerOneToOneActivity mActivityContext;
	private FarmerAdapter farmerAdapter;
	private RetailerAdapter retailerAdapter;
	private FloatingActionButton fab;

	private String number;
	private RelativeLayout relNoEntity;

	/**
	 * Type passed to newInstance; only checkBlankCondition reads it, while every other method asks
	 * the activity for its current type.
	 */
	private BeatPlanType meetingType;
	private static final String TXT_SHOW_MESSAGE_FARMER = "Sorry, you have no farmers in this village.";
	private static final String TXT_SHOW_MESSAGE_RETAILER = "Sorry, you have no retailers in this village.";
	private TextView txtShowMessage;
	private static final String TXT_SHOW_COMMAD_FARMER = "Please add farmer";
	private static final String TXT_SHOW_COMMAD_RETAILER = "Please add retailer";
	private TextView txtShowCommand;
	private FloatingActionButton noEntityButton;

	/**
	 * The type is kept in a plain field, not in the arguments bundle, so it lives only on this
	 * instance.
	 */
	public static CustomerListFragment newInstance(BeatPlanType meetingType) {
		CustomerListFragment customerListFragment=new CustomerListFragment();
		customerListFragment.meetingType=meetingType;
		return customerListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		mActivityContext = (FarmerRetailerOneToOneActivity) getActivity();
		mAppContext = mActivityContext.getApplicationContext();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_farmer_list,
				container, false);
		lstEntity = (ListView) rootView.findViewById(R.id.listview);
		fab = (FloatingActionButton) rootView.findViewById(R.id.btn_fab);
		// Both this button and the one in the empty panel share onClick, so either starts the add
		// flow.
		fab.setOnClickListener(this);

		relNoEntity = (RelativeLayout) rootView
				.findViewById(R.id.rel_no_entity);
		txtShowMessage = (TextView) relNoEntity
				.findViewById(R.id.txt_show_message);
		txtShowCommand = (TextView) relNoEntity
				.findViewById(R.id.txt_show_command);

		noEntityButton = (FloatingActionButton) relNoEntity
				.findViewById(R.id.btn_no_entity);
		noEntityButton.setOnClickListener(this);

		return rootView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A fragment restored by the framework is made with no type; the activity has set its own by now.
		if (meetingType == null) {
			meetingType = mActivityContext.getMeetingType();
		}
		// Runs only after onCreateView has found every view that init touches.
		init();
	}

	@Override
	public void onResume() {
	    super.onResume();
        // onResume also runs on return from an add screen, so a customer saved there shows up
        // here; it relies on updateData having already set the adapter.
        if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
            || mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
            new LoadFarmer().execute();
        }
        else{
            new LoadRetailer().execute();
        }
	}

	private void updateData() {
			// Runs before any load, so the panel first reflects whether the database holds any
			// customer at all.
			checkBlankCondition();
			if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
					|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
				// A new adapter is made on each call, and the row listener and later loads use
				// whichever adapter was set last.
				farmerAdapter = new FarmerAdapter(getActivity());
				lstEntity.setAdapter(farmerAdapter);
				new LoadFarmer().execute();
			}
			else{
				retailerAdapter = new RetailerAdapter(getActivity());
				lstEntity.setAdapter(retailerAdapter);
				new LoadRetailer().execute();
			}
	}

	private void setUpListener() {
		lstEntity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

                // Search is cleared before leaving the list so the next screen does not start with
                // a filtered state.
                mActivityContext.clearSearch();
				FragmentManager fragmentManager = mActivityContext.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)){

					// In field-day mode the farmer id goes to a separate activity and the host
					// closes; the transaction below is then committed with no changes in it.
					if (mActivityContext.isFieldDay()) {
						Intent intent = new Intent(mActivityContext, FieldDayActivity.class);
						intent.putExtra("farmer_id", farmerAdapter
								.getItem(position).getId());
						startActivity(intent);
						mActivityContext.finish();

					}

else {
	// The chosen id is stored on the activity before the view fragment is created, so that
	// fragment can read it from there.
	mActivityContext.setEntity(farmerAdapter
			.getItem(position).getId());
	ViewFarmerFragment viewFarmerFragment=new ViewFarmerFragment();
	mActivityContext.setViewFarmerFragment(viewFarmerFragment);
	fragmentTransaction.replace(R.id.container_demo_record,viewFarmerFragment);
	mActivityContext.setTopViewFragment(TopViewFragment.newInstance("Key Opinion Leader"));
	fragmentTransaction.replace(R.id.container_toolbar_fragment,mActivityContext.getTopViewFragment());
}
				}
				else if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
					mActivityContext.setEntity(retailerAdapter
							.getItem(position).getId());

					ViewRetailerFragment viewRetailerFragment = new ViewRetailerFragment();
					mActivityContext.setViewRetailerFragment(viewRetailerFragment);
					fragmentTransaction.replace(R.id.container_demo_record,viewRetailerFragment);
					mActivityContext.setTopViewFragment(TopViewFragment.newInstance("Retailer One To One"));
					fragmentTransaction.replace(R.id.container_toolbar_fragment,mActivityContext.getTopViewFragment());
				}
				else if(mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
					mActivityContext.setEntity(farmerAdapter
							.getItem(position).getId());
					// For DEMO the toolbar is replaced before the record fragment, and both are
					// kept on the activity for later access.
					TopViewFragment topViewFragment = TopViewFragment.newInstance("Record Demo");
					mActivityContext.setTopViewFragment(topViewFragment);
					fragmentTransaction.replace(R.id.container_toolbar_fragment,topViewFragment);

					RecordDemoFragment recordDemoFragment = RecordDemoFragment.newInstance(mActivityContext);
					mActivityContext.setRecordDemoFragment(recordDemoFragment);
					fragmentTransaction.replace(R.id.container_demo_record,recordDemoFragment);
				}
                // One commit applies both replacements together.
                fragmentTransaction.commit();
			}
		});
	}

	public void init() {
		setUpListener();
		updateData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A customer was added: notify observers of the matching content URI
		if (requestCode == IntentConstants.ADD_EDIT_ENTITY_CODE) {
			// ADD_EDIT_DONE_ENTITY_CODE marks a saved customer; any other result skips the
			// notification.
			if (resultCode == IntentConstants.ADD_EDIT_DONE_ENTITY_CODE) {
				if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
						|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
					Uri uri = Uri
							.parse("content://com.torrarex.fomobility.contentprovider/farmer");
					// notifyChange alerts any observer registered for that URI, with no specific
					// observer passed.
					mActivityContext.getContentResolver()
							.notifyChange(uri, null);
				}
				else if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
					Uri uri = Uri
							.parse("content://com.torrarex.fomobility.contentprovider/retailer");
					mActivityContext.getContentResolver()
							.notifyChange(uri, null);
				}
			}
		}
		// Re-enabled for any request and result code, undoing the lock set in onClick.
		fab.setEnabled(true);
		noEntityButton.setEnabled(true);
	}

	public void updateCustomerListOnFilter(String text) {
		if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
				|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
			// Filter.filter runs asynchronously, so the list changes after this call returns.
			farmerAdapter.getFilter().filter(text);
		}
		else if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
			retailerAdapter.getFilter().filter(text);
		}
	}

	public void checkBlankCondition() {
		// When no customer exists, the list and floating button are hidden and the panel's own
		// button becomes the only add action.
		if (!CustomerDAO.isEntityPresent()) {
			relNoEntity.setVisibility(View.VISIBLE);
			lstEntity.setVisibility(View.GONE);
			fab.setVisibility(View.GONE);
			// A meeting type outside these three leaves the panel's texts as they were.
			if (BeatPlanType.ONE_TO_ONE == meetingType
					|| BeatPlanType.DEMO == meetingType) {
				txtShowMessage.setText(TXT_SHOW_MESSAGE_FARMER);
				txtShowCommand.setText(TXT_SHOW_COMMAD_FARMER);
			} else if (BeatPlanType.RETAILER_VISIT == meetingType) {
				txtShowMessage.setText(TXT_SHOW_MESSAGE_RETAILER);
				txtShowCommand.setText(TXT_SHOW_COMMAD_RETAILER);
			}
		} else {
			lstEntity.setVisibility(View.VISIBLE);
			fab.setVisibility(View.VISIBLE);
			relNoEntity.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons stay disabled until onActivityResult, so a second tap cannot start another
		// add screen.
		fab.setEnabled(false);
		noEntityButton.setEnabled(false);
		Bundle bundle = new Bundle();
		Intent intent=null;
		if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
				|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
			intent = new Intent(mActivityContext, AddFarmerActivity.class);
			// The add screen receives 0 under the entity's id key.
			bundle.putLong("farmer_id", 0);
		}
		else if (mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
			intent = new Intent(mActivityContext, AddRetailerActivity.class);
			bundle.putLong("retailer_id", 0);
		}
		intent.putExtras(bundle);
		// The result arrives in onActivityResult with ADD_EDIT_ENTITY_CODE as its request code.
		startActivityForResult(intent, IntentConstants.ADD_EDIT_ENTITY_CODE);

	}

	/**
	 * Loads farmers of FoMobilityApplication's last village off the main thread and hands them to
	 * the farmer adapter.
	 */
	private class LoadFarmer extends AsyncTask<Void, Void, Void> {

		List<Farmer> farmers;

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread, so it touches only the database and no views.
			CustomerDAO customerDAO = new CustomerDAO(
					FoMobilityApplication.getDatabase());
			farmers = customerDAO.getFarmersInVillage(FoMobilityApplication
					.getLastVillage().getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread; the isAdded check stops view updates once the
			// fragment has been detached.
			if (CustomerListFragment.this.isAdded()) {
				// A null result leaves the adapter's current list unchanged.
				if(farmers != null) {
					farmerAdapter.updateList(farmers);
				}
				checkBlankCondition();
			}

		}
	}

	/**
	 * Same flow as LoadFarmer, for retailers and the retailer adapter.
	 */
	private class LoadRetailer extends AsyncTask<Void, Void, Void> {

		List<Retailer> retailers=null;

		@Override
		protected Void doInBackground(Void... params) {
			CustomerDAO customerDAO = new CustomerDAO(
					FoMobilityApplication.getDatabase());
			retailers = customerDAO.getRetailersInVillage(FoMobilityApplication
					.getLastVillage().getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only the adapter update is guarded by isAdded; the panel refresh below runs
			// regardless.
			if (CustomerListFragment.this.isAdded()) {
				if(retailers != null) {
					retailerAdapter.updateList(retailers);
				}
			}
			// The empty panel is refreshed after the load.
			checkBlankCondition();
		}
	}


}
