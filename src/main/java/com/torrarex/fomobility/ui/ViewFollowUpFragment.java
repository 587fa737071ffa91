/*
 * Shows one follow-up of a farmer's demo and lets the user record its outcome before saving it.
 * onCreateView loads the farmer from the database, shows the demo's first crop and its products,
 * and wires the call, edit-farmer, follow-up date, feedback and event-photo controls. Those
 * controls fill shared state: day, month and year (all -1 until picked), isDemoCompleted and
 * selectedImageUri. updateFollowUp checks that state and opens a confirmation dialog whose
 * positive button asks MeetingService about TM attendance with this fragment as callback.
 * confirmMeeting then copies the state into the FollowUp, saves it through FollowUpService and
 * closes the host activity.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingServiceInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.services.FollowUpService;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.PermissionHandler;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeDate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MeetingServiceInterface so confirmMeeting can receive the attendance answer, and
 * PermissionHandlerIntf so the camera and storage permission request can report back.
 */
public class ViewFollowUpFragment extends Fragment implements MeetingServiceInterface, PermissionHandlerIntf {

    protected static final String TAG = ViewFollowUpFragment.class.getSimpleName();

    /**
     * Title of the alert shown when updateFollowUp finds no follow-up date.
     */
    private static final String ALERT_TITLE = "Alert!";
    private BaseDAO baseDAO;

    private FollowUpService followUpService;
    private ImageView imgCall;
    private ImageView imgEdit;
    private ImageView imgFollowupDate;
    private ImageView imgFeedback;
    private ImageView imgEventPhoto;
    private LinearLayout lnrFollowUpDate;
    private LinearLayout lnrEventPhoto;
    private TextView txtFollowUp;
    private TextView txtFramerName;
    private TextView txtAcreage;
    private TextView txtPhone;
    private TextView txtCropName;
    private TextView txtDate;
    private DemoActivity parentActivity;
    /**
     * Assigned only by newInstance and read in onCreateView and later, so the fragment has to be
     * created through that factory.
     */
    private FollowUp selectedFollowUp;
    /**
     * Loaded by setFarmerDetails; stays null if the first lookup throws or finds nothing.
     */
    private Farmer selectedEntity;

    private DialogGenerator dialogDatePickerGenerator;
    /**
     * When true, updateFollowUp skips the date check and confirmMeeting completes the follow-up
     * instead of rescheduling it.
     */
    private boolean isDemoCompleted = false;

    /**
     * Null until a camera or gallery result yields a Uri; confirmMeeting attaches the image only
     * when set.
     */
    private Uri selectedImageUri = null ;
    private Crop selectedCrop = null;

    /**
     * -1 means no date picked yet; month is zero-based as DatePicker returns it, so day 5 of the
     * third month is stored as 5, 2 and shown as "5/3/year".
     */
    private int day=-1;
    private int month=-1;
    private int year=-1;

    private ImageManager imageManager;

    ListView lstProducts;
    List<RelMeetingCropProduct> selectedProductList;

    ArrayAdapter productAdapter;

