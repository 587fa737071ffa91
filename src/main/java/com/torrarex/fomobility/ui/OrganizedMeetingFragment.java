/*
 * Records an organized meeting: rows that each pair one crop with the products discussed, a farmer
 * count, an AV van switch, and event and attendance photos. onCreate loads the active crops and
 * products from the database in sorted order. crops is the pool of crops not yet used by a row: a
 * crop leaves it when a row takes it and comes back when its row is deleted or edited to another
 * crop. dataList holds maps keyed CROP and PRODUCT_LIST, backs the list adapter, and is sent to
 * OrgUnorgAddCropProductActivity as JSON for edits, with the result coming back in
 * onActivityResult. Each photo pick goes through a permission request and then ImageManager. When
 * validation succeeds and every check passes, a snapshot dialog leads to MeetingService.
 * confirmMeeting, the MeetingServiceInterface callback, stores the meeting and finishes the
 * activity.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingServiceInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.sorter.CropQuickSort;
import com.torrarex.fomobility.sorter.ProductQuickSort;
import com.torrarex.fomobility.ui.classes.OrgUnorgEntryViewBinder;
import com.torrarex.fomobility.utils.PermissionHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type Organized meeting fragment.
 *
 */
public class OrganizedMeetingFragment extends Fragment implements Validator.ValidationListener,
        PermissionHandlerIntf, MeetingServiceInterface {

    /**
     * The last three messages are the alerts onValidationSucceeded shows when the farmer count or
     * one of the photos is missing.
     */
    private static final String TAG = OrganizedMeetingFragment.class.getSimpleName(), MSG_EVENT_IMG_NOT_DONE = "Please Submit an Event Image.", MSG_ATTENDANCE_IMG_NOT_DONE = "Please Submit an Attendance Image.", MSG_FARMER_NUMBER_NOT_DONE = "Please Enter the Number of Farmer Attendees.";
    /**
     * Request Code for Adding Crops and Products
     */
    public static final int ADD_REQUEST_CODE = 101, EDIT_REQUEST_CODE = 102;
    /**
     * Org Meet Constants
     */
    public static final String CROP = "Crop", PRODUCT_LIST = "Product List", DONE_ALERT_TITLE = "Alert!", MSG_ALL_CROPS_DONE = "You have already added all possible crops!", MSG_MEETING_ENTRY_NOT_ADDED = "Please Add a Crop and Product.";
    @Required(order = 1)
    protected EditText edtFarmerCount, edtSelectCrops, edtSelectProducts;
    @Required(order = 1)
    protected ImageView imgEvent, imgAttendance;
    protected ListView orgEntryList;
    protected ImageView imgFarmersAttended;
    protected TextView addOrgEntry, attendanceText;
    /**
     * The Validator.
     */
    public Validator validator;
    /**
     * Adapter for List View
     * Controlling the List View
     */
    private SimpleAdapter orgEntryAdapter;
    /**
     * Activity Variable
     */
    private OrganizedUnorganizedMeetingActivity mActivityContext;
    /**
     * Org Meet Members
     */
    private int numAttendedFarmers, editedPosition;
    private CompoundButton switchAv;
    /**
     * isNewMeetingPresent is set to true by any photo request or AV change, and isMeetingPresent
     * recomputes it from the data. The two image flags turn true only once a picked image has come
     * back.
     */
    private boolean isAVVanRequired, isNewMeetingPresent, isEventImagePresent, isAttendanceImagePresent;
    /**
     * The URI strings come from getImageToMeeting and go to createOrganizedMeeting, while the Uri
     * fields below are used only to preview the photos in the snapshot dialog.
     */
    private String eventImageUriString, attendanceImageUriString;
    private ImageManager imageManager;
    private MeetingService meetingServiceObject;
    private Uri eventPhoto, attendancePhoto;
    /**
     * Crops still free for a new row, kept sorted by CropQuickSort after each change.
     */
    private List<Crop> crops;
    /**
     * Data List for Exporting to Snapshot
     */
    private List<Map<String, Object>> dataList;

    /**
     * Selection state for the crop and product dialogs
     */
    Crop selectedCrop;
    /**
     * All active products; the indexes from the multi-select product dialog are positions in this
     * list.
     */
    List<Product> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be hosted by OrganizedUnorganizedMeetingActivity, or this cast
        // throws ClassCastException.
        mActivityContext = (OrganizedUnorganizedMeetingActivity) getActivity();
        meetingServiceObject = new MeetingService(mActivityContext);
        imageManager = new ImageManager(mActivityContext, this);
        crops = null;
        try {
            // A failed query is only logged and leaves crops null, which the check below turns
            // into an empty list, so "+ add" then shows the all-crops-done alert.
            crops = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Crop.class);
            crops = new CropQuickSort().sort(crops);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        if (crops == null) {
            crops = new ArrayList<>();
        }

        products = null;
        try {
            // A failed query is handled the same way: products stays null and becomes an empty
            // list, so the product dialog would have no choices.
            products = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Product.class);
            products = new ProductQuickSort().sort(products);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        if (products == null) {
            products = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns no view unless it was given a layout, so the layout is
        // inflated here.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_organized_meeting, container, false);
        }
        // initViews has to run before init, because init attaches the adapter and listeners to the
        // widgets that initViews finds.
        initViews(view);
        init();
        return view;
    }

    /**
     * Initialize Form View Elements
     * And find all the Widgets by ID
     * Declare Widgets
     *
     * @param view View
     */
    private void initViews(View view) {

        attendanceText = (TextView) view.findViewById(R.id.txt_farmers_attended);

        imgFarmersAttended = (ImageView) view.findViewById(R.id.img_farmers_attended);

        edtFarmerCount = (EditText) view.findViewById(R.id.edt_farmer_number);

        addOrgEntry = (TextView) view.findViewById(R.id.add_org_entry);

        edtSelectProducts = (EditText) view.findViewById(R.id.edt_product);

        imgEvent = (ImageView) view.findViewById(R.id.img_event_photo);

        imgAttendance = (ImageView) view.findViewById(R.id.img_attendance_photo);

        edtSelectCrops = (EditText) view.findViewById(R.id.edt_crop);

        orgEntryList = (ListView) view.findViewById(R.id.list_org_entry);

        switchAv = (CompoundButton) view.findViewById(R.id.switch_av_van);
    }

    /**
     * Initialize All Widgets
     * ,Validator,
     * Adapters,
     * Listeners
     */
    void init() {

        validator = new Validator(this);
        validator.setValidationListener(this);

        dataList = new ArrayList<>();

        // Each row binds key CROP to crop_name and PRODUCT_LIST to product_names. The values are a
        // Crop and a List<Product> rather than strings, so binding is passed to
        // OrgUnorgEntryViewBinder.
        String[] from = {CROP, PRODUCT_LIST};
        int[] to = {R.id.crop_name, R.id.product_names};

        orgEntryAdapter = new SimpleAdapter(getContext(), dataList, R.layout.listitem_org_meeting, from,
                to);
        orgEntryAdapter.setViewBinder(new OrgUnorgEntryViewBinder());

        orgEntryList.setAdapter(orgEntryAdapter);
        // The same SwipeDetector serves as the row touch listener and is read inside the click
        // handler, so a click can tell whether a swipe came before it. A swipe in any other
        // direction does nothing.
        final SwipeDetector swipeDetector = new SwipeDetector();
        orgEntryList.setOnTouchListener(swipeDetector);
        orgEntryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // A left-to-right swipe over a row offers deletion. A plain tap edits the entry in
                // OrgUnorgAddCropProductActivity, whose result replaces this row.
                if (swipeDetector.swipeDetected() && swipeDetector.getAction() == SwipeDetector.Action.LR) {
                    //swipe gesture occurred during touch
                    //confirmation dialog
                    new DialogGenerator(getActivity(), new DialogButtonInterface() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            // Deleting returns the row's crop to the pool and sorts it again, so
                            // it can be picked from "+ add" once more.
                            Map<String, Object> map = dataList.get(position);
                            crops.add((Crop) map.get(CROP));
                            crops = new CropQuickSort().sort(crops);
                            dataList.remove(position);
                            orgEntryAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).showAlertDialog("Are you sure?", "You want to delete this item", R.layout.dialog_general);
                } else if (!swipeDetector.swipeDetected()) {
                    // Remembers which row the EDIT_REQUEST_CODE result will replace.
                    editedPosition = position;
                    Intent intent = new Intent(getActivity(), OrgUnorgAddCropProductActivity.class);
                    // The row's Crop and product list go out as JSON under the same keys the edit
                    // activity reads and returns.
                    intent.putExtra(CROP, new Gson().toJson(dataList.get(position).get(CROP)));
                    intent.putExtra(PRODUCT_LIST, new Gson().toJson(dataList.get(position).get(PRODUCT_LIST)));
                    startActivityForResult(intent, EDIT_REQUEST_CODE);
                }
            }
        });

        imgAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAttendancePhoto();
            }
        });

        imgFarmersAttended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFarmersAttended();
            }
        });

        addOrgEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrgEntry();
            }
        });

        imgEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEventPhoto();
            }
        });

        // isChecked is ignored; setAVVan flips a flag on each change, so the flag follows the
        // switch only while both start in the same state.
        switchAv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAVVan();
            }
        });

    }

    /**
     * Add All Crops and Products
     */
    protected void addOrgEntry() {
        // The button is disabled while the dialogs are built and enabled again at the end of this
        // method.
        addOrgEntry.setClickable(false);
        final DialogGenerator productDialog = new DialogGenerator(getActivity(), new MultiDialogInterface() {

            @Override
            public void onPositiveClick(List<Integer> itemsSelected) {
                // Each selected index is mapped back into products; for example, itemsSelected [0,
                // 2] takes the first and third products. An empty selection still adds a row, with
                // an empty product list.
                List<Product> productList = new ArrayList<>();
                int i;

                for (int index : itemsSelected) {
                    i = index;
                    productList.add(products.get(i));
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put(CROP, selectedCrop);
                map.put(PRODUCT_LIST, productList);
                dataList.add(map);
                // The chosen crop is taken out of the pool, so it cannot be given to a second row.
                crops.remove(selectedCrop);
                orgEntryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNegativeClick() {

            }
        });

        final DialogGenerator dialog = new DialogGenerator(getActivity(), new SingleClickDialogInterface() {
            @Override
            public void onButtonClick(int position) {
                // The crop dialog's position indexes crops directly. The product dialog opens with
                // every box unchecked, because a new boolean array is all false.
                selectedCrop = crops.get(position);
                productDialog.multiListCheckDialogForProduct(products, new boolean[products.size()]);
            }
        });
        // An empty pool means every active crop already has a row, or that no crops loaded.
        if (!crops.isEmpty()) {
            dialog.singleSelectDialogForCrop(crops);
        } else {
            AlertDialogAction dialogAction = new AlertDialogAction();
            new DialogGenerator(getActivity(), dialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_ALL_CROPS_DONE, R.layout.dialog_message);
        }
        addOrgEntry.setClickable(true);
    }

    /**
     * Add farmers Attended
     */
    protected void addFarmersAttended() {
        final Dialog farmerDialog = new Dialog(getContext());
        farmerDialog.setCancelable(false);
        farmerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        farmerDialog.setContentView(R.layout.dialog_farmer_number);
        final EditText farmersAttended = (EditText) farmerDialog.findViewById(R.id.num_farmers);
        Button cancel = (Button) farmerDialog.findViewById(R.id.cancel);
        Button ok = (Button) farmerDialog.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is accepted only when it is a parsable int above zero. For example, "12"
                // shows "12 Farmers Attended", while "", "1.5", "0" or a value past the int range
                // sets an error and keeps the dialog open.
                if ("".equals(farmersAttended.getText().toString()) || farmersAttended.getText().toString().isEmpty()) {
                    farmersAttended.setError("Please enter a valid input!");
                } else if (!isIntegerInput(farmersAttended.getText().toString())) {
                    farmersAttended.setError("Please enter a valid input!");
                } else if (Integer.parseInt(farmersAttended.getText().toString()) <= 0) {
                    farmersAttended.setError("Number of farmers cannot be zero!");
                } else {
                    numAttendedFarmers = Integer.parseInt(farmersAttended.getText().toString());
                    attendanceText.setText(numAttendedFarmers + " Farmers Attended");
                    imgFarmersAttended.setImageResource(R.drawable.field_day_no_farmers_done);
                    farmerDialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                farmerDialog.dismiss();
            }
        });

        farmerDialog.show();
    }

    /**
     * Validity is decided by whether Integer.parseInt succeeds, so a leading sign is accepted and
     * negatives are left to the zero check that follows.
     */
    private static boolean isIntegerInput(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sets avVan true/false
     */
    protected void setAVVan() {
        // Any AV change marks the meeting as started, though isMeetingPresent does not count the
        // switch when it recomputes the flag.
        isNewMeetingPresent = true;
        isAVVanRequired = !isAVVanRequired;
    }

    /**
     * Requests the permissions needed to pick the event photo.
     */
    protected void addEventPhoto() {
        // imgEvent stays non-clickable until a result or a rejection, and onActivityResult relies
        // on that to tell an event pick from an attendance pick.
        imgEvent.setClickable(false);
        isNewMeetingPresent = true;
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both photos use the same request code, so a grant always opens the same image selector
        // in onPermissionGranted.
        PermissionHandler.onPermissionRequest(getContext(), this, this, permissionList, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);
    }

    /**
     * Requests the permissions needed to pick the attendance photo.
     */
    protected void addAttendancePhoto() {
        isNewMeetingPresent = true;
        // The attendance image is disabled until onActivityResult or onPermissionRejected enables
        // it again.
        imgAttendance.setEnabled(false);
        imgAttendance.setClickable(false);
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionHandler.onPermissionRequest(getContext(), this, this, permissionList, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);
        imgAttendance.setClickable(false);
    }

    /**
     * Is meeting present boolean.
     *
     * @return the boolean
     */
    public boolean isMeetingPresent() {
        // The answer comes from the data only: any row, a nonzero farmer count or either image
        // makes it true. A meeting where only the AV switch was touched returns false.
        if (!dataList.isEmpty() || numAttendedFarmers != 0 || isEventImagePresent || isAttendanceImagePresent) {
            isNewMeetingPresent = true;
        } else {
            isNewMeetingPresent = false;
        }
        return isNewMeetingPresent;
    }

    /**
     * Handles picked images and added or edited crop entries.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These re-enables run for every result before branching and leave imgEvent untouched, so
        // its clickable flag still marks an event pick below.
        imgAttendance.setEnabled(true);
        imgAttendance.setClickable(true);
        addOrgEntry.setClickable(true);

        if (requestCode == ImageManager.REQUEST_GALLERY_IMAGE || requestCode == ImageManager.REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri imageUri = imageManager.onActivityResult(requestCode, resultCode, data);
                    if (imageUri != null) {
                        XLog.Log.i(TAG, "---- setImageURI " + imageUri);
                        // A non-clickable imgEvent means the event photo was being picked;
                        // otherwise the image becomes the attendance photo.
                        if (!imgEvent.isClickable()) {
                            imgEvent.setImageURI(imageUri);
                            eventPhoto = imageUri;
                            // If getImageToMeeting throws IOException, the error is logged and the
                            // image flag stays false, so validation still asks for the photo.
                            eventImageUriString = meetingServiceObject.getImageToMeeting(imageUri);
                            isEventImagePresent = true;
                            imgEvent.setPadding(0, 0, 0, 0);
                        } else {
                            attendancePhoto = imageUri;
                            imgAttendance.setImageURI(imageUri);
                            attendanceImageUriString = meetingServiceObject.getImageToMeeting(imageUri);
                            isAttendanceImagePresent = true;
                            imgAttendance.setPadding(0, 0, 0, 0);
                        }
                    }
                } catch (IOException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                }
            }
            // The picking image is made clickable again whether the pick succeeded, failed or was
            // cancelled.
            if (!imgEvent.isClickable()) {
                imgEvent.setClickable(true);
            } else {
                imgAttendance.setClickable(true);
            }
        } else if (requestCode == ADD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Gson gson = new Gson();
            // An added entry is appended at the end of the list, and the crop pool is not changed
            // in this branch.
            Crop crop = gson.fromJson(data.getStringExtra(CROP),Crop.class);
            List<Product> productList = gson.fromJson(data.getStringExtra(PRODUCT_LIST), new TypeToken<List<Product>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();

            map.put(CROP, crop);
            map.put(PRODUCT_LIST, productList);
            dataList.add(map);
            orgEntryAdapter.notifyDataSetChanged();

        } else if (requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Gson gson = new Gson();
            Crop crop = gson.fromJson(data.getStringExtra(CROP), Crop.class);
            List<Product> productList = gson.fromJson(data.getStringExtra(PRODUCT_LIST), new TypeToken<List<Product>>() {
            }.getType());

            Map<String, Object> map = new HashMap<String, Object>();
            map.put(CROP, crop);
            map.put(PRODUCT_LIST, productList);

            // The entry's former crop can be picked again from "+ add", and its new one can't.
            crops.add((Crop) dataList.get(editedPosition).get(CROP));
            // The pool is sorted again after the old crop is returned to it.
            crops.remove(crop);
            crops = new CropQuickSort().sort(crops);
            // The new row is inserted at the edited position, and the old row, now shifted one
            // place down, is removed. For example, rows [A, B, C] edited at index 1 become [A, B',
            // B, C] and then [A, B', C].
            dataList.add(editedPosition, map);
            dataList.remove(editedPosition + 1);

            orgEntryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Saripaar supplies the failure message for the rule that failed, and it is shown as the
        // field's error.
        String message = failedRule.getFailureMessage();
        ((EditText) failedView).setError(message);
        mActivityContext.closeSoftKeyboard();
    }

    @Override
    public void onValidationSucceeded() {
        mActivityContext.closeSoftKeyboard();
        // The checks run in order and the first one that fails shows its alert. The snapshot
        // appears only when there is a row, a nonzero count and both images.
        if (dataList.isEmpty()) {
            AlertDialogAction dialogAction = new AlertDialogAction();
            new DialogGenerator(getActivity(), dialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_MEETING_ENTRY_NOT_ADDED, R.layout.dialog_message);
        } else if (numAttendedFarmers == 0) {
            AlertDialogAction dialogAction = new AlertDialogAction();
            new DialogGenerator(getActivity(), dialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_FARMER_NUMBER_NOT_DONE, R.layout.dialog_message);
        } else if (!isEventImagePresent) {
            AlertDialogAction dialogAction = new AlertDialogAction();
            new DialogGenerator(getActivity(), dialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_EVENT_IMG_NOT_DONE, R.layout.dialog_message);
        } else if (!isAttendanceImagePresent) {
            AlertDialogAction dialogAction = new AlertDialogAction();
            new DialogGenerator(getActivity(), dialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_ATTENDANCE_IMG_NOT_DONE, R.layout.dialog_message);
        } else {
            DialogGenerator snapshotDialog = new DialogGenerator(getActivity(), new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    meetingServiceObject.isMeetingAttendedByTm(getMeetingServiceInterface());
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            // The snapshot shows the AV choice as "Yes"/"No" and the farmer count as text,
            // together with the rows and both photo Uris.
            snapshotDialog.snapshotOrganised((isAVVanRequired) ? "Yes" : "No", dataList, (numAttendedFarmers + ""), eventPhoto, attendancePhoto);
        }
    }

    @Override
    public void confirmMeeting(boolean isAccepted) {
        // isAccepted is passed through unchanged. Afterwards both image views are reset to the
        // camera icon with their padding before the host activity finishes.
        meetingServiceObject.createOrganizedMeeting(dataList, numAttendedFarmers, isAVVanRequired, eventImageUriString, attendanceImageUriString, isAccepted);
        Toast.makeText(getActivity(), "Organized Meeting Added", Toast.LENGTH_SHORT).show();
        imgEvent.setImageDrawable(ContextCompat.getDrawable(mActivityContext, R.drawable.camera));
        imgAttendance.setImageDrawable(ContextCompat.getDrawable(mActivityContext, R.drawable.camera));
        imgAttendance.setPadding(25, 25, 25, 25);
        imgEvent.setPadding(25, 25, 25, 25);
        mActivityContext.finish();
    }

    @Override
    public void onPermissionGranted() {
        // Shown only after the permissions are granted; the selector's result returns through
        // ImageManager in onActivityResult.
        new DialogGenerator(getActivity()).imageSelector(imageManager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // The results are checked against CAMERA_AND_STORAGE_PERMISSION, the single code both
        // photo requests use.
        PermissionHandler.handlePermissionResponse(PermissionConstant.CAMERA_AND_STORAGE_PERMISSION, requestCode, grantResult, this);
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
        // A rejection re-enables both image views so the user can try again.
        imgAttendance.setEnabled(true);
        imgAttendance.setClickable(true);
        imgEvent.setClickable(true);

    }

    @Override
    public MeetingServiceInterface getMeetingServiceInterface() {
        // The fragment itself is the callback that isMeetingAttendedByTm receives from the
        // snapshot dialog.
        return this;
    }
}
