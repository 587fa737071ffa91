/*
 * Shows the farmers or retailers from the app's content provider in a list, choosing the table and
 * the name column from the host activity's meeting type. init builds a SimpleCursorAdapter and
 * starts loader 0. onCreateLoader then picks the provider URI, and onLoadFinished puts the loaded
 * cursor into the adapter and switches between the list and an empty-state panel. Tapping a row
 * stores the row's _id on the host activity and replaces the record and toolbar containers, or,
 * for a field day, opens FieldDayActivity. The two add buttons open an add activity for a result,
 * and a completed add notifies the matching provider URI's observers.
 */
package com.torrarex.fomobility.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.utils.ProgressStringUtils;

/**
 * Must be hosted by FarmerRetailerOneToOneActivity, because onCreate casts the host activity to
 * that class and most methods call into it.
 */
public class CustomerListFragmentOld extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener{

	private Context mAppContext;
	private FarmerRetailerOneToOneActivity mActivityContext;
	/**
	 * Overwritten by the view binder with the value of each column it binds, so it holds only the
	 * value bound most recently.
	 */
	private String number;
	private SimpleCursorAdapter adapter;
	public ListView lstEntity;
	private RelativeLayout relNoEntity;
	private TextView txtShowMessage, txtShowCommand;
	private FloatingActionButton noEntityButton;
	/**
	 * Read only by checkBlankCondition; every other method asks the host activity for the meeting
	 * type each time it needs it.
	 */
	private BeatPlanType meetingType;
	private FloatingActionButton fab;
	private static final String TXT_SHOW_MESSAGE_FARMER = "Sorry, you have no farmers in this village.";
	private static final String TXT_SHOW_COMMAD_FARMER = "Please add farmer";
	private static final String TXT_SHOW_MESSAGE_RETAILER = "Sorry, you have no retailers in this village.";
	private static final String TXT_SHOW_COMMAD_RETAILER = "Please add retailer";

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public CustomerListFragmentOld(){
	}

