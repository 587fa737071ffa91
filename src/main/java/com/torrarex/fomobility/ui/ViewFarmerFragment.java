/*
 * Shows one farmer's details and crop entries, lets the user add, edit or swipe-delete entries,
 * and saves them as a meeting. onCreate registers this fragment with the host activity, and
 * onCreateView reads the farmer from it, marks each crop entry by whether it was in the farmer's
 * latest meeting, and binds relFarmerCrops to the list. Add and long-click both launch
 * AddFarmerOneToOneMeetingActivity, and onActivityResult merges the returned entry into
 * relFarmerCrops, with editPersistedMeeting choosing append or replace. confirmationDialog passes
 * this fragment to MeetingService as the MeetingServiceInterface whose confirmMeeting saves
 * through saveMeeting.
 */
package com.torrarex.fomobility.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.FarmerCropProductAdapter;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.gsonutil.CampaignListExclusionStrategy;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingServiceInterface;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.sorter.ProductQuickSort;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.ProgressStringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment's own DialogButtonInterface methods open the system location settings on a positive
 * click and do nothing on a negative one; the delete and confirmation dialogs below use their own
 * anonymous callbacks instead.
 */
public class ViewFarmerFragment extends Fragment implements DialogButtonInterface,MeetingServiceInterface {

