/*
 * Builds a form for one demo whose entries live in this fragment's fields: selectedCrop,
 * productIds, day, month and year, and the photo in imageUri and imageURI. onCreate loads the
 * active crops and products, sorts them and registers the fragment with its host activity.
 * onCreateView then binds the views, and each icon's click opens a dialog whose answer fills one
 * of those fields and sets isNewMeetingPresent. saveDemo reads the fields back to check and
 * confirm the entries. meetingService.isMeetingAttendedByTm gets this fragment, whose
 * confirmMeeting stores the demo and finishes the host. onCreate has to run before onCreateView,
 * because the click handlers index into the lists it loads.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingInterface;
import com.torrarex.fomobility.intf.MeetingServiceInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.sorter.CropQuickSort;
import com.torrarex.fomobility.sorter.ProductQuickSort;
import com.torrarex.fomobility.utils.PermissionHandler;
import com.torrarex.fomobility.utils.ProgressStringUtils;
import com.torrarex.fomobility.webentities.WeDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records a demo for the farmer held by the host activity: one crop, the products shown, the date
 * of the first follow-up and an optional photo. saveDemo checks the entries, shows the
 * confirmation dialog and asks whether the TM attended; confirmMeeting then stores the demo.
 */
public class RecordDemoFragment extends Fragment implements MeetingServiceInterface, PermissionHandlerIntf {

    private static final String TAG = RecordDemoFragment.class.getSimpleName();
    private static final String ALERT_TITLE = "Alert!";

    /**
     * The host activity: newInstance sets it first, and onCreate always replaces it with
     * getActivity().
     */
    private FarmerRetailerOneToOneActivity mActivityContext;
    private Farmer farmer;
    private MeetingService meetingService;
    private ImageManager imageManager;
    private TextView txtFarmerName, txtPhoneNumber, txtFarmerAcreage, txtCrop, txtProducts, txtFollowUpDate;
    private ImageView imgCall, imgEdit, imgCrop, imgProducts, imgFollowUpDate, imgEventPhoto;
    private List<Crop> crops;
    private List<Product> products;
    /**
     * Matches products index by index, starts all false and is handed to the product dialog each
     * time it opens.
     */
    private boolean[] isProductChecked;
    private Crop selectedCrop;
    /**
     * Ids of the chosen products. It stays empty until the product dialog's positive click, and
     * each such click replaces it as a whole.
     */
    private List<Long> productIds = new ArrayList<>();
    /**
     * The photo as a Uri, for the preview and the confirmation dialog. imageURI below holds the
     * string meetingService.getImageToMeeting makes from it, and that string is what gets saved.
     * Both stay null when no photo is taken.
     */
    private Uri imageUri;
    private String imageURI;
    /**
     * True once any entry has been made. Only confirmMeeting clears it; an empty product pick does
     * not.
     */
    private boolean isNewMeetingPresent;
    /**
     * -1 means no follow-up date has been picked yet. The month is zero-based, as DatePicker gives
     * it.
     */
    private int day = -1, month = -1, year = -1;

