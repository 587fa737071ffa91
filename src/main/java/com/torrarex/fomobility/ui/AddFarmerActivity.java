/*
 * Runs the form for adding or editing a farmer. It checks the form with Saripaar annotations,
 * saves the farmer through CustomerService, and can also record the farmer's enrollment in the
 * active Pronutriva campaign together with a retailer. onCreate reads the farmer id, binds the
 * views and asks CustomerService to load data. fillFields and setVillageList are public hooks that
 * fill the form and the village picker. Dialogs, onActivityResult and fillFields set shared
 * fields: farmer, retailerId, retailerResourceId, geoCode, cropSowingDate and the two crops. These
 * are read only at save time. Saving runs validate, then onValidationSucceeded, then addFarmer,
 * then savePronutrivaDetails, then setResult and finish.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Stream;
import com.elvishew.xlog.XLog;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dao.PronutrivaFarmerDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Model;
import com.torrarex.fomobility.db.PronutrivaCampaign;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.services.CustomerService;
import com.torrarex.fomobility.services.PronutrivaCampaignService;
import com.torrarex.fomobility.sorter.CropQuickSort;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.DigitsInputFilter;
import com.torrarex.fomobility.utils.PermissionHandler;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class AddFarmerActivity extends AppCompatActivity implements Validator.ValidationListener, SingleClickDialogInterface, PermissionHandlerIntf, View.OnClickListener {
    private static final String TAG = AddFarmerActivity.class.getSimpleName();
    /**
     * Matches exactly ten digits whose first digit is 6 to 9. For example, 9876543210 passes,
     * while 5876543210 and 987654321 fail.
     */
    private static final String REG_EX_PHONE = "^[6-9][0-9]{9}$";
    private static final String VALIDATION = "Invalid data";
    public static final String MANDATORY = "Fields is mandatory.";
    private static final String VALIDATION_NAME = "Please enter valid farmer name";
    private static final String VALIDATION_PHONE = "Please enter valid mobile number.";
    private static final String VALIDATE_FARMER = "This mobile number is already registered, please enter another mobile number.";
    /**
     * Request and result codes for the retailer picker. onActivityResult reads the retailer extras
     * only when both codes match.
     */
    private static int REQUEST_RETAILER = 2458;
    private static int RESULT_RETAILER = 2459;
    private static final String VALIDATE_RETAILER = "This mobile number is already registered, please enter another mobile number.";
    private Validator validator;
    protected Toolbar toolbar;
    private CustomerService customerService;
    private List<Geo> villageList;
    protected ImageView imgAddFarmer;
    /**
     * The order attributes set the sequence in which Saripaar runs the checks. onValidationFailed
     * receives one failing view and rule at a time.
     */
    @Required(order = 1)
    protected EditText edtFarmerName;
    /**
     * The contact must be present, match REG_EX_PHONE and be exactly 10 characters long. For
     * example, 98765 fails the length rule and shows VALIDATION_PHONE.
     */
    @Required(order = 2)
    @Regex(pattern = REG_EX_PHONE, order = 1, message = VALIDATION_PHONE)
    @TextRule(order = 1, minLength = 10, maxLength = 10, message = VALIDATION_PHONE)
    protected EditText edtFarmerContact;

    @Required(order = 3)
    protected EditText edtVillage;

    /**
     * The pin must be exactly six digits. For example, 40001 fails both the pattern and the length
     * rule.
     */
    @Regex(pattern = "\\d{6}", order = 3, message = VALIDATION)
    @Required(order = 4)
    @TextRule(order = 2, minLength = 6, maxLength = 6, message = VALIDATION)
    protected EditText edtPin;

    /**
     * The area must be 1 to 3 characters long. getArea later parses it as an int.
     */
    @Required(order = 5)
    @TextRule(order = 3, minLength = 1, maxLength = 3, message = VALIDATION)
    protected EditText edtArea;

    /**
     * Comes from the farmer_id extra. A value of 0 means a new farmer: init then sets no edit
     * title and preselects the last village.
     */
    private long farmerId;
    private Farmer farmer;
    private ImageManager imageManager;
    private FoMobilityApplication appContext;
    private View viewAbovePronutriva;
    private LinearLayout lnrIsPronutrivaFarmer, lnrPronutrivaDetails;
    private Switch swIsPronutrivaFarmer;
    private EditText edtAcreageForUplPackage, edtCropSowingDate;
    private TextView txtUplPackageSellingCrop, txtSelectedCrop;
    private ImageView imgUplPackageSellingCrop, imgSelectedCrop;
    private List<Crop> cropList;
    /**
     * Set by the crop dialogs in onClick, by fillFields or by the switch listener.
     * validatePronutrivaDetails requires both when the switch is on.
     */
    private Crop selectedCrop, uplPackageSellingCrop;
    /**
     * Starts as the current moment and seeds the date dialog until a date is picked or loaded.
     */
    private Date cropSowingDate = new Date();
    private BaseDAO baseDAO;
    private PronutrivaCampaign pronutrivaCampaign;
    private PronutrivaCampaignService campaignService;
    private EditText edtRetailerShopName, edtRetailerLocation, edtRetailerMobile;
    private Retailer retailer;
    /**
     * geoCode comes from the retailer picker or the village dialog, with fallbacks at save time.
     * retailerMobileNumber holds the retailer's stored number, so savePronutrivaDetails can tell
     * whether the user edited it.
     */
    private String geoCode, retailerMobileNumber;
    /**
     * fillFields sets retailerId when the campaign record has a linked Retailer, and sets
     * retailerResourceId otherwise. checkRetailerPresent skips its duplicate error whenever
     * retailerResourceId is set.
     */
    private Long retailerId, retailerResourceId;
    ImageView imgProfile;
    /**
     * Refreshed each time the retailer mobile field is touched with a complete, valid-looking
     * number.
     */
    private Boolean isRetailerPresent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_farmer);
        customerService = new CustomerService(this, FoMobilityApplication.getAppOwner());
        campaignService = new PronutrivaCampaignService(this);
        // Bundle.getLong returns 0 when the key is absent, which puts the screen into new-farmer
        // mode.
        farmerId = getIntent().getExtras().getLong("farmer_id");
        imageManager = new ImageManager(this);
        appContext = (FoMobilityApplication) getApplicationContext();
        // The services must exist before init, because init calls customerService.setFarmer and
        // loadData. initViews must run before init, because init uses the bound views.
        initViews();
        init();
        // Installs a default exception handler for this activity, with HomeScreenActivity as the
        // target class.
        ActivityUtils.setDefaultExceptionHandler(this,HomeScreenActivity.class);
    }

    /**
     * Binds every view field and then attaches the click listeners. The click listeners need
     * edtCropSowingDate, both crop images and edtRetailerShopName to be bound first.
     */
    private void initViews() {
        imgProfile = (ImageView) findViewById(R.id.img_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        edtFarmerContact = (EditText) findViewById(R.id.edt_contact_number);
        edtArea = (EditText) findViewById(R.id.edt_area);
        edtPin = (EditText) findViewById(R.id.edt_pin_code);
        edtFarmerName = (EditText) findViewById(R.id.edt_name);
        imgAddFarmer = (ImageView) findViewById(R.id.img_add_farmer);
        edtVillage = (EditText) findViewById(R.id.edt_village);
        viewAbovePronutriva = findViewById(R.id.view_above_pronutriva);
        lnrIsPronutrivaFarmer = (LinearLayout) findViewById(R.id.lnr_is_pronutriva);
        swIsPronutrivaFarmer = (Switch) findViewById(R.id.sw_is_pronutriva_farmer);
        lnrPronutrivaDetails = (LinearLayout) findViewById(R.id.lnr_pronutriva_details);
        edtAcreageForUplPackage = (EditText) findViewById(R.id.edt_acreage_for_upl_package);
        edtCropSowingDate = (EditText) findViewById(R.id.edt_crop_sowing_date);
        txtUplPackageSellingCrop = (TextView) findViewById(R.id.txt_crop_where_upl_package_selling);
        txtSelectedCrop = (TextView) findViewById(R.id.txt_selected_crop);
        imgUplPackageSellingCrop = (ImageView) findViewById(R.id.img_crop_where_upl_package_selling);
        imgSelectedCrop = (ImageView) findViewById(R.id.img_selected_crop);
        edtRetailerShopName = (EditText) findViewById(R.id.edt_select_retailer);
        edtRetailerLocation = (EditText) findViewById(R.id.edt_retailer_location);
        edtRetailerMobile = (EditText) findViewById(R.id.edt_retailer_mobile_number);
        setupListeners();
    }

    /**
     * Routes these four views to onClick, which tells them apart by view id.
     */
    private void setupListeners() {
        edtCropSowingDate.setOnClickListener(this);
        imgUplPackageSellingCrop.setOnClickListener(this);
        imgSelectedCrop.setOnClickListener(this);
        edtRetailerShopName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_crop_sowing_date:
                showDateDialog();
                break;
            case R.id.edt_select_retailer:
                // The result comes back through onActivityResult under REQUEST_RETAILER.
                Intent retailerSelectorIntent = new Intent(this, RetailerListActivity.class);
                startActivityForResult(retailerSelectorIntent, REQUEST_RETAILER);
                break;
            case R.id.img_crop_where_upl_package_selling:
                // The dialog callback indexes into cropList, which is the same sorted list passed
                // to singleSelectDialogForCrop. The index therefore points at the crop the user
                // saw.
                DialogGenerator cropDialog = new DialogGenerator(this, index -> {
                    uplPackageSellingCrop = cropList.get(index);
                    txtUplPackageSellingCrop.setText(uplPackageSellingCrop.getName());
                    imgUplPackageSellingCrop.setImageResource(R.drawable.field_day_add_crop_done);
                });
                cropDialog.singleSelectDialogForCrop(cropList);
                break;
            case R.id.img_selected_crop:
                DialogGenerator selectedCropDialog = new DialogGenerator(this, index -> {
                    selectedCrop = cropList.get(index);
                    txtSelectedCrop.setText(selectedCrop.getName());
                    imgSelectedCrop.setImageResource(R.drawable.field_day_add_crop_done);
                });
                selectedCropDialog.singleSelectDialogForCrop(cropList);
                break;
        }
    }

    /**
     * Opens a date picker seeded with cropSowingDate. The callback rebuilds the date from day,
     * month and year, stores it, and shows it as four-digit year, two-digit month and two-digit
     * day separated by slashes.
     */
    private void showDateDialog() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        DialogGenerator dialogGenerator = new DialogGenerator(this);
        try {
            dialogGenerator.showPestDateDialogDate(cropSowingDate, (year, month, day) -> {
                cropSowingDate = CalendarUtils.getDateFromIndividual(day, month, year);
                String dateTime = simpleDateFormat.format(cropSowingDate);
                edtCropSowingDate.setText(dateTime);
            });
        } catch (ParseException e) {
            // On a ParseException the date and the text field are left unchanged.
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Fills the form from a stored Farmer. The campaign fields are loaded only when an active
     * campaign exists, and they always come from the first active campaign record of this farmer.
     */
    public void fillFields(Farmer farmer) {
        this.farmer = farmer;
        setName(farmer.getName());
        setContact(farmer.getPhone());
        setVillage(farmer.getLocation().getGeo().getGeographyName());

        // Pin is set only when location, address and zipcode are all non-null.
        if (farmer.getLocation() != null && farmer.getLocation().getAddress() != null && farmer.getLocation().getAddress().getZipcode() != null) {
            setPin(farmer.getLocation().getAddress().getZipcode());
        }
        setArea("" + farmer.getTotalCultivatedArea());
        if (farmer.getLocation() != null && farmer.getLocation().getAddress() != null && farmer.getLocation().getAddress().getZipcode() != null) {
            setPin(farmer.getLocation().getAddress().getZipcode());
        }
        if (farmer.getImage() != null && farmer.getImage().getActualURI() != null) {
            // The stored image path is resolved relative to the app's external Pictures directory.
            File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), farmer.getImage().getActualURI());
            imgProfile.setImageURI(Uri.fromFile(imageFile));
        }

        if (farmer.getCampaignDetailsList() != null && farmer.getCampaignDetailsList().size() > 0) {

            PronutrivaCampaign pronutrivaCampaign = null;
            List<PronutrivaCampaign> campaignList = null;
            try {
                BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
                // Only the first active campaign returned is considered. On an SQLException it
                // stays null, and the campaign rows are hidden below.
                campaignList = baseDAO.getActiveModelList(PronutrivaCampaign.class);
                if (campaignList.size() > 0)
                    pronutrivaCampaign = campaignList.get(0);
            } catch (SQLException e) {
                XLog.e("Some error occurred " + e.getMessage(), e);
            }

            if (pronutrivaCampaign != null && pronutrivaCampaign.isActive()) {
                List<PronutrivaFarmer> farmerList;
                // java.util.stream is available only from API 24 (N), so older devices use
                // Lightweight-Stream-API. Both branches keep only active records.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    farmerList = farmer.getCampaignDetailsList().stream().filter(Model::isActive).collect(Collectors.toList());
                } else {
                    farmerList = Stream.of(farmer.getCampaignDetailsList()).filter(Model::isActive).collect(com.annimon.stream.Collectors.toList());
                }
                if (farmerList != null && farmerList.size() > 0) {
                    // The first active record supplies every campaign field shown below.
                    cropSowingDate = farmerList.get(0).getCropSowingDate();
                    uplPackageSellingCrop = farmerList.get(0).getPackageCrop();
                    selectedCrop = farmerList.get(0).getSelectedCrop();
                    edtAcreageForUplPackage.setText(farmerList.get(0).getAcreForPackage());
                    if (cropSowingDate != null) {
                        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(cropSowingDate);
                        edtCropSowingDate.setText(date);
                    }
                    if (farmerList.get(0).getPackageCrop() != null) {
                        imgUplPackageSellingCrop.setImageResource(R.drawable.field_day_add_crop_done);
                        txtUplPackageSellingCrop.setText(farmerList.get(0).getPackageCrop().getName());
                    }
                    if (farmerList.get(0).getSelectedCrop() != null) {
                        imgSelectedCrop.setImageResource(R.drawable.field_day_add_crop_done);
                        txtSelectedCrop.setText(farmerList.get(0).getSelectedCrop().getName());
                    }
                    edtRetailerShopName.setText(farmerList.get(0).getRetailerShopName());
                    edtRetailerLocation.setText(farmerList.get(0).getRetailerLocation());
                    retailerMobileNumber = farmerList.get(0).getRetailerMobile();
                    edtRetailerMobile.setText(retailerMobileNumber);
                    // Exactly one of retailerId or retailerResourceId is set here, depending on
                    // whether the record links a Retailer.
                    if (farmerList.get(0).getRetailer() != null)
                        retailerId = farmerList.get(0).getRetailer().getId();
                    else
                        retailerResourceId = farmerList.get(0).getRetailerResourceId();
                    // The switch is turned on only for a completed record. If init has already
                    // attached the switch listener, this setChecked also runs that listener.
                    if (farmerList.get(0).getIsComplete()) {
                        swIsPronutrivaFarmer.setChecked(true);
                        lnrPronutrivaDetails.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Without an active campaign, both the switch row and the details section are
                // hidden.
                lnrIsPronutrivaFarmer.setVisibility(View.GONE);
                lnrPronutrivaDetails.setVisibility(View.GONE);
            }
        }
    }

    void init() {
        // Saripaar reads the annotated EditText fields of this activity. The result arrives
        // through onValidationSucceeded or onValidationFailed.
        validator = new Validator(this); // instantiating validator
        validator.setValidationListener(this);
        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Name, area, village, pin and photo start disabled. checkFarmerPresent enables them only
        // once a valid, unregistered number has been typed.
        setEditableDetails(false);
        edtAcreageForUplPackage.setFilters(new InputFilter[]{new DigitsInputFilter(2, 2)});
        // The farmer id must be given to the service before loadData.
        customerService.setFarmer(farmerId);
        customerService.loadData();
        if (farmerId != 0) {
            toolbar.setTitle("Edit Farmer");
        } else {
            // For a new farmer, the last village used is preselected in both the service and the
            // field.
            Geo village = FoMobilityApplication.getLastVillage();
            customerService.setSelectedVillage(village);
            edtVillage.setText(village.getGeographyName());
        }
        edtFarmerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two consecutive spaces mark the name as invalid. For example, "Ram  Kumar" shows
                // VALIDATION_NAME until the extra space is removed.
                if (s.toString().contains("  ")) {
                    edtFarmerName.setError(VALIDATION_NAME);
                } else {
                    edtFarmerName.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imgAddFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddFarmerClick();
            }
        });
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfileImage();
            }
        });
        // Returning true consumes every touch, so the keyboard never opens. The village can only
        // be chosen through the dialog.
        edtVillage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectVillage(event);
                return true;
            }
        });

        // Each edit first disables the other details (beforeContactChange) and then re-checks the
        // number (onContactChange). For example, typing the tenth digit of 9876543210 triggers the
        // duplicate check, which re-enables the details when the number is not yet registered.
        edtFarmerContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeContactChange();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onContactChange();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtAcreageForUplPackage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." is flagged here, and validatePronutrivaDetails also refuses it at
                // save time.
                if (s.toString().equals(".")) {
                    edtAcreageForUplPackage.setError(VALIDATION);
                }
            }
        });

        // On ACTION_DOWN, a complete number starting with 6 to 9 is looked up with
        // isRetailerPresentInDatabase. If that returns false, the field is made non-focusable and
        // an alert explains that the retailer cannot be edited. Returning false lets normal touch
        // handling continue.
        edtRetailerMobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String retailerContact = getRetailerContact();
                    if (retailerContact.startsWith("6") || retailerContact.startsWith("7") || retailerContact.startsWith("8") || retailerContact.startsWith("9")) {
                        if (retailerContact.length() == 10) {
                            isRetailerPresent = customerService.isRetailerPresentInDatabase(retailerContact);
                            if (isRetailerPresent) {
                                edtRetailerMobile.setFocusable(true);
                                edtRetailerMobile.setClickable(true);
                            } else {
                                edtRetailerMobile.setFocusable(false);
                                edtRetailerMobile.setClickable(false);
                                DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                };
                                DialogGenerator dialogGenerator = new DialogGenerator(AddFarmerActivity.this, dialogButtonInterface);
                                dialogGenerator.showOkDialog("Alert!", "Sorry, you can not edit this retailer because retailer village is not mapped to you.", R.layout.dialog_okay);
                            }
                        } else {
                            edtRetailerMobile.setError(VALIDATION_PHONE);
                        }
                    } else {
                        edtRetailerMobile.setError(VALIDATION_PHONE);
                    }
                }
                return false;
            }
        });

        edtRetailerMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the retailer number after every edit, including edits made by setText
                // from the picker or from fillFields.
                onRetailerContactChange();
            }
        });

        // Turning the switch on reloads the campaign fields from the first record in the farmer's
        // campaign list. Unlike fillFields, this list is not filtered by active state. Turning it
        // off only hides the section, and the values stay in the fields.
        swIsPronutrivaFarmer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lnrPronutrivaDetails.setVisibility(View.VISIBLE);
                if (farmer != null && farmer.getCampaignDetailsList() != null && farmer.getCampaignDetailsList().size() > 0) {
                    List<PronutrivaFarmer> farmerList = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        farmerList = new ArrayList<>(farmer.getCampaignDetailsList());
                    } else {
                        farmerList = Stream.of(farmer.getCampaignDetailsList()).collect(com.annimon.stream.Collectors.toList());
                    }
                    if (farmerList != null && farmerList.size() > 0) {
                        edtAcreageForUplPackage.setText(farmerList.get(0).getAcreForPackage());
                        cropSowingDate = farmerList.get(0).getCropSowingDate();
                        if (cropSowingDate != null) {
                            String date = new SimpleDateFormat("yyyy/MM/dd").format(cropSowingDate);
                            edtCropSowingDate.setText(date);
                        }
                        if (farmerList.get(0).getPackageCrop() != null) {
                            imgUplPackageSellingCrop.setImageResource(R.drawable.field_day_add_crop_done);
                            txtUplPackageSellingCrop.setText(farmerList.get(0).getPackageCrop().getName());
                            uplPackageSellingCrop = farmerList.get(0).getPackageCrop();
                        }
                        if (farmerList.get(0).getSelectedCrop() != null) {
                            imgSelectedCrop.setImageResource(R.drawable.field_day_add_crop_done);
                            txtSelectedCrop.setText(farmerList.get(0).getSelectedCrop().getName());
                            selectedCrop = farmerList.get(0).getSelectedCrop();
                        }
                        if (farmerList.get(0).getRetailer() != null)
                            retailerId = farmerList.get(0).getRetailer().getId();
                        edtRetailerShopName.setText(farmerList.get(0).getRetailerShopName());
                        edtRetailerLocation.setText(farmerList.get(0).getRetailerLocation());
                        edtRetailerMobile.setText(farmerList.get(0).getRetailerMobile());
                    }
                }
            } else {
                lnrPronutrivaDetails.setVisibility(View.GONE);
            }
        });
        // Loads the crop list and the first active campaign. The campaign switch row is shown only
        // when that campaign exists and is active.
        baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
        pronutrivaCampaign = null;
        cropList = new ArrayList<>();
        try {
            // If the query throws, cropList stays the empty list created above, so the crop
            // dialogs receive no entries.
            cropList = baseDAO.getActiveModelList(Crop.class);
            cropList = new CropQuickSort().sort(cropList);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        try {
            List<PronutrivaCampaign> pronutrivaCampaignList = baseDAO.getActiveModelList(PronutrivaCampaign.class);
            if (pronutrivaCampaignList.size() > 0)
                pronutrivaCampaign = pronutrivaCampaignList.get(0);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        if (pronutrivaCampaign != null && pronutrivaCampaign.isActive()) {
            viewAbovePronutriva.setVisibility(View.VISIBLE);
            lnrIsPronutrivaFarmer.setVisibility(View.VISIBLE);
        } else {
            viewAbovePronutriva.setVisibility(View.GONE);
            lnrIsPronutrivaFarmer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard, then starts validation. The save continues in the validator callbacks.
     */
    public void onAddFarmerClick() {
        ActivityUtils.hideKeyboard(this);
        validator.validate();
    }

    // saves the farmer locally and keeps its reference for saving the Pronutriva details
    public void addFarmer() {
        // When the number is already registered, farmer keeps its previous value. That value is
        // null on a new-farmer screen unless fillFields ran.
        boolean isFarmerPresent = checkFarmerPresent();
        if (isFarmerPresent) {
            return;
        }
        farmer = customerService.saveFarmer();
    }

    /**
     * Each getter returns an empty string when the field's text is null. The name and the retailer
     * shop name are trimmed, and the other fields are not.
     */
    public String getName() {
        String name = "";
        if (edtFarmerName.getText() != null)
            name = edtFarmerName.getText().toString().trim();
        return name;
    }

    public void setName(String name) {
        edtFarmerName.setText(name);
    }

    public String getContact() {
        String contact = "";
        if (edtFarmerContact.getText() != null)
            contact = edtFarmerContact.getText().toString();
        return contact;
    }

    public void setContact(String contact) {
        edtFarmerContact.setText(contact);
    }

    public String getVillage() {
        return edtVillage.getText().toString();
    }

    public void setVillage(String village) {
        edtVillage.setText(village);
    }

    public String getPin() {
        String pin = "";
        if (edtPin.getText() != null)
            pin = edtPin.getText().toString();
        return pin;
    }

    public void setPin(String pin) {
        edtPin.setText(pin);
    }

    /**
     * Any parse failure is logged and yields 0. For example, an empty field or 1.5 both give 0.
     */
    public int getArea() {
        int ret = 0;
        try {
            ret = Integer.parseInt(edtArea.getText().toString());
        } catch (Exception e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return ret;
    }

    public void setArea(String area) {
        edtArea.setText(area);
    }

    /**
     * Only ACTION_DOWN opens the dialog. The choice returns through onButtonClick, because this
     * activity is passed as the SingleClickDialogInterface.
     */
    public void selectVillage(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            new DialogGenerator(this, this).singleSelectDialogForGeo(villageList);
        }
    }

    /**
     * Asks for camera and storage permissions. The photo view is made unclickable until
     * onActivityResult or onPermissionRejected makes it clickable again.
     */
    public void addProfileImage() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionHandler.onPermissionRequest(AddFarmerActivity.this, AddFarmerActivity.this, this, permissions, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);
        imgProfile.setClickable(false);
    }

    public String getAcreageForUplPlot() {
        String acreageForUplPlot = "";
        if (edtAcreageForUplPackage.getText() != null)
            acreageForUplPlot = edtAcreageForUplPackage.getText().toString();
        return acreageForUplPlot;
    }

    public String getRetailerShopName() {
        String retailerShopName = "";
        if (edtRetailerShopName.getText() != null)
            retailerShopName = edtRetailerShopName.getText().toString().trim();
        return retailerShopName;
    }

    public String getRetailerLocation() {
        String retailerLocation = "";
        if (edtRetailerLocation.getText() != null)
            retailerLocation = edtRetailerLocation.getText().toString();
        return retailerLocation;
    }

    public String getRetailerContact() {
        String retailerContact = "";
        if (edtRetailerMobile.getText() != null)
            retailerContact = edtRetailerMobile.getText().toString();
        return retailerContact;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // retailer_id defaults to 0 when the extra is missing. geoCode is replaced by the
        // retailer's geo code, which savePronutrivaDetails then uses instead of the village
        // fallback.
        if (requestCode == REQUEST_RETAILER && resultCode == RESULT_RETAILER) {
            String retailerShopName = data.getStringExtra("retailer_shop_name");
            String retailerLocation = data.getStringExtra("retailer_location");
            retailerMobileNumber = data.getStringExtra("retailer_mobile");
            retailerId = data.getLongExtra("retailer_id", 0);
            geoCode = data.getStringExtra("geo_code");
            edtRetailerShopName.setText(retailerShopName);
            edtRetailerLocation.setText(retailerLocation);
            edtRetailerMobile.setText(retailerMobileNumber);
        }
        try {
            // Every result is also offered to ImageManager. Only a non-null Uri updates the photo
            // and the farmer's image.
            Uri imageUri = imageManager.onActivityResult(requestCode, resultCode, data);
            if (imageUri != null) {
                imgProfile.setImageURI(imageUri);
                customerService.setImageToFarmer(imageUri);
            }
        } catch (IOException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        imgProfile.setClickable(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes this activity as the PermissionHandlerIntf, so the outcome arrives in
        // onPermissionGranted or onPermissionRejected.
        PermissionHandler.handlePermissionResponse(PermissionConstant.CAMERA_AND_STORAGE_PERMISSION, requestCode, grantResults, this);
    }

    public void setVillageList(List<Geo> villageList) {
        this.villageList = villageList;
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // The cast holds because all four annotated fields are EditText.
        String message = failedRule.getFailureMessage();
        ((EditText) failedView).setError(message);
    }

    @Override
    public void onValidationSucceeded() {
        // Checks run in this order: campaign details, word count of the name, then the duplicate
        // number. Any failure returns and leaves the screen open.
        if (!validatePronutrivaDetails())
            return;

        // The name is split on single spaces. For example, "Ram Kumar Singh Yadav" gives 4 parts
        // and is rejected, while "Ram Kumar Singh" gives 3 and passes.
        if (getName().split(" ").length > 3) {
            edtFarmerName.setError(VALIDATION_NAME);
            return;
        }
        setErrorNullText();
        // addFarmer must run first because it sets the farmer field that savePronutrivaDetails
        // links the campaign record to. When the number is already registered, nothing is saved
        // and the screen stays open.
        if (checkFarmerPresent())
            return;
        addFarmer();
        savePronutrivaDetails();
        // Tells the caller that a farmer was added or edited.
        setResult(IntentConstants.ADD_EDIT_DONE_ENTITY_CODE);
        finish();
    }

    /**
     * Does nothing without an active campaign. With the switch on, it writes a completed campaign
     * record. With the switch off, it writes an incomplete record only when the farmer already has
     * one.
     */
    private void savePronutrivaDetails() {
        List<PronutrivaCampaign> pronutrivaCampaignList;
        try {
            pronutrivaCampaignList = baseDAO.getActiveModelList(PronutrivaCampaign.class);
            if (pronutrivaCampaignList == null)
                return;
            if (pronutrivaCampaignList.size() <= 0)
                return;
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return;
        }
        if (swIsPronutrivaFarmer.isChecked()) {
            // Reset first so that a stale retailer from an earlier save is never reused. It stays
            // null when retailerId is null or the lookup fails.
            retailer = null;
            try {
                CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
                if (retailerId != null) {
                    retailer = customerDAO.getRetailerById(retailerId);
                }
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
            // geoCode is still null when neither the retailer picker nor the village dialog set
            // it. In that case the last village's code is used.
            if (geoCode == null) {
                Geo village = FoMobilityApplication.getLastVillage();
                geoCode = village.getGeoCode();
            }
            // When the user changed the linked retailer's number, the retailer is updated first.
            // updateRetailer replaces this.retailer, so the edited copy is the one passed to
            // createCampaignFarmer below.
            if (retailer != null && !getRetailerContact().equals(retailerMobileNumber))
                updateRetailer(retailer);
            campaignService.createCampaignFarmer(farmer, getAcreageForUplPlot(), cropSowingDate, uplPackageSellingCrop, selectedCrop, retailer, geoCode, pronutrivaCampaign, getRetailerLocation(), getRetailerShopName(), getRetailerContact(), retailerResourceId, true);
        } else {
            PronutrivaFarmerDAO pronutrivaFarmerDAO = new PronutrivaFarmerDAO(FoMobilityApplication.getDatabase());
            // farmer is null when addFarmer saved nothing and fillFields never ran, so there is no
            // farmer to attach a record to.
            if (farmer == null) {
                Toast.makeText(this, "Couldn't save Pronutriva farmer, please add Pronutriva details again.", Toast.LENGTH_SHORT).show();
                return;
            }
            PronutrivaFarmer pronutrivaFarmer = pronutrivaFarmerDAO.getFarmerDetailsByFarmerId(farmer.getId());
            if (pronutrivaFarmer != null) {
                // Defaults keep the arguments non-null: an empty Retailer when retailerId is null,
                // and an empty campaign that is replaced by the first active one.
                retailer = new Retailer();
                PronutrivaCampaign pronutrivaCampaign = new PronutrivaCampaign();
                try {
                    CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
                    if (retailerId != null) {
                        retailer = customerDAO.getRetailerById(retailerId);
                    }
                    pronutrivaCampaign = pronutrivaCampaignList.get(0);
                } catch (SQLException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                }
                if (geoCode == null) {
                    // Without a newly chosen geo code, the village code already stored on the
                    // farmer's campaign record is kept.
                    geoCode = pronutrivaFarmer.getVillageCode();
                }
                campaignService.createCampaignFarmer(farmer, getAcreageForUplPlot(), cropSowingDate, uplPackageSellingCrop, selectedCrop, retailer, geoCode, pronutrivaCampaign, getRetailerLocation(), getRetailerShopName(), getRetailerContact(), retailerResourceId, false);
            }
        }
    }

    /**
     * A number not starting with 6 to 9 is flagged at once. A 10-digit number is checked for
     * duplicates, which also sets whether the details can be edited. Shorter valid prefixes change
     * nothing.
     */
    protected void onContactChange() {
        setErrorNullText();
        String phone = getContact();
        if (!phone.startsWith("6") && !phone.startsWith("7") && !phone.startsWith("8") && !phone.startsWith("9")) {
            edtFarmerContact.setError(VALIDATION_PHONE);
        } else if (phone.length() == 10) {
            checkFarmerPresent();
        }
    }

    /**
     * Mirrors onContactChange for the retailer field. For example, 5876543210 shows
     * VALIDATION_PHONE, while a 10-digit number starting with 6 to 9 runs checkRetailerPresent.
     */
    protected void onRetailerContactChange() {
        String phone = getRetailerContact();
        if (!phone.startsWith("6") && !phone.startsWith("7") && !phone.startsWith("8") && !phone.startsWith("9")) {
            edtRetailerMobile.setError(VALIDATION_PHONE);
        } else if (phone.length() == 10) {
            checkRetailerPresent();
        }
    }

    /**
     * The contact field is not cleared here, so a duplicate-number error stays on it.
     */
    public void setErrorNullText() {
        edtFarmerName.setError(null);
        edtArea.setError(null);
        edtVillage.setError(null);
        edtPin.setError(null);
    }

    protected void beforeContactChange() {
        setEditableDetails(false);
    }

    /**
     * Toggles name, area, village, pin and photo together. The contact field stays editable, so
     * the number can always be corrected.
     */
    public void setEditableDetails(boolean b) {
        edtFarmerName.setEnabled(b);
        edtArea.setEnabled(b);
        edtVillage.setEnabled(b);
        edtPin.setEnabled(b);
        imgProfile.setEnabled(b);
    }

    /**
     * The chosen village updates the field, the service, the application's last village and
     * geoCode.
     */
    @Override
    public void onButtonClick(int index) {
        Geo selectedVillage = villageList.get(index);
        edtVillage.setText(selectedVillage.getGeographyName());
        customerService.setSelectedVillage(selectedVillage);
        FoMobilityApplication.setLastVillage(selectedVillage);
        geoCode = selectedVillage.getGeoCode();
    }

    /**
     * Flags a registered number on the contact field. It disables the details when the number is
     * taken and enables them when it is free.
     */
    private boolean checkFarmerPresent() {
        boolean isPresent = customerService.isFarmerPresent(getContact());
        if (isPresent) {
            edtFarmerContact.setError(VALIDATE_FARMER);
        }
        setEditableDetails(!isPresent);
        return isPresent;
    }

    private boolean checkRetailerPresent() {
        // retailerId is passed along with the number. An error is shown only when the number is
        // taken and no retailerResourceId is known.
        boolean isPresent = customerService.isRetailerPresent(getRetailerContact(), retailerId);
        if (isPresent && retailerResourceId == null) {
            edtRetailerMobile.setError(VALIDATE_RETAILER);
            return true;
        } else
            return false;
    }

    /**
     * Asks for confirmation before leaving. Only the positive button finishes the activity, and
     * nothing is saved either way.
     */
    @Override
    public void onBackPressed() {
        DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        };
        DialogGenerator dialogGenerator = new DialogGenerator(this, dialogButtonInterface);
        dialogGenerator.showAlertDialog("Are you sure?", "You want to go back without saving", R.layout.dialog_general);
    }

    @Override
    public void onPermissionGranted() {
        // The image picked through this dialog returns in onActivityResult, where imageManager
        // resolves the Uri.
        new DialogGenerator(AddFarmerActivity.this).imageSelector(imageManager);
    }

    @Override
    public void onPermissionRejected() {
        imgProfile.setClickable(true);
        Toast.makeText(AddFarmerActivity.this, "Permission denied", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs only when the switch is on. Missing acreage, crops, sowing date, shop name or retailer
     * number shows the campaign warning. A lone "." fails silently. Otherwise the retailer number
     * must be 10 digits, start with 6 to 9 and not belong to another retailer.
     */
    private boolean validatePronutrivaDetails() {
        if (swIsPronutrivaFarmer.isChecked()) {
            if (getAcreageForUplPlot().isEmpty() || selectedCrop == null || uplPackageSellingCrop == null || edtCropSowingDate.getText().toString().isEmpty() || getRetailerShopName().isEmpty() || getRetailerContact().isEmpty()) {
                DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                };
                new DialogGenerator(this, dialogButtonInterface).showAlertDialogForPronutrivaWarning();
                return false;
            } else if (edtAcreageForUplPackage.getText().toString().equals(".")) {
                return false;
            } else if (getRetailerContact().isEmpty()) {
                DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                };
                new DialogGenerator(this, dialogButtonInterface).showAlertDialogForPronutrivaWarning();
                return false;
            } else {
                String retailerContact = getRetailerContact();
                // For example, 98765 gets VALIDATION_PHONE, 5876543210 gets the warning dialog,
                // and 9876543210 goes on to the duplicate check.
                if (retailerContact.length() == 10) {
                    if (retailerContact.startsWith("6") || retailerContact.startsWith("7") || retailerContact.startsWith("8") || retailerContact.startsWith("9")) {
                        boolean isPresent = checkRetailerPresent();
                        if (isPresent)
                            return false;
                    } else {
                        DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        };
                        new DialogGenerator(this, dialogButtonInterface).showAlertDialogForPronutrivaWarning();
                        return false;
                    }
                } else {
                    edtRetailerMobile.setError(VALIDATION_PHONE);
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Builds a copy of the stored retailer that keeps id, resource id, shop name, revenue and last
     * visit, with the phone taken from the form. The copy is stored locally and then sent to the
     * server. On an SQLException, this.retailer is left unchanged and nothing is sent.
     */
    public void updateRetailer(Retailer retailer) {
        Retailer editedRetailer = new Retailer();
        editedRetailer.setId(retailer.getId());
        editedRetailer.setResourceId(retailer.getResourceId());
        editedRetailer.setShopName(retailer.getShopName());
        editedRetailer.setPhone(getRetailerContact());
        editedRetailer.setRevenue(retailer.getRevenue());
        editedRetailer.setLastVisit(retailer.getLastVisit());
        try {
            CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
            customerDAO.updateRetailer(editedRetailer);
            this.retailer = editedRetailer;
            customerService.sendEditedRetailerContactToServer(editedRetailer);
        } catch (SQLException e) {
            XLog.Log.e(TAG, "saveRetailer: " + e.getMessage(), e);
        }
    }
}