    private static final String TAG = ViewFarmerFragment.class.getSimpleName();
    private Farmer farmer;
    private TextView txtFarmerName;
    private TextView txtPhoneNumber;
    private TextView txtFarmerAcreage;
    private TextView txtLastVisitDate;
    private FloatingActionButton fab;
    private FarmerRetailerOneToOneActivity mActivityContext;
    public RelativeLayout relViewFarmer;
    private ListView lstCrops;
    /**
     * Assigned only in onCreateView when a farmer is present; getCropIds, the delete dialog,
     * saveMeeting and onActivityResult all read and change this same list, and each change is
     * followed by a fresh adapter.
     */
    public List<RelFarmerCrop> relFarmerCrops;
    private FarmerCropProductAdapter cropAdapter;
    private List<Product> allProducts;
    private MeetingService meetingService;
    /**
     * Set true by a long-click edit and false by the add button; onActivityResult reads it to
     * replace the entry at the returned position instead of appending.
     */
    private boolean editPersistedMeeting = false;
    private ImageView imgEdit,imgCall;
    /**
     * Set when a meeting result comes back, cleared at the start of saveMeeting and set again if
     * the farmer lookup there fails, so confirmMeeting reads it as the failure signal.
     */
    private boolean isNewMeetingPresent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a FarmerRetailerOneToOneActivity; any other activity makes this cast
        // throw ClassCastException.
        mActivityContext = (FarmerRetailerOneToOneActivity)getActivity();
        // Also after the system recreates this fragment, the host's save reaches it.
        mActivityContext.setViewFarmerFragment(this);
        meetingService = new MeetingService(mActivityContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFarmerFragment = inflater.inflate(R.layout.fragment_view_farmer, container, false);
        txtFarmerName = viewFarmerFragment.findViewById(R.id.txt_farmer_name_value);
        txtPhoneNumber = viewFarmerFragment.findViewById(R.id.txt_farmer_phone_value);
        txtFarmerAcreage = viewFarmerFragment.findViewById(R.id.txt_farmer_acreage);
        txtLastVisitDate = viewFarmerFragment.findViewById(R.id.txt_last_visit_date_value);
        lstCrops = viewFarmerFragment.findViewById(R.id.lst_crops);
        imgEdit = viewFarmerFragment.findViewById(R.id.img_edit);
        imgCall = viewFarmerFragment.findViewById(R.id.img_call);
        relViewFarmer = viewFarmerFragment.findViewById(R.id.rel_viewFarmer);
        try{
            // The cast to ArrayList below needs getActiveModelList to return an ArrayList; if the
            // query throws, the exception is only logged and allProducts keeps its earlier value.
            allProducts = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Product.class);
            /*Sort products*/
            allProducts = new ProductQuickSort().sort((ArrayList<Product>) allProducts);
        }catch (SQLException se){
            XLog.Log.i(TAG,se.getMessage(),se);
        }
        // The detector sees the touch before the click fires, so onItemClick can ask whether the
        // tap was a swipe; only a left-to-right swipe opens the delete prompt, and a plain tap
        // does nothing.
        final SwipeDetector swipeDetector=new SwipeDetector();
        lstCrops.setOnTouchListener(swipeDetector);
        lstCrops.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry is serialized with the exclusion strategy and sent with its position
                // and the ids of all current crops; editPersistedMeeting is set before launch so
                // the result replaces this entry.
                RelFarmerCrop relFarmerCrop = (RelFarmerCrop) cropAdapter.getItem(i);
                Intent intent = new Intent(getActivity(),AddFarmerOneToOneMeetingActivity.class);
                // onActivityResult reads this same key from the result data to pick which slot to
                // replace.
                intent.putExtra("meeting list position", i);
                Gson fromRetailerAddProductGson = new GsonBuilder().setExclusionStrategies(new CampaignListExclusionStrategy()).create();
                editPersistedMeeting = true;
                intent.putExtra("rel farmer crop string",fromRetailerAddProductGson.toJson(relFarmerCrop));
                intent.putExtra("SELECTED_CROPS",(ArrayList<Long>) getCropIds());
                intent.putExtra("MEETING_EXIST",editPersistedMeeting);
                startActivityForResult(intent, 2);
                Toast.makeText(mActivityContext, "Edit item", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        lstCrops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(swipeDetector.swipeDetected()){
                    if(swipeDetector.getAction()== SwipeDetector.Action.LR){
                        showCropDeleteDialog(position);
                    }
                }
            }
        });
        MeetingDAO meetingDAO = new MeetingDAO(FoMobilityApplication.getDatabase()) ;
        List<Crop> cropsMeeting=null;
        // setDetails assigns the farmer field from the activity, so the null check below sees that
        // value.
        setDetails();
        Meeting recentMeeting;
        if(farmer!=null)    {
            try {
                recentMeeting= meetingDAO.getRecentMeeting(farmer.getId());
                if(recentMeeting!=null) {
                    cropsMeeting = meetingDAO.getCropsByMeeting(recentMeeting.getId());
                }
                boolean isPresent=false;
                relFarmerCrops = meetingDAO.getRelFarmerCropsByFarmerId(farmer.getId());

                // An entry gets status 1 when its crop id is among the latest meeting's crops and
                // 2 otherwise, including when there is no recent meeting; for example, meeting
                // crops {3, 7} and farmer crops 7 then 5 give statuses 1 then 2. A match breaks
                // out with isPresent true, and a miss on the last element leaves it false.
                for(RelFarmerCrop farmerCrop:relFarmerCrops){
                    Crop crop = farmerCrop.getRelCrop().getCrop();
                    if(cropsMeeting != null) {
                        for (int i = 0; i < cropsMeeting.size(); i++) {
                            if (cropsMeeting.get(i).getId() == crop.getId()){
                                isPresent = true;
                                break;
                            }
                            isPresent=false;
                        }
                    }
                    if(isPresent){
                        farmerCrop.setCropStatus(1);
                    }else{
                        farmerCrop.setCropStatus(2);
                    }
                }
            } catch (SQLException se) {
                XLog.Log.e(TAG, se.getMessage(),se);
                // An existing list is kept; only a failure before any list was loaded falls back
                // to an empty one, so the adapter below gets a list.
                if (relFarmerCrops == null) {
                    relFarmerCrops = new ArrayList<>();
                }
            }
            cropAdapter = new FarmerCropProductAdapter(mActivityContext,relFarmerCrops);
            lstCrops.setAdapter(cropAdapter);
        }
        fab = viewFarmerFragment.findViewById(R.id.fab_add_meeting);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared so the returned entry is appended rather than replacing an existing one.
                editPersistedMeeting = false ;
                Intent intent =new Intent(mActivityContext,AddFarmerOneToOneMeetingActivity.class);
                intent.putExtra("SELECTED_CROPS",(ArrayList<Long>) getCropIds());
                intent.putExtra("MEETING_EXIST",editPersistedMeeting);
                startActivityForResult(intent, IntentConstants.ADD_FARMER_1_1_MEETING_REQUEST);
            }
        });
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityContext, AddFarmerActivity.class);
                Bundle farmerIdBundle = new Bundle();
                // The edit result returns with ADD_EDIT_ENTITY_CODE, which onActivityResult
                // handles by reloading the farmer.
                farmerIdBundle.putLong("farmer_id",farmer.getId());
                intent.putExtras(farmerIdBundle);
                startActivityForResult(intent,IntentConstants.ADD_EDIT_ENTITY_CODE);
            }
        });
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Dialer(getActivity()).showDialer(farmer.getPhone());
            }
        });
        return viewFarmerFragment;
    }

    private void showCropDeleteDialog(final int position) {
        DialogGenerator dialogGenerator = new DialogGenerator(getActivity(), new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // The position is the one captured at swipe time; the entry leaves the list only
                // after removeRelFarmerCrop succeeds, and on SQLException the list is unchanged
                // but the adapter is still rebuilt and the dialog dismissed.
                RelFarmerCrop relFarmerCrop = relFarmerCrops.get(position);
                try {
                    meetingService.removeRelFarmerCrop(relFarmerCrop,farmer);
                    relFarmerCrops.remove(position);
                    Toast.makeText(mActivityContext, "Item deleted", Toast.LENGTH_SHORT).show();
                } catch (SQLException e) {
                    XLog.Log.e(TAG,e.getMessage(),e);
                }
                cropAdapter = new FarmerCropProductAdapter(mActivityContext,relFarmerCrops);
                lstCrops.setAdapter(cropAdapter);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialogGenerator.showAlertDialog("Are you sure?", "You want to delete this item", R.layout.dialog_general);
    }

    /**
     * Yields one crop id per entry in list order, duplicates kept; the result is sent as
     * SELECTED_CROPS.
     */
    private List<Long> getCropIds() {
        List<Long> listIds = new ArrayList<>();
        for (RelFarmerCrop relFarmerCrop:relFarmerCrops){
            listIds.add(relFarmerCrop.getRelCrop().getCrop().getId());
        }
        return listIds;
    }

    /**
     * Re-reads the entity on each call, so after setEntity the new values are shown. The last
     * visit is written only when it is non-null and non-zero; otherwise the view keeps its earlier
     * text.
     */
    public void setDetails() {
        farmer = (Farmer) mActivityContext.getEntity();
        txtFarmerName.setText(ProgressStringUtils.toTitleCase(farmer.getName()));
        txtPhoneNumber.setText(farmer.getPhone());
        // Appending "" makes a String, so the CharSequence overload of setText is used rather than
        // the int resource-id one.
        txtFarmerAcreage.setText(farmer.getTotalCultivatedArea()+"");
        if(farmer.getLastVisit() != null && farmer.getLastVisit() !=0)
            txtLastVisitDate.setText(CalendarUtils.getDate(farmer.getLastVisit(),"dd-MM-yyyy"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == IntentConstants.ADD_EDIT_ENTITY_CODE) {
            if (resultCode == IntentConstants.ADD_EDIT_DONE_ENTITY_CODE){
                // setEntity comes before setDetails so the refreshed farmer is read; the village
                // below then comes from that refreshed farmer field.
                mActivityContext.setEntity(farmer.getId());
                setDetails();
                FoMobilityApplication.setLastVillage(farmer.getLocation().getGeo());
                TopViewFragment.setSelectedVillage();
                imgEdit.setClickable(true);
            }
        }
        else if (requestCode == IntentConstants.ADD_FARMER_1_1_MEETING_REQUEST) {
            // A failed meeting result is ignored and the list is left as it was.
            if (resultCode == IntentConstants.ADD_FARMER_1_1_MEETING_RESULT_FAILED) {

            }
            else if (resultCode == IntentConstants.ADD_FARMER_1_1_MEETING_RESULT) {
                isNewMeetingPresent = true;
                // The replace branch relies on a valid position here; with the default -1,
                // List.set throws IndexOutOfBoundsException.
                int itemPosition = data.getIntExtra("meeting list position",-1);
                String relFarmerCropString = data.getStringExtra("rel farmer crop string");
                // Plain Gson, without the exclusion strategy, parses the entry, and this
                // fragment's farmer is attached so every entry points to the same farmer object.
                RelFarmerCrop relFarmerCrop = new Gson().fromJson(relFarmerCropString,RelFarmerCrop.class);
                relFarmerCrop.setFarmer(farmer);
                if(!editPersistedMeeting) {
                    relFarmerCrops.add(relFarmerCrop);
                }
                else {
                    relFarmerCrops.set(itemPosition,relFarmerCrop);
                }
                cropAdapter = new FarmerCropProductAdapter(mActivityContext,relFarmerCrops);
                lstCrops.setAdapter(cropAdapter);
            }
        }
    }

    /**
     * Shows the current entries for confirmation; on confirm, this fragment goes to
     * isMeetingAttendedByTm as the callback interface.
     */
    public void confirmationDialog(){
        DialogGenerator alert = new DialogGenerator(mActivityContext, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                meetingService.isMeetingAttendedByTm(getMeetingServiceInterface()) ;
                dialog.dismiss();
            }
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        alert.farmerOneToOneMeetingConfirmationDialog(relFarmerCrops,mActivityContext);
    }

    /**
     * Clears both meeting flags first, then reloads the farmer from the database by the activity
     * entity's id. If that lookup throws, no meeting is created and the new-meeting flag is set again.
     */
    public void saveMeeting(boolean wantSecondPhoto) {
        isNewMeetingPresent = false;
        editPersistedMeeting = false;
        Farmer f = (Farmer) mActivityContext.getEntity();
        CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
        // This local shadows the field, so the meeting is created with the freshly loaded farmer,
        // not the one shown on screen.
        Farmer farmer = null;
        try {
            farmer = customerDAO.getFarmerById(f.getId());
        } catch (SQLException e) {
            XLog.Log.e(TAG,e.getMessage(),e);
            isNewMeetingPresent = true;
            return;
        }
        // Both flags stay cleared after this call, so confirmMeeting treats reaching it as a save.
        meetingService.createMeetingOfFarmer(relFarmerCrops,farmer,wantSecondPhoto);
    }

    /**
     * True from a returned meeting result until saveMeeting clears it, or again after a failed
     * farmer lookup there.
     */
    public boolean isMeetingPresent() { return isNewMeetingPresent; }

    @Override
    public void onPositiveClick(Dialog dialog) {
        dialog.dismiss();
        // Started through the fragment's context, so the fragment must still be attached when this
        // dialog is confirmed.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getContext().startActivity(intent);
    }

    @Override
    public void onNegativeClick(Dialog dialog) {

    }

    @Override
    public void confirmMeeting(boolean isSecondCameraImageRequired) {
        // If the farmer lookup throws, the flag is true, "Meeting not saved" shows and the
        // activity stays open; otherwise "Meeting Added" shows and the host activity is finished.
        saveMeeting(isSecondCameraImageRequired);
        if (isNewMeetingPresent) {
            Toast.makeText(mActivityContext, "Meeting not saved", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(mActivityContext, "Meeting Added", Toast.LENGTH_SHORT).show();
        mActivityContext.finish();
    }

    @Override
    public MeetingServiceInterface getMeetingServiceInterface() {
        // Returns this fragment, so a callback through this interface reaches confirmMeeting here.
        return this;
    }
}