    public static RecordDemoFragment newInstance(FarmerRetailerOneToOneActivity activity) {
        RecordDemoFragment fragment = new RecordDemoFragment();
        fragment.mActivityContext = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates was not made by newInstance: its host is the activity,
        // whose save reaches this fragment through setRecordDemoFragment.
        mActivityContext = (FarmerRetailerOneToOneActivity) getActivity();
        mActivityContext.setRecordDemoFragment(this);
        meetingService = new MeetingService(mActivityContext);
        imageManager = new ImageManager(mActivityContext, this);
        // The dialogs return indexes into these sorted lists, so they are not reordered later.
        try {
            BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
            crops = new CropQuickSort().sort(baseDAO.getActiveModelList(Crop.class));
            products = new ProductQuickSort().sort(baseDAO.getActiveModelList(Product.class));
            // If loading throws, only the log shows it: crops, products and this array then stay
            // null.
            isProductChecked = new boolean[products.size()];
        } catch (Exception ex) {
            XLog.Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_demo, container, false);
        txtFarmerName = view.findViewById(R.id.txt_farmer_name_value);
        txtPhoneNumber = view.findViewById(R.id.txt_farmer_phone_value);
        txtFarmerAcreage = view.findViewById(R.id.txt_farmer_acreage);
        txtCrop = view.findViewById(R.id.txt_crop);
        txtProducts = view.findViewById(R.id.txt_products);
        txtFollowUpDate = view.findViewById(R.id.txt_followup_date);
        imgCall = view.findViewById(R.id.img_call);
        imgEdit = view.findViewById(R.id.img_edit);
        imgCrop = view.findViewById(R.id.img_crop);
        imgProducts = view.findViewById(R.id.img_products);
        imgFollowUpDate = view.findViewById(R.id.img_followup_date);
        imgEventPhoto = view.findViewById(R.id.img_event_photo);
        // Runs before the listeners are set, because the call and edit handlers read farmer.
        setDetails();

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // farmer is read at click time, so after an edit the reloaded phone number is
                // dialled.
                new Dialer(getActivity()).showDialer(farmer.getPhone());
            }
        });
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityContext, AddFarmerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("farmer_id", farmer.getId());
                intent.putExtras(bundle);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with ADD_EDIT_ENTITY_CODE.
                startActivityForResult(intent, IntentConstants.ADD_EDIT_ENTITY_CODE);
            }
        });
        imgCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogGenerator(mActivityContext, new SingleClickDialogInterface() {
                    @Override
                    public void onButtonClick(int which) {
                        isNewMeetingPresent = true;
                        // which is an index into the sorted crops list. Picking again replaces the
                        // earlier crop.
                        selectedCrop = crops.get(which);
                        txtCrop.setText(selectedCrop.getName());
                        imgCrop.setImageResource(R.drawable.field_day_add_crop_done);
                    }
                }).singleSelectDialogForCrop(crops);
            }
        });
        imgProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogGenerator(mActivityContext, new MultiDialogInterface() {
                    @Override
                    public void onPositiveClick(List<Integer> indices) {
                        productIds = new ArrayList<>();
                        for (Integer index : indices) {
                            // Indexes map to the sorted products list: indices [0, 2] give the ids
                            // of the first and third product.
                            productIds.add(products.get(index).getId());
                        }
                        // An empty pick resets the text and icon but leaves isNewMeetingPresent as
                        // it was.
                        if (productIds.isEmpty()) {
                            txtProducts.setText("Select Products");
                            imgProducts.setImageResource(R.drawable.field_day_add_product_active);
                        } else {
                            isNewMeetingPresent = true;
                            txtProducts.setText(productIds.size() + " Products Selected");
                            imgProducts.setImageResource(R.drawable.field_day_add_product_done);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }).multiListCheckDialogForProduct(products, isProductChecked);
            }
        });
        imgFollowUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogGenerator(mActivityContext, new DialogButtonInterface() {
                    @Override
                    public void onPositiveClick(Dialog d) {
                        DatePicker datePicker = d.findViewById(R.id.datePicker);
                        day = datePicker.getDayOfMonth();
                        month = datePicker.getMonth();
                        year = datePicker.getYear();
                        isNewMeetingPresent = true;
                        // The month is shown one-based: a DatePicker month of 0 is displayed as 1.
                        txtFollowUpDate.setText(day + "/" + (month + 1) + "/" + year);
                        imgFollowUpDate.setImageResource(R.drawable.followup_date_done);
                        d.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog d) {
                        d.dismiss();
                    }
                    // A new demo cannot be completed yet, so the dialog hides the completed switch.
                }).showFollowUpDateDialog(false, false, day, month, year);
            }
        });
        imgEventPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // If the permissions are granted, onPermissionGranted opens the image selector.
                PermissionHandler.onPermissionRequest(getContext(), RecordDemoFragment.this, RecordDemoFragment.this, permissions, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);
            }
        });
        return view;
    }

    private void setDetails() {
        // Taken from the host's current entity, so calling this again after setEntity shows the
        // edited farmer.
        farmer = (Farmer) mActivityContext.getEntity();
        txtFarmerName.setText(ProgressStringUtils.toTitleCase(farmer.getName()));
        txtPhoneNumber.setText(farmer.getPhone());
        txtFarmerAcreage.setText(farmer.getTotalCultivatedArea() + "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a finished edit reloads the farmer; any other result of the edit screen changes
        // nothing.
        if (requestCode == IntentConstants.ADD_EDIT_ENTITY_CODE && resultCode == IntentConstants.ADD_EDIT_DONE_ENTITY_CODE) {
            // The farmer was edited: reload it so the screen and the saved demo use the new values.
            mActivityContext.setEntity(farmer.getId());
            setDetails();
        } else if (requestCode == ImageManager.REQUEST_GALLERY_IMAGE || requestCode == ImageManager.REQUEST_CAPTURE_IMAGE) {
            try {
                // Gallery and camera results both go through imageManager. A null Uri leaves any
                // earlier photo in place.
                Uri uri = imageManager.onActivityResult(requestCode, resultCode, intent);
                if (uri != null) {
                    isNewMeetingPresent = true;
                    imageUri = uri;
                    imgEventPhoto.setImageURI(imageUri);
                    imageURI = meetingService.getImageToMeeting(imageUri);
                }
            } catch (IOException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * True from the first entry until confirmMeeting runs.
     */
    public boolean isMeetingPresent() {
        return isNewMeetingPresent;
    }

    /**
     * Called by the top view's save. The first missing entry is reported and nothing is saved;
     * otherwise the confirmation dialog opens, and its confirm asks whether the TM attended.
     */
    public void saveDemo(MeetingInterface meetingActivity) {
        // meetingActivity must also be a Context, or this cast throws ClassCastException.
        Context context = (Context) meetingActivity;
        String missing = null;
        // Checked in the order crop, products, date, and only the first gap is reported. With a
        // crop but neither products nor a date, the message is "Select Products". The date counts
        // as missing while day is still -1.
        if (selectedCrop == null) {
            missing = "Select Crop";
        } else if (productIds.isEmpty()) {
            missing = "Select Products";
        } else if (day == -1) {
            missing = "Select Followup Date";
        }
        if (missing != null) {
            new DialogGenerator(context, new AlertDialogAction()).showSingleAlertDialog(ALERT_TITLE, missing, R.layout.dialog_message);
            return;
        }
        // Names follow the sorted products order, not the order they were picked in.
        List<String> productNames = new ArrayList<>();
        for (Product product : products) {
            if (productIds.contains(product.getId())) {
                productNames.add(product.getName());
            }
        }
        new DialogGenerator(context, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // Passes this fragment on, so the TM answer leads to confirmMeeting.
                meetingService.isMeetingAttendedByTm(getMeetingServiceInterface());
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        }).meetingConfirmationDialog(selectedCrop, productNames, imageUri, new WeDate(day, month, year), true, false);
    }

    @Override
    public void confirmMeeting(boolean attendedByTm) {
        // Cleared before saving, so isMeetingPresent no longer reports unsaved entries.
        isNewMeetingPresent = false;
        // The follow-up date goes as day, month, year: FollowUpService.persistFollowUp hands the
        // three values on to CalendarUtils.getMilliesFromDate(date, month, year) in this order.
        meetingService.createDemoMeeting(farmer, productIds, selectedCrop.getId(), day, month, year, imageURI, attendedByTm);
        Toast.makeText(mActivityContext, "Demo Added", Toast.LENGTH_SHORT).show();
        // Finishing the host closes the whole screen, not just this fragment.
        mActivityContext.finish();
    }

    @Override
    public MeetingServiceInterface getMeetingServiceInterface() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The expected request code is passed along with the actual one, so the handler can tell
        // whether this result answers the camera and storage request.
        PermissionHandler.handlePermissionResponse(PermissionConstant.CAMERA_AND_STORAGE_PERMISSION, requestCode, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        // The image picked or taken comes back in onActivityResult with REQUEST_GALLERY_IMAGE or
        // REQUEST_CAPTURE_IMAGE.
        new DialogGenerator(getActivity()).imageSelector(imageManager);
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(getContext(), "Permission denied", Toast.LENGTH_LONG).show();
    }
}
