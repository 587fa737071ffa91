/*
 * Runs the customer selection and meeting flow for one meeting kind taken from the launching
 * intent: farmer one-to-one, retailer visit, demo or field day. onCreate picks the search toolbar
 * title for that kind. On first creation it adds the customer list and toolbar fragments; after
 * recreation it finds them by tag and reloads the chosen entity from its saved id. Setters store
 * the farmer, retailer and demo fragments, and isMeetingPresent and onBackPressed ask the stored
 * fragment whether to confirm before leaving. The search text is kept in CustomerDAO's static
 * filter, and this activity stays registered as the DAO's update listener until onDestroy.
 */
package com.torrarex.fomobility.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.EntityToMeet;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingInterface;

import java.sql.SQLException;

public class FarmerRetailerOneToOneActivity extends AppCompatActivity implements
		MeetingInterface {

	private static final String TAG = FarmerRetailerOneToOneActivity.class.getSimpleName();
	private static final String TAG_CUSTOMER_LIST = "customer_list";
	private static final String TAG_TOP_VIEW_SEARCH = "top_view_search";
	private static final String KEY_ENTITY_ID = "entity_id";
	private CustomerListFragment mCustomerListFragment;
	private TopViewSearchFragment mTopViewSearchFragment;
	private FragmentTransaction fragmentTransaction;
	private RecordDemoFragment recordDemoFragment;
	private ViewFarmerFragment viewFarmerFragment;
	private ViewRetailerFragment viewRetailerFragment;
	private BeatPlanType meetingType;
	private TopViewFragment topViewFragment;
	private EntityToMeet entity;
	private FoMobilityApplication appContext;
	private CustomerDAO customerDAO;
	private boolean fieldDay = false;

	public static final String DEMO="Record Demo";
	public static final String FARMER_ONE_TO_ONE= "Key Opinion Leader";
	public static final String RETAILER_ONE_TO_ONE= "Retailer One To One";
	public static final String FIELD_DAY= "Field Day";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farmer_retailer_one_to_one);
		appContext = (FoMobilityApplication) getApplicationContext();
		// The start time of the call is stored on the application object.
		appContext.setCallStartTime(System.currentTimeMillis());
		meetingType = BeatPlanType.detachFrom(getIntent());
		// The filter is static, so any text left from an earlier screen is cleared before the list
		// loads.
		CustomerDAO.setFilterString("");
		customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
		// CustomerDAO holds this activity statically, and onDestroy sets it back to null so the
		// DAO does not keep a destroyed activity.
		CustomerDAO.setUpdateListner(this);
		if(meetingType==BeatPlanType.ONE_TO_ONE){
			mTopViewSearchFragment=TopViewSearchFragment.newInstance(FARMER_ONE_TO_ONE);
		}else if(meetingType==BeatPlanType.RETAILER_VISIT){
			mTopViewSearchFragment=TopViewSearchFragment.newInstance(RETAILER_ONE_TO_ONE);
		}else if(meetingType==BeatPlanType.DEMO){
			mTopViewSearchFragment=TopViewSearchFragment.newInstance(DEMO);
		}else if(meetingType==BeatPlanType.FIELD_DAY){
			mTopViewSearchFragment=TopViewSearchFragment.newInstance(FIELD_DAY);
			meetingType=BeatPlanType.ONE_TO_ONE;
			setFieldDay(true);
		}
		// After recreation the fragment manager has already restored both fragments, so they are
		// looked up by tag rather than added a second time.
		if(savedInstanceState==null){
			fragmentTransaction=getSupportFragmentManager().beginTransaction();
			mCustomerListFragment = CustomerListFragment.newInstance(meetingType);
			fragmentTransaction.add(R.id.container_demo_record, mCustomerListFragment, TAG_CUSTOMER_LIST);
			fragmentTransaction.add(R.id.container_toolbar_fragment, mTopViewSearchFragment, TAG_TOP_VIEW_SEARCH);
			fragmentTransaction.commit();
		}else{
			mCustomerListFragment = (CustomerListFragment) getSupportFragmentManager()
					.findFragmentByTag(TAG_CUSTOMER_LIST);
			mTopViewSearchFragment = (TopViewSearchFragment) getSupportFragmentManager()
					.findFragmentByTag(TAG_TOP_VIEW_SEARCH);
			// The restored farmer, retailer and demo screens read the entity from this activity.
			if (savedInstanceState.containsKey(KEY_ENTITY_ID)) {
				// meetingType was already set from the intent, so the lookup uses the right table;
				// a field day, for example, has become ONE_TO_ONE and is looked up as a farmer.
				setEntity(savedInstanceState.getLong(KEY_ENTITY_ID));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the id is saved; onCreate reloads the entity from the database.
		if (entity != null) {
			outState.putLong(KEY_ENTITY_ID, entity.getId());
		}
	}

	@Override
	protected void onDestroy() {
		CustomerDAO.setUpdateListner(null);
		super.onDestroy();
	}



	/**
	 * Confirmation before leaving: the positive button closes the dialog and finishes the
	 * activity, dropping unsaved input, and the negative button only closes the dialog.
	 */
	void showDialog() {
		new DialogGenerator(this, new DialogButtonInterface() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}

			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		}).showAlertDialog("Are you sure?",
				"You want to go back without saving", R.layout.dialog_general);
	}

	 /**
	  * What Back does depends on the fragment in the record container. The customer list uses the
	  * default behaviour. The farmer and retailer views ask for confirmation only when a meeting
	  * is present and otherwise finish. The demo screen always asks. Any other fragment ignores
	  * Back.
	  */
	 @Override
	 public void onBackPressed() {
		 FragmentManager fm = getSupportFragmentManager();
		 fm.beginTransaction();
		 Fragment f = fm.findFragmentById(R.id.container_demo_record);
		 if(f instanceof CustomerListFragment){
			 super.onBackPressed();
		 }else if(f instanceof ViewFarmerFragment){
			 // This reads the fragment stored through setViewFarmerFragment, not f, so that setter
			 // must already have been called with the fragment being shown.
			 if(isMeetingPresent(BeatPlanType.ONE_TO_ONE))
				 showDialog();
			 else
				 finish();
		 }else if(f instanceof ViewRetailerFragment){
			 if(isMeetingPresent(BeatPlanType.RETAILER_VISIT))
				 showDialog();
			 else
				 finish();
		 }
		 else if(f instanceof RecordDemoFragment){
			 showDialog();
		 }
	 }

	/**
	 * Loads a farmer for one-to-one and demo meetings and a retailer for retailer visits. For any
	 * other type, or when a SQLException is logged, entity keeps its previous value, which may be
	 * null.
	 */
	public void setEntity(long entityId){
		try {
			if(meetingType==BeatPlanType.ONE_TO_ONE){
				entity=customerDAO.getFarmerById(entityId);
			}else if(meetingType==BeatPlanType.RETAILER_VISIT){
				entity=customerDAO.getRetailerById(entityId);
			}else if(meetingType==BeatPlanType.DEMO){
				entity=customerDAO.getFarmerById(entityId);
			}
		}
		catch(SQLException e){
			XLog.Log.e(TAG, e.getMessage(),e);
		}
	}

	public EntityToMeet getEntity(){
		return entity;
	}

	@Override
	public BeatPlanType getMeetingType() {
		return meetingType;
	}

	public void setMeetingType(BeatPlanType type) {
		meetingType = type;

	}

	public ViewFarmerFragment getViewFarmerFragment() {
		return viewFarmerFragment;
	}

	public boolean isFieldDay() {
		return fieldDay;
	}

	public void setFieldDay(boolean fieldDay) {
		this.fieldDay = fieldDay;
	}

	public void setViewFarmerFragment(ViewFarmerFragment viewFarmerFragment) {
		this.viewFarmerFragment = viewFarmerFragment;
	}

	public ViewRetailerFragment getViewRetailerFragment() {
		return viewRetailerFragment;
	}

	public void setViewRetailerFragment(ViewRetailerFragment viewRetailerFragment) {
		this.viewRetailerFragment = viewRetailerFragment;
	}

	public RecordDemoFragment getRecordDemoFragment() {
		return recordDemoFragment;
	}

	public void setRecordDemoFragment(RecordDemoFragment recordDemoFragment) {
		this.recordDemoFragment = recordDemoFragment;
	}

	public TopViewFragment getTopViewFragment() {
		return topViewFragment;
	}

	public void setTopViewFragment(TopViewFragment topViewFragment) {
		this.topViewFragment = topViewFragment;
	}

	/**
	 * The filter is stored statically in CustomerDAO before the list fragment refreshes with it.
	 */
	public void setFilterableString(String setFilterableString) {
		CustomerDAO.setFilterString(setFilterableString);
		mCustomerListFragment.updateCustomerListOnFilter(setFilterableString);
	}

	public void clearSearch() {
		mTopViewSearchFragment.clearSearch();
	}

	/**
	 * Can be called from any thread: the check runs through runOnUiThread, and the null test
	 * covers calls made before the list fragment is assigned.
	 */
	public void updateView(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mCustomerListFragment!=null){
					mCustomerListFragment.checkBlankCondition();
				}				
			}
		});
	}

	/**
	 * Each branch reads the matching fragment field, so its setter must have run first; any other
	 * type returns false.
	 */
	@Override
	public boolean isMeetingPresent(BeatPlanType beatPlanType) {
		if(beatPlanType ==BeatPlanType.ONE_TO_ONE){
			return viewFarmerFragment.isMeetingPresent();
		}else if(beatPlanType == BeatPlanType.RETAILER_VISIT){
			return viewRetailerFragment.isMeetingPresent();
		}else if(beatPlanType == BeatPlanType.DEMO){
			return recordDemoFragment.isMeetingPresent();
		}else{
			return false;
		}
	}
}