    public static ViewFollowUpFragment newInstance(FollowUp  followUp) {
        ViewFollowUpFragment fragment = new ViewFollowUpFragment();
        fragment.selectedFollowUp = followUp;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a DemoActivity; registering the fragment there lets the
        // activity reach it.
        parentActivity = (DemoActivity) getActivity();
        parentActivity.setActiveFragment(this);
        parentActivity.setViewFollowUpFragment(this);
        baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
        followUpService=new FollowUpService(parentActivity);

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_view_followup, container, false);
        lstProducts=(ListView)view.findViewById(R.id.lst_products);
        imageManager=new ImageManager(getActivity(),this);
        initializeViews(view);
        // Must run after initializeViews because it writes the farmer text views; the farmer id
        // comes from the demo's entity to meet.
        setFarmerDetails(selectedFollowUp.getDemo().getEntityToMeet().getId());
        // Runs last because it attaches listeners to views bound above and relies on
        // selectedEntity for the edit button.
        init();
        return view;
    }

    public void initializeViews(View view) {
        txtFramerName = (TextView) view.findViewById(R.id.txt_farmer_name);
        txtPhone = (TextView) view.findViewById(R.id.txt_farmer_phone);
        txtAcreage = (TextView) view.findViewById(R.id.txt_farmer_acreage);
        txtFollowUp=(TextView)view.findViewById(R.id.txt_Follow_Up);
        txtDate=(TextView)view.findViewById(R.id.txt_date);
        txtCropName=(TextView)view.findViewById(R.id.txt_crop_name);
        imgCall=(ImageView)view.findViewById(R.id.img_call);
        imgEdit=(ImageView)view.findViewById(R.id.img_edit);
        imgFollowupDate=(ImageView)view.findViewById(R.id.img_followup_date);
        imgFeedback=(ImageView)view.findViewById(R.id.img_feedback);
        imgEventPhoto=(ImageView)view.findViewById(R.id.img_event_photo);
        lnrFollowUpDate=(LinearLayout)view.findViewById(R.id.lnr_followup_date);
        lnrEventPhoto=(LinearLayout)view.findViewById(R.id.lnr_event_photo);

    }

    public void init() {

        txtDate.setText(CalendarUtils.getDate(selectedFollowUp.getFollowUpTime(),"dd/MM/yy"));
        List<RelMeetingCrop> relMeetingCropList=selectedFollowUp.getDemo().getCrops();
        // Only the first crop of the demo is used; get(0) throws if the demo has no crops.
        selectedCrop=relMeetingCropList.get(0).getCrop();
        txtCropName.setText(selectedCrop.getName());

        // The same list is later walked by updateFollowUp to look up product names for the
        // confirmation dialog.
        selectedProductList=relMeetingCropList.get(0).getProducts();
        productAdapter=new ArrayAdapter<>(getContext(), R.layout.simple_list_item_layout, selectedProductList);
        lstProducts.setAdapter(productAdapter);

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialer dialer=new Dialer(getActivity());
                // Dials whatever number is on screen, so after an edit refresh the updated phone
                // is used.
                dialer.showDialer(txtPhone.getText().toString());
            }
        });

        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentActivity, AddFarmerActivity.class);
                Bundle b = new Bundle();
                b.putLong("farmer_id", selectedEntity.getId());
                intent.putExtras(b);

                // The result returns to onActivityResult, which reloads the farmer when the editor
                // answers ADD_EDIT_DONE_ENTITY_CODE.
                startActivityForResult(intent, IntentConstants.ADD_EDIT_ENTITY_CODE);
            }
        });
        // On first display no photo is chosen, so the photo and date rows start enabled with their
        // active icons.
        if(selectedImageUri==null) {
            imgEventPhoto.setImageResource(R.drawable.field_day_event_photo_active);
            lnrEventPhoto.setEnabled(true);

            imgFollowupDate.setImageResource(R.drawable.followup_date_active);
            lnrFollowUpDate.setEnabled(true);
        }
        lnrFollowUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built per click; its positive callback reads the picker and
                // switch from the dialog view itself.
                dialogDatePickerGenerator = new DialogGenerator(parentActivity, new DialogButtonInterface() {
                    @Override
                    public void onPositiveClick(Dialog d) {


                        DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
                        Switch demoCompletedSwitch = (Switch) d.findViewById(R.id.switch_demo_completed);


                        day = datePicker.getDayOfMonth();
                        month = datePicker.getMonth();
                        year = datePicker.getYear();
                        // Adds 1 to the zero-based month only for display; the stored month stays
                        // zero-based.
                        txtFollowUp.setText(day + "/" + (month + 1) + "/" + year);
                        imgFollowupDate.setImageResource(R.drawable.followup_date_done);

                        isDemoCompleted = demoCompletedSwitch.isChecked();
                        // Marking the demo completed replaces the date text and icon, but the
                        // picked day, month and year are still kept.
                        if (demoCompletedSwitch.isChecked()) {
                            imgFollowupDate.setImageResource(R.drawable.demo_completed_active);
                            txtFollowUp.setText("Completed");
                        }
                        d.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog d) {
                        d.dismiss();
                    }
                });
                // Passes the current choices so the dialog reopens showing them, or -1 values
                // before the first pick.
                dialogDatePickerGenerator.showFollowUpDateDialog(true, isDemoCompleted, day, month, year);
            }
        });
        imgFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogGenerator(parentActivity, new DialogButtonInterface() {
                    @Override
                    public void onPositiveClick(Dialog d) {
                        // The float rating is cast to int, so 3.5 stars becomes 3; it is stored
                        // only on the in-memory follow-up here.
                        selectedFollowUp.setFeedback((int) ((RatingBar) d.findViewById(R.id.ratingBarFeedback)).getRating());
                        d.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog d) {
                        d.dismiss();
                    }
                }).showFeedbackDialog(selectedFollowUp.getFeedback());
            }
        });
        lnrEventPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.CAMERA);
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The outcome arrives in onRequestPermissionsResult, which leads to
                // onPermissionGranted or onPermissionRejected.
                PermissionHandler.onPermissionRequest(getContext(), ViewFollowUpFragment.this, ViewFollowUpFragment.this, permissionList, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);


            }
        });

    }


    private void setFarmerDetails(long farmer_id) {
        try {
            // On SQLException the error is logged and selectedEntity keeps its earlier value, so
            // the fields below are left unchanged.
            selectedEntity = baseDAO.getModelById(farmer_id, Farmer.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(),e);
        }
        if (selectedEntity != null) {
            // Stores the farmer's village as the last village; confirmMeeting later reads its id
            // to pick the Geo saved on the follow-up.
            FoMobilityApplication.setLastVillage(selectedEntity.getLocation().getGeo());
            TopViewFragment.setSelectedVillage();
            txtFramerName.setText(selectedEntity.getName());
            txtPhone.setText(selectedEntity.getPhone());
            // Concatenating with an empty string turns the numeric area into text for the view.
            txtAcreage.setText("" + selectedEntity.getTotalCultivatedArea());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enables the photo row whatever request or result arrives.
        lnrEventPhoto.setClickable(true);
        if (requestCode == IntentConstants.ADD_EDIT_ENTITY_CODE && resultCode == IntentConstants.ADD_EDIT_DONE_ENTITY_CODE) {
            // Reloads the same farmer by id so edits made in AddFarmerActivity appear here.
            setFarmerDetails(selectedEntity.getId());
        }
        // 12 and 11 are the image manager's camera and gallery request codes
        else if (requestCode == ImageManager.REQUEST_CAPTURE_IMAGE || requestCode == ImageManager.REQUEST_GALLERY_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // ImageManager turns the result into a Uri; a null result keeps the previously
                // shown photo.
                Uri pickedUri = imageManager.onActivityResult(requestCode, resultCode, data);
                if(pickedUri!=null) {
                    selectedImageUri = pickedUri;
                    imgEventPhoto.setImageURI(selectedImageUri);
                }
            } catch (FileNotFoundException e) {
                XLog.Log.e(TAG, e.getMessage(),e);
            } catch (IOException e) {
                XLog.Log.e(TAG, e.getMessage(),e);
            }
        }


    }

    /**
     * Validates the chosen date, then shows a confirmation summary whose positive button starts
     * the save path through MeetingService and confirmMeeting.
     */
    public void updateFollowUp(){
        boolean isValid=true;
        AlertDialogAction action = new AlertDialogAction();
        // Without a completed demo, a follow-up date is required; the alert stops the flow by
        // clearing isValid.
        if (!isDemoCompleted &&(day==-1 || (month==-1 && year==-1))) {
            DialogGenerator dialogGenerator = new DialogGenerator(getActivity(), action);
            dialogGenerator.showSingleAlertDialog(ALERT_TITLE, "Select Followup Date",
                    R.layout.dialog_message);
           isValid=false;
        }
        if(isValid){
            DialogGenerator dialogGenerator=new DialogGenerator(parentActivity,new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog d) {

                    MeetingService meetingService=new MeetingService(parentActivity);
                    // Passes this fragment as the MeetingServiceInterface, whose confirmMeeting is
                    // the method that receives the attendance answer.
                    meetingService.isMeetingAttendedByTm(getMeetingServiceInterface());
                    d.dismiss();
                }

                @Override
                public void onNegativeClick(Dialog d) {
                    d.dismiss();
                }
            });

            baseDAO=new BaseDAO(FoMobilityApplication.getDatabase());
            ArrayList<String> products=new ArrayList<>();
            try {
                // Each product is re-read by id to get its name; a SQLException ends the loop, so
                // the dialog lists only the names gathered before it.
                for (RelMeetingCropProduct product:selectedProductList){
                    long pid=product.getProduct().getId();
                    Product prod=baseDAO.getModelById(pid,Product.class);
                    products.add(prod.getName());
                }
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(),e);
            }

            // The WeDate is built from the stored values, which may still be -1 when the demo was
            // marked completed without picking a date.
            dialogGenerator.meetingConfirmationDialog(selectedCrop,products,selectedImageUri,new WeDate(day,month,year),true,isDemoCompleted);
        }

    }

    @Override
    public void confirmMeeting(boolean isTmAttended) {
        // The image is passed through MeetingService.getImageToMeeting only when a photo was
        // picked; otherwise the follow-up's image is left as is.
        if(selectedImageUri!=null){
            MeetingService meetingService=new MeetingService(getContext());
            selectedFollowUp.setImageURI(meetingService.getImageToMeeting(selectedImageUri));
        }

        selectedFollowUp.setComplete(isDemoCompleted);
        selectedFollowUp.setTmAttended(isTmAttended);
        Geo geo=null;
        try {
            // Uses the last village set by setFarmerDetails; if the lookup throws, geo stays null
            // and null is stored on the follow-up.
            geo=new GeoDAO(FoMobilityApplication.getDatabase()).getModelById(FoMobilityApplication.getLastVillage().getId(),Geo.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(),e);
        }
        selectedFollowUp.setGeo(geo);
        // A completed demo is closed through completeFollowUp; otherwise the follow-up is updated
        // with the picked day, month and year.
        if(isDemoCompleted) {
            followUpService.completeFollowUp(selectedFollowUp);
            ToastMaker.getInstance().createToast("Demo Completed");
        }
        else{

            followUpService.updateFollowUp(selectedFollowUp, day, month, year, false);
            ToastMaker.getInstance().createToast("FollowUp Updated");
        }
        // Closes the host activity so the screen goes away once the follow-up is saved.
        parentActivity.finish();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Delegates to PermissionHandler with the same request code used in the photo row, which
        // calls back onPermissionGranted or onPermissionRejected.
        PermissionHandler.handlePermissionResponse(PermissionConstant.CAMERA_AND_STORAGE_PERMISSION, requestCode, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        DialogGenerator dialogGenerator=new DialogGenerator(getActivity());
        // Opens the image source chooser backed by imageManager; picked images come back through
        // onActivityResult.
        dialogGenerator.imageSelector(imageManager);
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(getContext(),"Permission denied",Toast.LENGTH_LONG).show();
    }

    @Override
    public MeetingServiceInterface getMeetingServiceInterface() {
        // Returns this fragment so MeetingService can deliver its answer to confirmMeeting.
        return this;
    }
}
