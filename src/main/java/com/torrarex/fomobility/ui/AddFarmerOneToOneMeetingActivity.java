/*
 * Edits one crop entry of a one-to-one meeting: the crop is picked in a single-choice dialog, the
 * products in a multi-check dialog, and the acreage is typed. When the MEETING_EXIST extra is
 * true, a RelFarmerCrop sent as JSON fills in the fields and the crop field is locked; otherwise
 * empty objects are created. On Add, the Saripaar validator checks the three required fields, then
 * acreage must be non-zero. The updated RelFarmerCrop goes back as JSON with the list position it
 * was given. Back asks for confirmation and returns the failed result code instead.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.sorter.CropQuickSort;
import com.torrarex.fomobility.sorter.ProductQuickSort;
import com.torrarex.fomobility.utils.ActivityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddFarmerOneToOneMeetingActivity extends Activity implements Validator.ValidationListener {

    private static final String TAG = AddFarmerOneToOneMeetingActivity.class.getSimpleName();
    Toolbar toolbar;
    ImageView btnAddMeeting;
    @Required(order = 1)
    EditText edtCrop;
    @Required(order = 1)
    EditText edtProduct;
    @Required(order = 1)
    EditText edtAcres;
    private FoMobilityApplication appContext;
    private Validator validator;
    /**
     * Id of selected Crop
     */
    private Long cropId;
    /**
     * Temporary value of Crop Id, returned when leaving without saving
     */
    private Long tempCropId;
    private RelFarmerCrop relFarmerCrop;
    private List<Product> products = null;
    private List<Crop> crops = null;
    /**
     * One flag for each entry of products at the same index; it is given to the product dialog as
     * the starting check marks.
     */
    private boolean[] isProductChecked;
    private BaseDAO baseDAO;
    private RelMeetingCrop relMeetingCrop;
    private List<RelMeetingCropProduct> existCropProducts;
    /**
     * Not read anywhere in the shown code.
     */
    int length;
    /**
     * A one-slot array that is filled again with a new length filter on each acreage change.
     */
    private InputFilter[] FilterArray;
    boolean isMeetingPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_add_farmer_one_to_one_meeting);
        // initViews must run before init, which sets up the views it finds. baseDAO is assigned
        // after init but is only read inside dialog callbacks, which run later.
        initViews();
        init();
        ActivityUtils.setDefaultExceptionHandler(AddFarmerOneToOneMeetingActivity.this,
                HomeScreenActivity.class);
        baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
    }

    private void initViews() {
        edtAcres = findViewById(R.id.editText3);
        edtCrop = findViewById(R.id.editText1);
        edtProduct = findViewById(R.id.editText2);
        toolbar = findViewById(R.id.toolbar);
        btnAddMeeting = findViewById(R.id.btn_add_meeting);
    }

    void init() {
        appContext = (FoMobilityApplication) getApplicationContext();
        validator = new Validator(this);
        validator.setValidationListener(this);

        FilterArray = new InputFilter[1];

        try {
            // The dialog's positions index this sorted list, so addCrop reads crops in the same
            // order.
            crops = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Crop.class);
            crops = new CropQuickSort().sort(crops);
        } catch (SQLException sql) {
            XLog.Log.e(TAG, sql.getMessage(), sql);
        }

        toolbar.setTitle(getResources().getString(R.string.One));
        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {
            String strRelFarmerCrop = getIntent().getStringExtra("rel farmer crop string");

            products = new BaseDAO(FoMobilityApplication.getDatabase()).
                    getActiveModelList(Product.class);
            products = new ProductQuickSort().sort(products);
            isMeetingPresent = getIntent().getBooleanExtra("MEETING_EXIST", false);


            // Sized to products so each flag lines up with a product by index; all start false.
            isProductChecked = new boolean[products.size()];

            if (isMeetingPresent) {

                // For an existing entry the stored crop, acreage and a generic product message are
                // shown, and the crop field is disabled so the crop cannot be changed.
                relFarmerCrop = new Gson().fromJson(strRelFarmerCrop, RelFarmerCrop.class);
                relMeetingCrop = relFarmerCrop.getRelCrop();
                edtCrop.setText(relMeetingCrop.getCrop().getName());
                edtAcres.setText(Double.toString(relMeetingCrop.getAcre()));
                edtProduct.setText("Some product(s) selected");
                edtCrop.setEnabled(false);
                List<Product> selectedProducts = new ArrayList<Product>();
                existCropProducts = new ArrayList<RelMeetingCropProduct>();
                for (RelMeetingCropProduct relMeetingCropProduct : relMeetingCrop.getProducts()) {
                    existCropProducts.add(relMeetingCropProduct);
                    if (relMeetingCropProduct.getProduct() != null)
                        selectedProducts.add(relMeetingCropProduct.getProduct());
                }
                // Marks each product whose id matches a saved one. For example, products with ids
                // [1, 2, 3] and saved ids [3] give [false, false, true]; saved entries with no
                // product are skipped above.
                for (int i = 0; i < products.size(); i++) {
                    isProductChecked[i] = false;
                    for (Product tempProduct : selectedProducts) {
                        if (tempProduct.getId() == products.get(i).getId()) {
                            isProductChecked[i] = true;
                            break;
                        }
                    }
                }

            } else {
                // A new entry starts with empty objects that the dialog callbacks fill in.
                relFarmerCrop = new RelFarmerCrop();
                relMeetingCrop = new RelMeetingCrop();
            }

        } catch (SQLException sql) {
            XLog.Log.e(TAG, sql.getMessage(), sql);
        }

        btnAddMeeting.setOnClickListener(view -> addMeeting());

        // Returning true consumes the touch, so the field never gets focus or the keyboard; the
        // dialog opens on ACTION_DOWN only.
        edtProduct.setOnTouchListener((view, motionEvent) -> {
            addProductFromEditText(motionEvent);
            return true;
        });

        edtCrop.setOnTouchListener((view, motionEvent) -> {
            addCropFromEditText(motionEvent);
            return true;
        });

        edtAcres.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onFarmerNameChange();
                enterAcres(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    void addCropFromEditText(MotionEvent motionEvent) {
        addCrop(motionEvent);
    }

    /**
     * On ACTION_DOWN, opens the crop dialog; the chosen position indexes crops, and that crop is
     * loaded again by id before it is set on relMeetingCrop.
     */
    void addCrop(MotionEvent event) {
        /*touching the crop field opens dialog displaying crops list*/
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            edtCrop.setError(null);
            DialogGenerator dialogGenerator = new DialogGenerator(AddFarmerOneToOneMeetingActivity.this, new SingleClickDialogInterface() {
                @Override
                public void onButtonClick(int position) {
                    try {
                        edtCrop.setText(crops.get(position).getName());
                        cropId = crops.get(position).getId();
                        Crop crop = baseDAO.getModelById(cropId, Crop.class);
                        relMeetingCrop.setCrop(crop);

                    } catch (SQLException sql) {
                        XLog.Log.e(TAG, sql.getMessage(), sql);
                    }
                }
            });

            dialogGenerator.singleSelectDialogForCrop(crops);
        }
        // Runs for every touch event, not only ACTION_DOWN, so the product check marks and text
        // are reset whenever the crop field is touched, even if the dialog is then dismissed.
        isProductChecked = new boolean[products.size()];
        edtProduct.setText("");
    }

    /**
     * Keeps at most three digits before the dot and one after it. setText here fires onTextChanged
     * again, so each rewrite is checked once more.
     */
    void enterAcres(CharSequence s) {
        int decimalPosition = s.toString().indexOf('.');

        // Put back to 4 each time, so deleting the dot lifts the tighter limit set below.
        FilterArray[0] = new InputFilter.LengthFilter(4);
        edtAcres.setFilters(FilterArray);

        // "1234" has no dot and its fourth character is a digit, so it is cut to "123" with the
        // cursor at the end.
        if (s.length() > 3 && s.charAt(3) != '.' && decimalPosition == -1) {
            edtAcres.setText(s.subSequence(0, 3));
            edtAcres.setSelection(3);
        }
        // Allows one digit after the dot: "5." gives a limit of 3, so "5.2" fits and "5.25" is
        // blocked.
        if (decimalPosition > -1 && decimalPosition < 4) {
            FilterArray[0] = new InputFilter.LengthFilter(decimalPosition + 2);
            edtAcres.setFilters(FilterArray);
        }
        // A leading dot becomes "0.", so "." alone is replaced before it can reach parseDouble.
        if (decimalPosition == 0) {
            edtAcres.setText("0.");
            edtAcres.setSelection(2);
        }
    }

    void addProductFromEditText(MotionEvent motionEvent) {
        addProduct(motionEvent);
    }

    /**
     * On ACTION_DOWN, opens the multi-check dialog; the selected ids are indexes into products,
     * and confirming replaces the crop's product list with new RelMeetingCropProduct entries.
     */
    void addProduct(MotionEvent event) {
        /*touching the product field opens dialog displaying products list*/
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            edtProduct.setError(null);
            DialogGenerator dialogGenerator = new DialogGenerator(AddFarmerOneToOneMeetingActivity.this, new MultiDialogInterface() {
                public void onPositiveClick(List<Integer> selectedIds) {
                    int size = selectedIds.size();
                    try {
                        List<RelMeetingCropProduct> relMeetingCropProducts = new ArrayList<>();
                        for (int i = 0; i < selectedIds.size(); i++) {
                            long productId = products.get(selectedIds.get(i)).getId();
                            Product product = baseDAO.getModelById(productId, Product.class);
                            RelMeetingCropProduct relMeetingCropProduct = new RelMeetingCropProduct(product);
                            relMeetingCropProducts.add(relMeetingCropProduct);
                        }

                        relMeetingCrop.setProducts(relMeetingCropProducts);

                        // One product shows its name, two or more show a count such as "3 products
                        // selected", and none clears the field and shows the hint.
                        if (size == 1)
                            edtProduct.setText(products.get(selectedIds.get(0)).getName());
                        else if (size > 1) {
                            edtProduct.setText(size + " products selected");
                        } else {
                            edtProduct.setText("");
                            edtProduct.setHint("Select Product(s)");
                        }

                    } catch (SQLException sql) {
                        XLog.Log.e(TAG, sql.getMessage(), sql);
                    }
                }

                @Override
                public void onNegativeClick() {
                }
            });

            dialogGenerator.multiListCheckDialogForProduct(products, isProductChecked);
        }

    }

    /**
     * Validation results come back through onValidationSucceeded or onValidationFailed.
     */
    void addMeeting() {
        ActivityUtils.hideKeyboard(AddFarmerOneToOneMeetingActivity.this);
        validator.validate();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        closeSoftKeyboard();
        String failureMessage = failedRule.getFailureMessage();
        // The cast holds because only EditText fields carry @Required.
        EditText mEditText = (EditText) failedView;
        mEditText.setError(failureMessage);
    }

    @Override
    public void onValidationSucceeded() {

        // @Required accepts "0" or "0.0", so zero is rejected here.
        if (Double.parseDouble(edtAcres.getText().toString()) == 0) {
            edtAcres.setError("This field can not be 0");
            return;
        }
        String acreField = edtAcres.getText().toString();
        // A trailing dot is completed, so "12." is stored as 12.0.
        if (acreField.charAt(acreField.length() - 1) == '.')
            acreField = edtAcres.getText().toString() + "0";
        relMeetingCrop.setAcre(Double.parseDouble(acreField));
        closeSoftKeyboard();

        Intent intent = new Intent();
        relFarmerCrop.setCropStatus(0);

        relFarmerCrop.setRelCrop(relMeetingCrop);
        // Echoes back the list position it was given, or -1 when none was sent.
        int listPosition = getIntent().getIntExtra("meeting list position", -1);
        intent.putExtra("meeting list position", listPosition);
        intent.putExtra("rel farmer crop string", new Gson().toJson(relFarmerCrop));
        setResult(IntentConstants.ADD_FARMER_1_1_MEETING_RESULT, intent);
        this.finish();
    }


    protected void onFarmerNameChange() {
        edtAcres.setError(null);
    }

    void clearAllText() {
        edtAcres.setText("");
        edtCrop.setText("");
        edtProduct.setText("");
    }

    /**
     * super.onBackPressed finishes the activity without the confirmation dialog that the override
     * shows.
     */
    void exit() {
        Intent intent = new Intent();
        intent.putExtra("crop id temp", tempCropId);
        setResult(IntentConstants.ADD_FARMER_1_1_MEETING_RESULT_FAILED, intent);
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving asks first; confirming clears the fields and returns the failed result code, and
        // cancelling just closes the dialog.
        DialogGenerator generator = new DialogGenerator(this, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                clearAllText();
                exit();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        generator.showAlertDialog("Are you sure?",
                "You want to go back without saving", R.layout.dialog_general);

    }

    /*
     * Hides the soft keyboard for the currently focused view, if any.
     */
    private void closeSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