	/**
	 * The type is kept in a plain field, not in fragment arguments, so a fragment the framework
	 * recreates starts with null here and onViewCreated falls back to the activity's value.
	 */
	public static CustomerListFragmentOld newInstance(BeatPlanType meetingType){
		CustomerListFragmentOld fragment = new CustomerListFragmentOld();
		fragment.meetingType = meetingType;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host is any other activity.
		mActivityContext = (FarmerRetailerOneToOneActivity) getActivity();
		mAppContext = mActivityContext.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_farmer_list, container, false);
		lstEntity = (ListView)rootView.findViewById(R.id.listview);
		fab = (FloatingActionButton)rootView.findViewById(R.id.btn_fab);
		fab.setOnClickListener(this);
		relNoEntity = (RelativeLayout)rootView.findViewById(R.id.rel_no_entity);
		txtShowMessage = (TextView)relNoEntity.findViewById(R.id.txt_show_message);
		txtShowCommand = (TextView)relNoEntity.findViewById(R.id.txt_show_command);
		noEntityButton = (FloatingActionButton)relNoEntity.findViewById(R.id.btn_no_entity);
		noEntityButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if(meetingType == null){
			meetingType = mActivityContext.getMeetingType();
		}
		init();
	}

	/**
	 * Initiate the Loader manager after view is created
	 * */
	public void init(){
		// ONE_TO_ONE and DEMO rows show the "name" column and any other type shows "shop_name".
		// "phone" is mapped twice, to the description text and to the call button. The cursor
		// starts as null and arrives in onLoadFinished; flags 0 registers no content observer on
		// the adapter.
		if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
				|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
			adapter = new SimpleCursorAdapter(mAppContext, R.layout.listitem_customer, null,
					new String[] {"name", "phone", "phone"},
				  	new int[] {R.id.txt_village_name, R.id.txt_village_desc, R.id.btn_call }, 0);
			
		}else{
			adapter = new SimpleCursorAdapter(mAppContext, R.layout.listitem_customer, null,
					new String[] {"shop_name", "phone", "phone"},
				  	new int[] {R.id.txt_village_name, R.id.txt_village_desc, R.id.btn_call }, 0);
		}

		adapter.setViewBinder( new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Called for every mapped view of every row. Returning true means the binder has
				// set the view itself; returning false leaves the adapter's default binding, which
				// sets the text of a TextView.
				number = cursor.getString(columnIndex);
				// The call button is the only ImageView. The number is stored in its tag so that a
				// tap dials the value of that row, not the shared field, which later rows
				// overwrite.
				if (view instanceof ImageView) {
					view.setTag(number);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Dialer(getActivity()).showDialer(v.getTag().toString());
						}
					});
					return true;
				}
				// Re-reads the name column by name and title-cases it. ONE_TO_ONE and DEMO use
				// "name" and RETAILER_VISIT uses "shop_name"; for other types the default binding
				// shows the raw text.
				if(view.getId() == R.id.txt_village_name && 
						(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
							|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO))){
					TextView filterText = (TextView) view;
					filterText.setText(ProgressStringUtils.toTitleCase(cursor.getString(cursor
							.getColumnIndexOrThrow("name"))));
					return true;
				}else if(view.getId() == R.id.txt_village_name && 
						mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
					TextView filterText = (TextView) view;
					filterText.setText(ProgressStringUtils.toTitleCase(cursor.getString(cursor
							.getColumnIndexOrThrow("shop_name"))));
					return true;
				}
				// Reached for the description TextView, so the default binding shows the phone
				// number unchanged.
				return false;
			}
		});
		lstEntity .setAdapter(adapter);
		// Reuses an existing loader with id 0 on the activity's loader manager; if there is none,
		// onCreateLoader is called to create one.
		mActivityContext.getSupportLoaderManager().initLoader(0, null, this);

		lstEntity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position,
					long id) {
				mActivityContext.clearSearch();

				// Reads the row from the adapter's current cursor by moving it to the tapped
				// position, then reads its "_id" column.
				Cursor cursor = ((SimpleCursorAdapter) adapterview.getAdapter()).getCursor();
				cursor.moveToPosition(position);
				long entityId;
				FragmentTransaction fragmentTransaction = mActivityContext.getSupportFragmentManager().beginTransaction();
				// For ONE_TO_ONE on a field day, the host is finished and FieldDayActivity
				// receives the row id as "farmer_id". The transaction below is still committed,
				// but it holds no operations.
				if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)){

					if(mActivityContext.isFieldDay()){
						Intent wsFollowUpActivity = new Intent(mActivityContext, FieldDayActivity.class);
						wsFollowUpActivity.putExtra("farmer_id", 
								cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
						startActivity(wsFollowUpActivity);
						mActivityContext.finish();

					}else{
						// The id is stored on the activity before the replacement fragments are
						// created, and each new fragment is registered on the activity so the
						// activity can reach it later.
						entityId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						mActivityContext.setEntity(entityId);
						ViewFarmerFragment viewFarmerFragment = new ViewFarmerFragment();
						mActivityContext.setViewFarmerFragment(viewFarmerFragment);
						fragmentTransaction.replace(R.id.container_demo_record, viewFarmerFragment);
						mActivityContext.setTopViewFragment(TopViewFragment.newInstance("Key Opinion Leader"));
						fragmentTransaction.replace(R.id.container_toolbar_fragment, mActivityContext.getTopViewFragment());

					}

				}else if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){

					entityId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					mActivityContext.setEntity(entityId);

					ViewRetailerFragment viewRetailerFragment = new ViewRetailerFragment();
					mActivityContext.setViewRetailerFragment(viewRetailerFragment);
					fragmentTransaction.replace(R.id.container_demo_record, viewRetailerFragment);

					mActivityContext.setTopViewFragment(TopViewFragment.newInstance("Retailer One To One"));
					fragmentTransaction.replace(R.id.container_toolbar_fragment, mActivityContext.getTopViewFragment());

				}else if(mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){

					// In DEMO, the toolbar is replaced first and then the record container is
					// filled with a RecordDemoFragment built from the host activity.
					entityId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					mActivityContext.setEntity(entityId);

					TopViewFragment topViewFragment = TopViewFragment.newInstance("Record Demo");
					mActivityContext.setTopViewFragment(topViewFragment);
					fragmentTransaction.replace(R.id.container_toolbar_fragment, topViewFragment);

					RecordDemoFragment recordDemoFragment = RecordDemoFragment.newInstance(mActivityContext);
					mActivityContext.setRecordDemoFragment(recordDemoFragment);
					fragmentTransaction.replace(R.id.container_demo_record, recordDemoFragment);
				}
				// A single commit applies both replacements together; the transaction is not added
				// to the back stack.
				fragmentTransaction.commit();
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Stays null for any meeting type other than ONE_TO_ONE, DEMO or RETAILER_VISIT.
		Uri contentProviderUri = null;

		if(!mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
				&& !mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){

			if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT) ){

				contentProviderUri = Uri.parse("content://com.torrarex.fomobility.contentprovider/retailer");
			}

		}else{

			contentProviderUri = Uri.parse("content://com.torrarex.fomobility.contentprovider/farmer");
		}

		// The empty-state visibility is decided when the loader is created and again in
		// onLoadFinished after every load.
		checkBlankCondition();
		// A null projection, selection and sort order ask the provider for all columns of all rows
		// in its default order.
		return new CursorLoader(mActivityContext, contentProviderUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the previous cursor; the CursorLoader owns the cursors it
		// delivers and closes them itself.
		adapter.swapCursor(data);
		checkBlankCondition();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		adapter.swapCursor(null);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed add or edit notifies the matching URI's observers, so the list can
		// reload with the new row.
		if(requestCode == IntentConstants.ADD_EDIT_ENTITY_CODE && resultCode == IntentConstants.ADD_EDIT_DONE_ENTITY_CODE){
			Uri contentProviderUri;
			if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
					|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
				contentProviderUri = Uri.parse("content://com.torrarex.fomobility.contentprovider/farmer");
				mActivityContext.getContentResolver().notifyChange(contentProviderUri, null);

			}else if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
				contentProviderUri = Uri.parse("content://com.torrarex.fomobility.contentprovider/retailer");
				mActivityContext.getContentResolver().notifyChange(contentProviderUri, null);
			}
		}
		// The buttons are re-enabled for every result, including a cancelled one, which undoes the
		// disabling done in onClick.
		fab.setEnabled(true);
		noEntityButton.setEnabled(true);
	}

	/**
	 * Notifies the observers of the current type's provider URI through the application context,
	 * which prompts a reload of the same unfiltered query.
	 */
	public void updateCustomerListOnFilter(String mSearchTerm){
		Uri contentProviderUri;
		if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
				|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
			contentProviderUri = Uri.parse("content://com.torrarex.fomobility.contentprovider/farmer");
			mAppContext.getContentResolver().notifyChange(contentProviderUri, null);

		}else if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
			contentProviderUri = Uri.parse("content://com.torrarex.fomobility.contentprovider/retailer");
			mAppContext.getContentResolver().notifyChange(contentProviderUri, null);
		}
	}

	/**
	 * The empty state comes from CustomerDAO.isEntityPresent, not from the cursor's row count. For
	 * example, when that call returns false for a RETAILER_VISIT, the panel shows the retailer
	 * texts and both the list and the fab are hidden. For any other type, the texts set in the
	 * layout are kept.
	 */
	public void checkBlankCondition(){
		if(!CustomerDAO.isEntityPresent()){
			relNoEntity.setVisibility(View.VISIBLE);
			lstEntity.setVisibility(View.GONE);
			fab.setVisibility(View.GONE);
			if(BeatPlanType.ONE_TO_ONE == meetingType
					|| BeatPlanType.DEMO == meetingType){
				txtShowMessage.setText(TXT_SHOW_MESSAGE_FARMER);
				txtShowCommand.setText(TXT_SHOW_COMMAD_FARMER);
			}else if(BeatPlanType.RETAILER_VISIT == meetingType){
				txtShowMessage.setText(TXT_SHOW_MESSAGE_RETAILER);
				txtShowCommand.setText(TXT_SHOW_COMMAD_RETAILER);
			}
		}else{
			lstEntity.setVisibility(View.VISIBLE);
			fab.setVisibility(View.VISIBLE);
			relNoEntity.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both add buttons stay disabled until onActivityResult runs, so repeated taps cannot open
		// several add screens.
		fab.setEnabled(false);
		noEntityButton.setEnabled(false);
		Intent intentAddFarmer = null;
		Bundle bundle = new Bundle();
		// ONE_TO_ONE and DEMO open AddFarmerActivity with "farmer_id" and RETAILER_VISIT opens
		// AddRetailerActivity with "retailer_id"; in both cases the extra holds 0.
		if(mActivityContext.getMeetingType().equals(BeatPlanType.ONE_TO_ONE)
				|| mActivityContext.getMeetingType().equals(BeatPlanType.DEMO)){
			intentAddFarmer = new Intent(mActivityContext, AddFarmerActivity.class);
			bundle.putLong("farmer_id", 0);
		}else if(mActivityContext.getMeetingType().equals(BeatPlanType.RETAILER_VISIT)){
			intentAddFarmer = new Intent(mActivityContext, AddRetailerActivity.class);
			bundle.putLong("retailer_id", 0);
		}
		intentAddFarmer.putExtras(bundle);
		// The request code is the one onActivityResult checks before it notifies the provider.
		startActivityForResult(intentAddFarmer, IntentConstants.ADD_EDIT_ENTITY_CODE);		

	}
}
