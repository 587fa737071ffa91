/*
 * Form for adding or editing a retailer, with shop name, 10-digit mobile number, one or more
 * villages and revenue. A non-zero "retailer_id" extra opens the screen in edit mode; zero starts
 * a new retailer in the last used village. The name, revenue and village fields stay disabled
 * until the mobile number is checked as not yet registered. Saving runs the Saripaar annotation
 * validator first, then extra name checks and a final duplicate check, and only then passes the
 * chosen village codes to CustomerService. villageList, villageCodeList and isVillageChecked share
 * indices and are created together in setVillageList. Leaving without saving asks for
 * confirmation.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.elvishew.xlog.XLog;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.MultiVillageRetailerRel;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.services.CustomerService;
import com.torrarex.fomobility.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddRetailerActivity extends Activity implements Validator.ValidationListener, SingleClickDialogInterface {

    private static final String TAG = AddRetailerActivity.class.getSimpleName();
    /**
     * Holds one character class, and is matched against only the name's first character.
     */
    private static final String REG_EX_NAME = "[a-zA-Z]";
    private static final String VALIDATION_NAME = "Please enter valid shop name";
    private static final String VALIDATION_PHONE = "Please enter valid mobile number.";
    private static final String VALIDATE_RETAILER = "This mobile number is already registered,please enter another mobile number.";
    /**
     * Accepts exactly ten digits whose first digit is 6 to 9, e.g. 9876543210 passes and
     * 5876543210 fails.
     */
    private static final String REG_EX_PHONE = "^[6-9][0-9]{9}$";
    protected Toolbar toolbar;
    protected ImageView imgAddRetailer;
    /**
     * Saripaar runs the rules in their order values and reports the first failing field to
     * onValidationFailed.
     */
    @Required(order = 1)
    protected EditText edtName;
    @Regex(order = 1, pattern = REG_EX_PHONE, message = VALIDATION_PHONE)
    @TextRule(order = 1, minLength = 10, maxLength = 10, message = VALIDATION_PHONE)
    @Required(order = 2)
    protected EditText edtContact;
    @Required(order = 3)
    protected EditText edtVillage;
    protected EditText edtRevenue;
    private Validator validator;
    private long retailerId;
    private CustomerService customerService;
    /**
     * A single reusable slot, so each assignment in enterRevenue replaces the revenue field's
     * whole filter set.
     */
    private InputFilter[] FilterArray;
    private List<Geo> villageList;
    private List<String> villageCodeList;
    /**
     * Parallel to villageList: entry j tells the multi-select dialog whether village j starts out
     * ticked.
     */
    private boolean isVillageChecked[];
    /**
     * Set by textChange while the user types, and read in onValidationSucceeded, because the
     * annotations do not cover these name rules.
     */
    private boolean isValidName = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_retailer);
        FilterArray = new InputFilter[1];
        customerService = new CustomerService(this, FoMobilityApplication.getAppOwner());
        // getLong returns 0 when the key is absent, and 0 is what selects add mode in init.
        retailerId = getIntent().getExtras().getLong("retailer_id");
        initViews();
        init();
        //Apply default uncaughtExceptionHandler to the particular activity.
        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        edtName = findViewById(R.id.edt_name);
        imgAddRetailer = findViewById(R.id.img_add_retailer);
        edtContact = findViewById(R.id.edt_contact_number);
        edtVillage = findViewById(R.id.edt_village);
        edtRevenue = findViewById(R.id.edt_revenue);
    }

    /**
     * Copies a retailer into the form and adds each linked village's code to villageCodeList, so
     * setVillageList must have run first. The names shown are sorted, but the codes keep the order
     * of the relations.
     */
    public void fillFields(Retailer selectedRetailer) {
        setName(selectedRetailer.getShopName());
        setContact(selectedRetailer.getPhone());
        if (selectedRetailer.getMultiVillageRetailerRels() != null) {
            List<String> villageNames = new ArrayList<>();
            for (MultiVillageRetailerRel multiVillageRetailerRel : selectedRetailer.getMultiVillageRetailerRels()) {
                villageNames.add(multiVillageRetailerRel.getGeo().getGeographyName());
                villageCodeList.add(multiVillageRetailerRel.getGeo().getGeoCode());
            }
            Collections.sort(villageNames);
            int length = villageNames.size();

            edtVillage.setSingleLine(true);
            // Roughly two names per line, e.g. 3 villages give 3/2+1 = 2 lines and 5 give 3.
            int lines = (villageNames.size() / 2) + 1;
            if (length == 1) {
                edtVillage.setText(villageNames.get(0));
            } else if (length > 1) {

                edtVillage.setSingleLine(false);
                edtVillage.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                edtVillage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                edtVillage.setLines(lines);

                for (int index = 0; index < length; index++) {
                    edtVillage.append(villageNames.get(index));
                    if (index < length - 1) {
                        edtVillage.append(", ");
                    }
                }
            }
            // Ticks every list entry whose name matches a linked village, ignoring case, so the
            // dialog opens with the current villages already selected.
            for (int i = 0; i < villageNames.size(); i++) {
                for (int j = 0; j < villageList.size(); j++) {
                    if (villageNames.get(i).equalsIgnoreCase(villageList.get(j).getGeographyName())) {
                        isVillageChecked[j] = true;
                    }
                }
            }
        }

        // Revenue is shown through Double.toString, so a stored 12 appears as "12.0".
        setRevenue(Double.toString(selectedRetailer.getRevenue()));
    }

    void init() {
        validator = new Validator(this);
        validator.setValidationListener(this);

        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Data must load before setRetailer and the village loops below, which read what it
        // provides.
        customerService.loadData();
        customerService.setRetailer(retailerId);
        if (retailerId != 0) {
            toolbar.setTitle("Edit Retailer");
            setEditableDetails(true);
        } else {
            setEditableDetails(false);
            Geo selectedVillage = FoMobilityApplication.getLastVillage();
            customerService.setSelectedVillage(selectedVillage);
            edtVillage.setText(selectedVillage.getGeographyName());
            // Marks the default village in the dialog state and records its code, so saving
            // without opening the dialog still links one village.
            for (int j = 0; j < villageList.size(); j++) {
                if (villageList.get(j).getGeographyName().equalsIgnoreCase(selectedVillage.getGeographyName())) {
                    villageCodeList.add(villageList.get(j).getGeoCode());
                    isVillageChecked[j] = true;
                }
            }
        }
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                XLog.Log.e(TAG, "Before Text Changed");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChange(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                XLog.Log.e(TAG, "After Text Changed");
            }
        });
        // While a number is typed the other fields stay locked; they unlock only in
        // checkRetailerPresent, when a valid number is found to be unused.
        edtContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setEditableDetails(false);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setErrorNullText();
                boolean fillFields = false;
                setEditableDetails(fillFields);
                String number = getContact();
                // An empty field fails this prefix test too, so clearing the number shows the
                // phone error.
                if (!(number.startsWith("6") || number.startsWith("7") || number.startsWith("8") || number.startsWith("9"))) {
                    edtContact.setError(VALIDATION_PHONE);
                } else if (number.length() == 10) {
                    checkRetailerPresent();
                }
            }
        });
        imgAddRetailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddRetailerClick();
            }
        });
        // Returning true consumes the touch, so the field's own touch handling does not run, and
        // tapping only opens the village dialog.
        edtVillage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectVillage(event);
                return true;
            }
        });
        edtVillage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                selectVillage(v, hasFocus);
            }
        });


        edtRevenue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enterRevenue(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onAddRetailerClick() {
        ActivityUtils.hideKeyboard(this);
        validator.validate();
    }


    /**
     * Rejects a name whose first character is not a letter, e.g. "1Shop", or that holds two spaces
     * in a row, e.g. "My  Shop"; an empty name is left as it is.
     */
    private void textChange(CharSequence s) {
        if (s == null || s.toString().isEmpty()) {
            return;
        }
        String firstLetter = Character.toString(s.charAt(0));
        //Check whether name starts with alphabet
        if (!firstLetter.matches(REG_EX_NAME)) {
            edtName.setError(VALIDATION_NAME);
            isValidName = false;
            return;
        }
        if (s.toString().contains("  ")) {
            edtName.setError(VALIDATION_NAME);
            isValidName = false;
            return;
        }
        edtName.setError(null);
        isValidName = true;
    }

    public void addRetailer() {
        // The number is checked again here, because the record could have been added after the
        // check made while typing.
        if (checkRetailerPresent()) {
            return;
        }
        customerService.saveRetailer(villageCodeList);
        setResult(IntentConstants.ADD_EDIT_DONE_ENTITY_CODE);
        finish();
    }

    void selectVillage(View v, boolean hasFocus) {
        if (hasFocus) {
            selectRetailerDialog();
        } else {
            return;
        }
    }

    public void selectVillage(MotionEvent event) {
        // Only ACTION_DOWN opens the dialog, so the matching UP event does not open a second one.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            selectRetailerDialog();
    }

    private void selectRetailerDialog() {
        ActivityUtils.hideKeyboard(this);
        new DialogGenerator(this, new MultiDialogInterface() {
            @Override
            public void onPositiveClick(List<Integer> selectedIndices) {
                Collections.sort(selectedIndices);
                int length = selectedIndices.size();
                villageCodeList.clear();
                for (int i = 0; i < selectedIndices.size(); i++) {
                    villageCodeList.add(villageList.get(selectedIndices.get(i)).getGeoCode());

                }
                edtVillage.setText("");
                edtVillage.setSingleLine(true);
                // The same layout rule as in fillFields, e.g. 4 villages give 3 lines.
                int lines = (villageCodeList.size() / 2) + 1;
                if (length == 1) {
                    edtVillage.setText(villageList.get(selectedIndices.get(0)).getGeographyName());
                } else if (length > 1) {
                    edtVillage.setSingleLine(false);
                    edtVillage.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    edtVillage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    edtVillage.setLines(lines);

                    for (int i = 0; i < selectedIndices.size(); i++) {
                        edtVillage.append(villageList.get(selectedIndices.get(i)).getGeographyName());
                        if (i < selectedIndices.size() - 1) {
                            edtVillage.append(", ");
                        }
                    }
                }
            }

            @Override
            public void onNegativeClick() {

            }
        }).multiListCheckDialogForVillages(villageList, isVillageChecked);
    }

    /**
     * Runs on every keystroke. Without a dot the value is cut to 3 digits, e.g. "1234" becomes
     * "123". With a dot at index 1 or 2 the length is capped so one decimal remains, e.g. "12." is
     * limited to 4 characters, "12.5". With a dot at index 3 the 5-character cap allows two
     * decimals, "123.45".
     */
    void enterRevenue(CharSequence s) {
        int dotPos = s.toString().indexOf('.');
        FilterArray[0] = new InputFilter.LengthFilter(5);
        edtRevenue.setFilters(FilterArray);
        // dotPos == -1 already rules out a dot at index 3. setText calls this watcher again, but
        // the shorter text does not match, so the recursion stops after one pass.
        if (s.length() > 3 && (s.charAt(3) != '.') && (dotPos == -1)) {
            edtRevenue.setText(s.subSequence(0, 3));
            edtRevenue.setSelection(3);
        }
        if (dotPos > -1 && dotPos < 3) {
            FilterArray[0] = new InputFilter.LengthFilter(dotPos + 2);
            edtRevenue.setFilters(FilterArray);
        }
        // A leading "." becomes "0." with the cursor after it; the new text goes through the
        // dot-at-index-1 rule, which caps it at 3 characters.
        if (dotPos == 0) {
            edtRevenue.setText("0.");
            edtRevenue.setSelection(2);
        }
    }

    public String getName() {
        String name = "";
        if (edtName.getText() != null) {
            name = edtName.getText().toString().trim();
        }
        return name;
    }

    public void setName(String value) {
        this.edtName.setText(value);
    }

    public String getContact() {
        String contact = "";
        if (edtContact.getText() != null) {
            contact = edtContact.getText().toString();
        }
        return contact;
    }

    public void setContact(String value) {
        this.edtContact.setText(value);
    }

    /**
     * An empty or unparsable field is logged and read as 0.0.
     */
    public double getRevenue() {
        double revenue = 0.0;
        try {
            revenue = Double.parseDouble(edtRevenue.getText().toString());
        } catch (Exception e) {
            XLog.Log.e(TAG,e.getMessage(),e);
        }
        return revenue;
    }

    public void setRevenue(String value) {
        this.edtRevenue.setText(value);
    }

    public String getVillage() {
        String village = "";
        if (edtVillage.getText() != null) {
            village = edtVillage.getText().toString();
        }
        return village;
    }

    /**
     * Sizes the tick array to the list and starts an empty code list, keeping all three in step.
     * fillFields and init's village loop depend on these.
     */
    public void setVillageList(List<Geo> villageList) {
        this.villageList = villageList;
        isVillageChecked = new boolean[villageList.size()];
        this.villageCodeList = new ArrayList<>();
    }

    public void setEditableDetails(boolean editable) {
        edtName.setEnabled(editable);
        edtRevenue.setEnabled(editable);
        edtVillage.setEnabled(editable);
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        // The cast holds because every field carrying a validation annotation is an EditText.
        EditText view = (EditText) failedView;
        view.setError(message);
    }

    @Override
    public void onValidationSucceeded() {
        String matchName = getName();
        // These characters are checked only here, after the annotation rules pass, because
        // textChange does not reject them while the user types.
        if (matchName.contains("%") || matchName.contains("$") || matchName.contains("@") ||
                matchName.contains("?") || matchName.contains("=") || matchName.contains("!")) {
            edtName.setError(VALIDATION_NAME);
            return;
        }
        if (!isValidName) {
            return;
        }
        setErrorNullText();
        addRetailer();
    }

    public void setErrorNullText() {
        edtName.setError(null);
        edtRevenue.setError(null);
        edtVillage.setError(null);
    }

    /**
     * Sets a single village as the text and on the service, but does not change villageCodeList or
     * the tick array.
     */
    @Override
    public void onButtonClick(int selectedIndex) {
        Geo selectedVillage = villageList.get(selectedIndex);
        edtVillage.setText(selectedVillage.getGeographyName());
        customerService.setSelectedVillage(selectedVillage);
    }

    private boolean checkRetailerPresent() {
        boolean isRetailerPresent = customerService.isRetailerPresent(getContact());
        if (isRetailerPresent) {
            showRetailerDialog(getContact());
        }
        // Locks the other fields when the number is taken and unlocks them when it is free; the
        // result also lets addRetailer stop before saving.
        setEditableDetails(!isRetailerPresent);
        return isRetailerPresent;
    }

    private void showRetailerDialog(String contact) {
        Retailer retailer = customerService.getRetailerByContact(contact);

        // If the lookup finds no retailer for a number reported as present, only an inline error
        // is shown.
        if (retailer == null) {
            edtContact.setError(VALIDATE_RETAILER);
            return;
        }
        String villageNames = customerService.getRetailerVillageNames(retailer.getId());

        String shopDetails = "Please select retailer from respective village or use different mobile number\n\nShop Name: \"" + retailer.getShopName() + "\"" +
                "\nMobile Number: \"" + retailer.getPhone() + "\"" + "\nVillage: \"" + villageNames + "\"";
        DialogGenerator dialogGenerator = new DialogGenerator(this, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // Clearing the number fires the contact watcher, which sets an error on the empty
                // field, so the error is cleared after setText.
                edtContact.setText("");
                edtContact.setError(null);
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                edtContact.setText("");
                edtContact.setError(null);
                dialog.dismiss();
            }
        });
        dialogGenerator.showOkDialog("Retailer already exists!!", shopDetails, R.layout.dialog_okay);
    }

    public void clearAllText() {
        edtName.setText("");
        edtRevenue.setText("");
        edtVillage.setText("");
        edtContact.setText("");
        setErrorNullText();
    }

    /**
     * Every back action goes through a confirmation first; exit() is what actually leaves.
     */
    @Override
    public void onBackPressed() {
        DialogGenerator dialogGenerator = new DialogGenerator(this, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                exit();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialogGenerator.showAlertDialog("Are you sure?", "You want to go back without saving", R.layout.dialog_general);
    }

    protected void exit() {
        // Calls the superclass directly, because the overridden onBackPressed would only show the
        // dialog again.
        super.onBackPressed();
    }
}
