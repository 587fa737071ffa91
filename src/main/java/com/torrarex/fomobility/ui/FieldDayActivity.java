/*
 * Runs the screen that records one field-day meeting for a single farmer. onCreate loads the
 * active crops and products, each sorted, and the farmer whose id came in the intent, then unlocks
 * the steps in order: crop, then products, then the attended-farmer count and the event photo.
 * Four static flags record which steps are done, are reset on each onCreate and can be read
 * through the static getters. createMeeting shows a summary dialog; on confirm, MeetingService is
 * handed this activity as its MeetingServiceInterface, and confirmMeeting stores the field day and
 * closes the screen. Once a crop has been picked, pressing back asks before leaving.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.dialer.Dialer;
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
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.PermissionHandler;
import com.torrarex.fomobility.utils.ToastMaker;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FieldDayActivity extends FragmentActivity implements MeetingInterface, MeetingServiceInterface,PermissionHandlerIntf{

    public static final String FARMERS_ATTENDED_ERROR_EMPTY = "Please enter a valid input!";
    public static final String FARMERS_ATTENDED_ERROR_ZERO = "Number of farmers cannot be zero!";
    protected static final String TAG = FieldDayActivity.class.getSimpleName();

    /**
     * These step flags are static, so they are shared by every instance and readable without a
     * reference to the activity; onCreate resets them so a new screen never starts with the
     * previous one's progress.
     */
    private static boolean cropDone = false;
    private static boolean productDone = false;
    private static boolean farmerDone = false;
    private static boolean eventDone = false;

    private ImageView cropImage, productImage, farmerImage,eventPhoto;
    private TextView cropTxt, productTxt, farmerTxt, photoTxt, txtFarmerName,txtPhoneNumber,txtFarmerAcreage,txtLastVisitDate;
    private List<Crop> cropList;
    private List<Product> productList;
    /**
     * Checked state for the product dialog, one entry per product. It is rebuilt for each crop
     * pick, so picking a new crop clears every tick; until a crop is picked it stays null, and the
     * product icon is not clickable then.
     */
    private boolean[] isProductChecked;
    private Uri imageURI;
    /**
     * Value returned by MeetingService for the chosen image; this string, not imageURI, is what
     * createFieldDay stores.
     */
    private String imageUriString;
    private List<Product> selectedProductList;
    private MeetingService meetingServiceObject;
    private ImageManager imgManager;
    private Crop selectedCrop;
    /**
     * Index list from the last confirmed product dialog, used to skip rebuilding
     * selectedProductList when the same products are confirmed again.
     */
    private List<Integer> previousSelectedList;
    private int numAttendedFarmers;
    private FragmentActivity activityObject;
    private BeatPlanType meetingType;
    /**
     * Set only by a crop pick; isMeetingPresent reads it to decide whether back needs a
     * confirmation.
     */
    private boolean edited;
    private ImageView imgCall, imgEdit;
    private long farmerId;

    private Farmer entity;
    private OrmLiteSqliteOpenHelper dbHelper;
    private BaseDAO mBaseDAO;
    private CustomerDAO mCustomerDAO;

    private Toolbar toolbar;

    public static boolean isCropDone() {
        return cropDone;
    }

    public static boolean isProductDone() {
        return productDone;
    }

    public static boolean isFarmerDone() {
        return farmerDone;
    }

    public static boolean isEventDone() {
        return eventDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this reset, a second field-day screen would start with the flags left over from
        // the last one.
        cropDone = false;
        productDone = false;
        farmerDone = false;
        eventDone = false;
        activityObject = this;
        dbHelper = FoMobilityApplication.getDatabase();
        edited = false;
        setContentView(R.layout.activity_field_day);
        mBaseDAO = new BaseDAO(dbHelper);
        mCustomerDAO = new CustomerDAO(dbHelper);
        cropImage = (ImageView) findViewById(R.id.img_crop);
        productImage = (ImageView) findViewById(R.id.img_products);
        imgCall = (ImageView) findViewById(R.id.img_call);
        imgEdit = (ImageView) findViewById(R.id.img_edit);
        farmerImage = (ImageView) findViewById(R.id.img_farmers);
        eventPhoto = (ImageView) findViewById(R.id.img_photo);
        cropTxt = (TextView) findViewById(R.id.txt_crop);
        txtFarmerName = (TextView) findViewById(R.id.txt_farmer_name_value);
        txtPhoneNumber = (TextView) findViewById(R.id.txt_farmer_phone_value);
        txtFarmerAcreage = (TextView) findViewById(R.id.txt_farmer_acreage);
        txtLastVisitDate = (TextView) findViewById(R.id.txt_last_visit_date_value);
        productTxt = (TextView) findViewById(R.id.txt_products);
        farmerTxt = (TextView) findViewById(R.id.txt_farmers);
        photoTxt = (TextView) findViewById(R.id.txt_photo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        selectedProductList = new ArrayList<>();
        meetingServiceObject = new MeetingService(this);
        imgManager = new ImageManager(this);
        previousSelectedList = new ArrayList<>();
        //ProductList and Crop List
        try {
            cropList = (ArrayList<Crop>) mBaseDAO.getActiveModelList(Crop.class);
            cropList = new CropQuickSort().sort(cropList);
            productList = (ArrayList<Product>) mBaseDAO.getActiveModelList(Product.class);
            productList = new ProductQuickSort().sort(productList);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        //Get Farmer Details
        farmerId = getIntent().getLongExtra("farmer_id",0);
        try {
            entity = mCustomerDAO.getFarmerById(farmerId);
            setDetails();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        String[] products = new String[productList.size()];
        int i = 0;
        for (Product object : productList) {
            products[i] = object.getName();
            i++;
        }
        meetingType = BeatPlanType.FIELD_DAY;
        toolbar.setTitle(R.string.field_day);
        cropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogGenerator dialogGeneratorObject = new DialogGenerator(FieldDayActivity.this, new SingleClickDialogInterface() {
                    @Override
                    public void onButtonClick(int which) {
                        // A new crop resets the product step: the product list, its ticks and the
                        // remembered indexes are cleared, and setProductActive puts the product
                        // icon back to its active, not done, state. For example, with three
                        // products picked, a new crop leaves zero picked and productDone false.
                        edited = true;
                        cropDone = true;
                        productDone = false;
                        isProductChecked=new boolean[productList.size()];
                        selectedProductList.clear();
                        previousSelectedList.clear();
                        cropImage.setImageResource(R.drawable.field_day_add_crop_done);
                        selectedCrop = cropList.get(which);
                        cropTxt.setText(selectedCrop.getName());
                        setProductActive();
                    }
                });
                dialogGeneratorObject.singleSelectDialogForCrop(cropList);
            }
        });
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogGenerator dialogGeneratorObject = new DialogGenerator(FieldDayActivity.this, new MultiDialogInterface() {
                    @Override
                    public void onPositiveClick(List<Integer> selectedItemsIndexList) {
                        productDone = true;
                        // List.equals compares the indexes in order, so confirming [0, 2] twice
                        // keeps the existing selectedProductList, while [2, 0] or [0, 2, 3]
                        // rebuilds it from productList.
                        if (!previousSelectedList.equals(selectedItemsIndexList)) {
                            selectedProductList.clear();
                            for (Integer selectedIndex : selectedItemsIndexList) {
                                selectedProductList.add(productList.get(selectedIndex));
                            }
                        }
                        productImage.setImageResource(R.drawable.field_day_add_product_done);
                        productTxt.setText(selectedItemsIndexList.size() + " Products Selected");
                        // The farmer and photo steps are unlocked only while the count is still
                        // unset, so a later product change does not overwrite the done icon and
                        // the "N Farmers Attended" text.
                        if (!farmerDone) {
                            farmerImage.setImageResource(R.drawable.field_day_no_farmers_active);
                            farmerImage.setClickable(true);
                            farmerTxt.setText(R.string.farmers_attended);
                            farmerTxt.setAlpha(1);
                            eventPhoto.setImageResource(R.drawable.field_day_event_photo_active);
                            photoTxt.setAlpha(1);
                            eventPhoto.setClickable(true);
                        }
                        // A copy is kept so that the list held by the dialog can't change what is
                        // remembered here.
                        previousSelectedList = new ArrayList<>(selectedItemsIndexList);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                dialogGeneratorObject.multiListCheckDialogForProduct(productList, isProductChecked);
            }
        });
        farmerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(FieldDayActivity.this);
                // With cancel turned off, only the OK and cancel buttons close the dialog.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_farmer_number);
                final EditText farmersAttended = (EditText) dialog.findViewById(R.id.num_farmers);
                Button dialogButton = (Button) dialog.findViewById(R.id.cancel);
                Button ok = (Button) dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input shows the empty-input error and keeps the dialog open; a
                        // value of zero or less shows the zero error. For example, "0" is
                        // rejected, while "25" sets numAttendedFarmers to 25, shows "25 Farmers
                        // Attended" and marks the step done.
                        if ("".equals(farmersAttended.getText().toString()) || farmersAttended.getText().toString().isEmpty())
                            farmersAttended.setError(FARMERS_ATTENDED_ERROR_EMPTY);
                        else if (Integer.parseInt(farmersAttended.getText().toString()) <= 0)
                            farmersAttended.setError(FARMERS_ATTENDED_ERROR_ZERO);
                        else {
                            numAttendedFarmers = Integer.parseInt(farmersAttended.getText().toString());
                            farmerTxt.setText(numAttendedFarmers + " Farmers Attended");
                            farmerImage.setImageResource(R.drawable.field_day_no_farmers_done);
                            dialog.dismiss();
                            farmerDone = true;
                        }
                    }
                });
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        eventPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.CAMERA);
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Camera and both storage permissions are requested together; onPermissionGranted
                // or onPermissionRejected is called back with the outcome.
                PermissionHandler.onPermissionRequest(FieldDayActivity.this, FieldDayActivity.this, FieldDayActivity.this, permissionList, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);

            }
        });
        // Products and the farmer count start locked; the crop and product callbacks unlock them
        // in turn.
        productImage.setClickable(false);
        farmerImage.setClickable(false);
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FieldDayActivity.this,AddFarmerActivity.class);
                Bundle bundle=new Bundle();
                // The farmer editor gets this farmer's id; onResume reloads the farmer, so edits
                // show up when this screen returns.
                bundle.putLong("farmer_id",entity.getId());
                intent.putExtras(bundle);
                startActivityForResult(intent,IntentConstants.ADD_EDIT_ENTITY_CODE);
            }
        });
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialer dialer=new Dialer(FieldDayActivity.this);
                dialer.showDialer(entity.getPhone());
            }
        });
        ActivityUtils.setDefaultExceptionHandler(this,HomeScreenActivity.class);
    }

    /**
     * Fills the farmer panel from entity. The acreage is turned into text by concatenation, and
     * the last-visit date is written only when it is neither null nor 0, so otherwise the view
     * keeps its earlier text.
     */
    public void setDetails() {
        txtFarmerName.setText(entity.getName());
        txtPhoneNumber.setText(entity.getPhone());
        txtFarmerAcreage.setText(""+entity.getTotalCultivatedArea());
        if (entity.getLastVisit() != null && entity.getLastVisit() != 0) {
            txtLastVisitDate.setText(CalendarUtils.getDate(entity.getLastVisit(), "dd-MM-yyyy"));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The photo icon is re-enabled on every result, including ones this method does not
        // handle.
        eventPhoto.setClickable(true);
        eventPhoto.setEnabled(true);
        //imageResult check
        if (requestCode == ImageManager.REQUEST_CAPTURE_IMAGE || (requestCode == ImageManager.REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK)) {
            try {
                // The previous photo is deleted once a new one is read, so at most one image is
                // kept for the meeting; a cancelled camera keeps it.
                Uri pickedUri = imgManager.onActivityResult(requestCode, resultCode, data);
                if (pickedUri != null) {
                    if (imageURI != null) {
                        imgManager.deleteImage(imageURI);
                    }
                    imageURI = pickedUri;
                    eventPhoto.setImageURI(imageURI);
                    imageUriString = meetingServiceObject.getImageToMeeting(imageURI);
                    eventDone = true;
                }
            } catch (IOException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }

        }
        // The super call runs after the image handling, so other results still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        BeatPlanType type = BeatPlanType.FIELD_DAY;
        // The type is not used by isMeetingPresent; the prompt appears only after a crop has been
        // picked, and choosing the positive button finishes without saving.
        if (isMeetingPresent(type)) {
            DialogButtonInterface intf = new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    activityObject.finish();
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            };
            DialogGenerator msg = new DialogGenerator(activityObject, intf);
            msg.showAlertDialog("Are you sure?", "You want to go back without saving", R.layout.dialog_general);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the BeatPlanType that getMeetingType reports; onCreate sets it to FIELD_DAY.
     */
    public void setType(BeatPlanType type) {
        meetingType = type;
    }

    @Override
    public BeatPlanType getMeetingType() {
        return meetingType;
    }

    @Override
    protected void onResume() {
        try {
            entity = mCustomerDAO.getFarmerById(farmerId);
            setDetails();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        super.onResume();
    }

    /**
     * Shows the field-day summary: the farmer name as displayed, the crop, the selected product
     * names, the farmer count and the photo. A crop must already be chosen, since selectedCrop is
     * read directly. Confirming asks the service whether the meeting was attended by the TM,
     * passing this activity as the callback.
     */
    public void createMeeting() {
        DialogButtonInterface intf = new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                meetingServiceObject.isMeetingAttendedByTm(getMeetingServiceInterface());
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        };
        DialogGenerator msg = new DialogGenerator(this, intf);
        List<String> products = new ArrayList<>();
        for (Product product : selectedProductList) {
            products.add(product.getName());
        }
        // The count is sent as text, so 25 becomes "25"; when the count step was skipped it is
        // still 0.
        msg.snapshotFieldDay(txtFarmerName.getText().toString(), selectedCrop.getName(), products, Integer.toString(numAttendedFarmers), imageURI);
    }

    @Override
    public boolean isMeetingPresent(BeatPlanType type) {
        if (edited) {
            return true;
        }
        return false;
    }

    /**
     * Unlocks the product step: the icon becomes active and clickable, and the label is restored
     * to full opacity.
     */
    private void setProductActive() {
        productImage.setImageResource(R.drawable.field_day_add_product_active);
        productImage.setClickable(true);
        productTxt.setText(R.string.select_product);
        productTxt.setAlpha(1);
    }

    @Override
    public void confirmMeeting(boolean isTmPresent) {
        // Stores the field day from the fields gathered on this screen, with the attendance answer
        // passed in, then shows a toast and closes.
        meetingServiceObject.createFieldDay(entity,selectedCrop, selectedProductList, numAttendedFarmers, imageUriString, isTmPresent);
        ToastMaker.getInstance().createToast("Field day is created");
        finish();
    }

    @Override
    public MeetingServiceInterface getMeetingServiceInterface() {
        return this;
    }

    @Override
    public void onPermissionGranted() {
        // Once the permissions are granted, the image source chooser opens, using the same
        // ImageManager that later reads the result in onActivityResult.
        DialogGenerator writeSnapshot = new DialogGenerator(this);
        writeSnapshot.imageSelector(imgManager);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCodePermission, final String[] permissions, final int[] granResults) {
        // Every permission response is checked against the camera-and-storage request code, and
        // PermissionHandler calls back onPermissionGranted or onPermissionRejected.
        PermissionHandler.handlePermissionResponse(PermissionConstant.CAMERA_AND_STORAGE_PERMISSION, requestCodePermission, granResults, this);
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
        // The photo icon is re-enabled so that the user can tap to ask again.
        eventPhoto.setClickable(true);
        eventPhoto.setEnabled(true);
    }
}
