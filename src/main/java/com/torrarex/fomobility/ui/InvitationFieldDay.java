/*
 * Collects one invitation (a field day or an organized meeting), validates it, checks for a clash
 * at the chosen time, shows a summary, then stores a local Invitation row and posts a WeInvitation
 * to the "create-invitation" resource. init loads the active crops, products and villages, sorting
 * crops and products, and wires the type spinner and text listeners. It must run before any
 * handler, because it creates the lists and arrays they all use. Click handlers open
 * DialogGenerator pickers that fill text fields plus shared selection state (crop, village, id and
 * code lists, checked flags). onSendInvitationClick runs the validator, whose success callback
 * leads to sendDetailsToServer. typeFieldFlag picks which fields apply, and handleSpinnerChange
 * resets all of that state.
 */
package com.torrarex.fomobility.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.callback.BasePostMessageCallback;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.InvitationDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Invitation;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DateTimeInterface;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.sorter.CropQuickSort;
import com.torrarex.fomobility.sorter.ProductQuickSort;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeInvitation;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the validator's listener, and passed to single-choice dialogs so crop and village
 * picks come back through onButtonClick.
 */
public class InvitationFieldDay extends Fragment implements Validator.ValidationListener, SingleClickDialogInterface {

    /**
     * Shown by onValidationSucceeded when a stored invitation already has the chosen time.
     */
    private static final String ACTIVITY_EXISTS_TITLE = "Alert!";
    private static final String ACTIVITY_EXISTS_MSG = "You already have an activity planned for the selected time!";

    private static final String TAG = InvitationFieldDay.class.getSimpleName();
    /**
     * Matched against a one-character string, so a match means that character is a single ASCII
     * letter; the name watcher applies it to the first character only.
     */
    private static final String REG_EX_NAME = "[a-zA-Z]";
    private static final String VALIDATION_NAME = "Please enter valid name";
    /**
     * Type codes written to the local Invitation row; the server payload carries the spinner text
     * in type instead.
     */
    public static final int FIELD_DAY = 1, ORG_MEETING = 2;

    protected LinearLayout lnrName, lnrProduct;
    @Required(order = 1)
    protected EditText edtDateTime;
    protected EditText edtName;
    @Required(order = 2)
    protected EditText edtAddress;
    @Required(order = 4)
    protected EditText edtVillage;
    @Required(order = 5)
    protected EditText edtCrop;
    protected EditText edtProduct;
    @Required(order = 7)
    protected EditText edtSelectVillages;
    protected ImageView imgVillage;
    protected Spinner spnrType;
    protected Button btnSend;

    private Context context;
    private Validator validator;

    /**
     * Chosen event time in epoch milliseconds, with seconds and milliseconds zeroed; null until
     * the first pick and 0 after a reset. It is the key for the clash lookup and the time sent to
     * the server.
     */
    private Long date;
    private List<Product> productList = null;
    private List<Crop> cropList = null;
    private List<Geo> villageList = null;

    /**
     * Single-choice picks: village is the venue, whose geo code goes on both the local row and the
     * payload; crop is the field day's one crop.
     */
    private Geo village;
    private Crop crop;

    /**
     * Ids and codes from the multi-select dialogs, cleared and refilled on each positive click;
     * they become the crop, product and invited-village arrays of the payload.
     */
    private List<Long> cropIdList;
    private List<String> productCodeList;
    private List<String> villageCodeList;
    private String type;
    /**
     * Each array is index-parallel to cropList, productList or villageList and is handed to the
     * matching dialog as its ticked state. onValidationSucceeded reads the product and village
     * arrays to name the picks, so their lengths must match the lists.
     */
    private boolean isCropChecked[], isProductChecked[], isVillageChecked[];
    /**
     * cropDialog tells onButtonClick whether a single pick is a crop or a village. typeFieldFlag
     * is true for a field day. dialogCancel makes the next handleSpinnerChange call a no-op.
     * spinnerItemManuallySelected lets the next selection event reset without asking.
     */
    private boolean cropDialog, typeFieldFlag, dialogCancel, spinnerItemManuallySelected;

    /**
     * Last verdict of the name watcher; emptying the field does not update it.
     */
    private boolean isValidName = true;
    /**
     * True while the clear-fields confirmation is open, so onResume does not reopen the spinner
     * over it.
     */
    private boolean clearDialogIsVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator reads this fragment's annotated fields; the listener must be set before
        // validate is called.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed())
            onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each visible resume, selects the current type and opens the dropdown, so the user
        // confirms the type before filling fields.
        if (getUserVisibleHint() && !clearDialogIsVisible) {
            if (typeFieldFlag)
                spnrType.setSelection(0);
            else
                spnrType.setSelection(1);
            spnrType.performClick();
        }
    }

    /**
     * Reads spnrType, edtName, edtAddress and imgVillage, so those views must be bound first. A
     * SQLException is only logged, which can leave later lists null.
     */
    protected void init() {
        try {
            context = getContext();
            cropList = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Crop.class);
            CropQuickSort cropQuickSort = new CropQuickSort();
            cropList = cropQuickSort.sort(cropList);
            isCropChecked = new boolean[cropList.size()];

            productList = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Product.class);
            ProductQuickSort productQuickSort = new ProductQuickSort();
            productList = productQuickSort.sort(productList);
            isProductChecked = new boolean[productList.size()];

            villageList = new GeoDAO(FoMobilityApplication.getDatabase()).getActiveVillageList();
            isVillageChecked = new boolean[villageList.size()];

            cropIdList = new ArrayList<>();
            productCodeList = new ArrayList<>();
            villageCodeList = new ArrayList<>();

            // Item order must match ItemSelected: position 0 is a field day, position 1 an
            // organized meeting.
            String[] items = new String[]{"Field Day Invitation", "Organized Meeting Invitation"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.dropdown_spinner_layout, items);
            adapter.setDropDownViewResource(R.layout.dialog_spinner);
            spnrType.setAdapter(adapter);

            typeFieldFlag = true;
            type = items[0];
            // Lets the next selection event reset the form without the confirmation dialog.
            spinnerItemManuallySelected = true;
            spnrType.setOnItemSelectedListener(new ItemSelected());

            edtName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Empty text is skipped, so clearing the field keeps the previous error and
                    // isValidName value.
                    if (s != null && !s.toString().isEmpty()) {

                        String firstChar = Character.toString(s.charAt(0));

                        // Example: "John" passes; "1John" or " John" fails on its first character;
                        // "Ann  Lee" fails on the double space.
                        if (!firstChar.matches(REG_EX_NAME)) {
                            edtName.setError(VALIDATION_NAME);
                            isValidName = false;
                        } else if (s.toString().contains("  ")) {
                            edtName.setError(VALIDATION_NAME);
                            isValidName = false;
                        } else {
                            edtName.setError(null);
                            isValidName = true;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });

            // Makes the image able to take focus, so the address field's Done action can move
            // focus off the text field.
            imgVillage.setFocusable(true);
            imgVillage.setFocusableInTouchMode(true);

            edtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });

            edtAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each non-empty change attaches a new editor listener in place of the last.
                    // On Done it hides the keyboard and moves focus to imgVillage; returning false
                    // leaves the action unconsumed.
                    if (!"".equals(s.toString())) {
                        edtAddress.setError(null);
                        edtAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(edtAddress.getWindowToken(), 0);
                                    imgVillage.requestFocus();
                                }
                                return false;
                            }
                        });
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
            });
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Resets every field, selection and checked flag for the type now selected. While dialogCancel
     * is true nothing is cleared for that one call, and the flag is set back to false.
     */
    private void handleSpinnerChange() {

        // Set by the negative button of the clear dialog. Its setSelection call causes one more
        // selection event, and this skips that event so the restored type keeps the entered data.
        if (dialogCancel) {
            dialogCancel = false;
            return;
        }

        edtName.setText("");
        edtAddress.setText("");
        edtCrop.setText("");
        edtDateTime.setText("");
        edtProduct.setText("");
        edtSelectVillages.setText("");
        edtVillage.setText("");
        setErrorNullText();

        ActivityUtils.hideKeyboard(getActivity());

        // The name and product rows apply only to field days.
        if (!typeFieldFlag) {
            lnrName.setVisibility(View.GONE);
            lnrProduct.setVisibility(View.GONE);
        } else {
            lnrName.setVisibility(View.VISIBLE);
            lnrProduct.setVisibility(View.VISIBLE);
        }

        // Resets date to 0 rather than null.
        date = 0L;
        village = null;
        crop = null;
        cropIdList.clear();
        productCodeList.clear();
        villageCodeList.clear();

        isVillageChecked = null;
        isProductChecked = null;
        isCropChecked = null;

        // Fresh arrays sized to each list, so the next dialogs open with nothing ticked.
        isCropChecked = new boolean[cropList.size()];
        isProductChecked = new boolean[productList.size()];
        isVillageChecked = new boolean[villageList.size()];
    }

    @Override
    public void onValidationSucceeded() {

        // Field-day checks beyond the annotations, in order: non-empty name without % $ @ ? = !,
        // at least one product, then the watcher's verdict. Example: "Farm@Day" is rejected at the
        // second test.
        if (typeFieldFlag) {
            String name = edtName.getText().toString();
            if ("".equals(name) || name.contains("%") || name.contains("$")) {
                edtName.setError(VALIDATION_NAME);
                return;
            } else if (name.contains("@") || name.contains("?") || name.contains("=") || name.contains("!")) {
                edtName.setError(VALIDATION_NAME);
                return;
            } else if ("".equals(edtProduct.getText().toString())) {
                edtProduct.setError("Please select products");
                return;
            } else if (!isValidName) {
                return;
            }
        }

        // Checks the required fields in this fixed order and marks only the first empty one, so
        // each attempt shows one error.
        if (edtDateTime.getText().toString().equals(""))
            edtDateTime.setError("This field is required.");
        else if (edtAddress.getText().toString().equals(""))
            edtAddress.setError("This field is required.");
        else if (edtVillage.getText().toString().equals(""))
            edtVillage.setError("This field is required.");
        else if (edtCrop.getText().toString().equals(""))
            edtCrop.setError("This field is required.");
        else if (edtSelectVillages.getText().toString().equals(""))
            edtSelectVillages.setError("This field is required.");
        else {
            setErrorNullText();
            // Counts stored invitations with exactly this millisecond time; only a count of zero
            // goes on to the summary. Since sendDetailsToServer stores date, a second invitation
            // at the same minute gets the alert.
            if (new InvitationDAO(FoMobilityApplication.getDatabase()).getCountOfInvitesAtSelectedTime(date) == 0) {
                DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        sendDetailsToServer();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                };

                DialogGenerator generator = new DialogGenerator(getActivity(), dialogButtonInterface);

                // The summary names come from the checked flags, not from the code lists.
                List<String> selectedProductList = new ArrayList<>();
                for (int i = 0; i < isProductChecked.length; i++) {
                    if (isProductChecked[i])
                        selectedProductList.add(productList.get(i).getName());
                }

                List<String> selectedVillageList = new ArrayList<>();
                for (int i = 0; i < isVillageChecked.length; i++) {
                    if (isVillageChecked[i])
                        selectedVillageList.add(villageList.get(i).getGeographyName());
                }

                // Only the summary's positive button sends; the negative button just closes it.
                generator.snapshotInvitation(edtDateTime.getText().toString(),
                        edtName.getText().toString(),
                        edtAddress.getText().toString(),
                        edtVillage.getText().toString(),
                        edtCrop.getText().toString(),
                        selectedProductList,
                        selectedVillageList);

            } else {
                AlertDialogAction alertDialogAction = new AlertDialogAction();
                DialogGenerator generator = new DialogGenerator(getActivity(), alertDialogAction);

                generator.showSingleAlertDialog(ACTIVITY_EXISTS_TITLE, ACTIVITY_EXISTS_MSG, R.layout.dialog_message);
            }
        }
    }

    /**
     * Maps the selected position to type and typeFieldFlag, then resets at once or after
     * confirmation.
     */
    class ItemSelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {

            if (position == 0) {
                type = "Field Day Invitation";
                typeFieldFlag = true;
            } else if (position == 1) {
                type = "Organized Meeting Invitation";
                typeFieldFlag = false;
            }

            // Ask before clearing only when the user switched type with data already entered
            if (checkEmptyFields() || spinnerItemManuallySelected) {
                // Cleared so later type changes with data entered ask first.
                spinnerItemManuallySelected = false;
                handleSpinnerChange();
            } else {

                // Blocks onResume from reopening the spinner while this dialog is up.
                clearDialogIsVisible = true;

                DialogGenerator generator = new DialogGenerator(getActivity(), new DialogButtonInterface() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // Clears dialogCancel, so the reset that follows does run.
                        dialogCancel = false;
                        handleSpinnerChange();
                        clearDialogIsVisible = false;
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        // Reverting the spinner causes another selection event.
                        // spinnerItemManuallySelected sends it straight to handleSpinnerChange,
                        // which then returns early because dialogCancel is set. That event also
                        // restores type and typeFieldFlag for the old position.
                        spinnerItemManuallySelected = true;
                        dialogCancel = true;
                        if (position == 0) {
                            spnrType.setSelection(1);
                        } else {
                            spnrType.setSelection(0);
                        }
                        clearDialogIsVisible = false;
                        dialog.dismiss();
                    }
                });
               generator.showAlertDialog("Are you sure?", "You want to clear all the fields", R.layout.dialog_logout);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // Only logged; type and the form stay as they were.
            XLog.Log.e(TAG, "onNothingSelected");
        }

    }

    protected void onDateTimeClick() {

        ActivityUtils.hideKeyboard(getActivity());
        edtDateTime.setError(null);
        DateTimeInterface dateTimeInterface = new DateTimeInterface() {
            @Override
            public void getDateTime(int year, int month, int day, int hour, int minute) {
                // month is zero-based as Calendar expects, so the text shows month + 1; an index
                // of 2 displays as 3.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                date = calendar.getTimeInMillis();

                // 12-hour display: hour 0 shows 12 AM, hour 12 shows 12 PM, hour 13 with minute 5
                // shows 1:05 PM.
                String meridian = "AM";
                if (hour >= 12) {
                    hour = hour - 12;
                    meridian = "PM";
                }
                if (hour == 0) {
                    hour = 12;
                }

                String newMin = Integer.toString(minute);
                if (minute < 10) {
                    newMin = "0" + minute;
                }

                edtDateTime.setText(day + "/" + (month + 1) + "/" + year + " | " + hour + ":" + newMin + " " + meridian);
                Long currentMilliSec = Calendar.getInstance().getTimeInMillis();
                // A past time clears the text, so the required check blocks sending until a later
                // time is picked; date itself still holds the past value.
                if (date < currentMilliSec) {
                    ToastMaker.getInstance().createToast("Please select correct time");
                    edtDateTime.setText("");
                }
            }
        };

        DialogGenerator generator = new DialogGenerator(getActivity());
        generator.dateTimedDialog(dateTimeInterface);
    }

    protected void onVillageClick() {

        ActivityUtils.hideKeyboard(getActivity());
        edtVillage.setError(null);
        // Routes the dialog's pick in onButtonClick to village.
        cropDialog = false;
        DialogGenerator generator = new DialogGenerator(getActivity(), this);
        generator.singleSelectDialogForGeo(villageList);

    }

    protected void onCropClick() {

        ActivityUtils.hideKeyboard(getActivity());
        edtCrop.setError(null);
        cropDialog = true;
        // A field day takes one crop through the single-choice dialog; a meeting takes several
        // through the multi-select dialog into cropIdList.
        if (typeFieldFlag) {
            DialogGenerator generator = new DialogGenerator(getActivity(), this);
            generator.singleSelectDialogForCrop(cropList);
        } else {
            MultiDialogInterface multiDialogInterface = new MultiDialogInterface() {
                @Override
                public void onPositiveClick(List<Integer> checkedItems) {
                    int total = checkedItems.size();

                    // Checked positions index cropList. The list holds the ids ticked now, and is
                    // also emptied in handleSpinnerChange, or replaced in sendDetailsToServer for a
                    // field day.
                    cropIdList.clear();
                    for (int i = 0; i < checkedItems.size(); i++) {
                        int checkedItem = checkedItems.get(i);
                        cropIdList.add(cropList.get(checkedItem).getResourceId());
                    }

                    // Label: one crop shows its name, several show a count, and none leaves it
                    // empty so the required check fails.
                    if (total == 1)
                        edtCrop.setText(cropList.get(checkedItems.get(0)).getName());
                    else if (total > 1)
                        edtCrop.setText(total + " crops selected");
                    else
                        edtCrop.setText("");

                }

                @Override
                public void onNegativeClick() {

                }
            };
            DialogGenerator generator = new DialogGenerator(getActivity(), multiDialogInterface);

            // Opens the multi-select dialog on cropList, with isCropChecked as its ticked state.
            generator.multiListCheckDialogForCrop(cropList, isCropChecked);
        }

    }

    protected void onProductClick() {

        ActivityUtils.hideKeyboard(getActivity());
        edtProduct.setError(null);

        DialogGenerator generator = new DialogGenerator(getActivity(), new MultiDialogInterface() {
            @Override
            public void onPositiveClick(List<Integer> checkedItems) {
                int total = checkedItems.size();

                // Rebuilt from the ticked positions on each confirmation, so unticked products
                // drop out.
                productCodeList.clear();
                for (int i = 0; i < checkedItems.size(); i++) {
                    int checkedItem = checkedItems.get(i);
                    productCodeList.add(productList.get(checkedItem).getCode());
                }

                // Same labeling as crops; an empty product field blocks a field day in
                // onValidationSucceeded.
                if (total == 1)
                    edtProduct.setText(productList.get(checkedItems.get(0)).getName());
                else if (total > 1)
                    edtProduct.setText(total + " products selected");
                else
                    edtProduct.setText("");

            }

            @Override
            public void onNegativeClick() {

            }
        });

        // Opens the multi-select dialog on productList, with isProductChecked as its ticked state.
        generator.multiListCheckDialogForProduct(productList, isProductChecked);

    }

    protected void onSelectVillegeClick() {
        ActivityUtils.hideKeyboard(getActivity());
        edtSelectVillages.setError(null);

        DialogGenerator generator = new DialogGenerator(getActivity(), new MultiDialogInterface() {
            @Override
            public void onPositiveClick(List<Integer> checkedItems) {
                int total = checkedItems.size();

                // Invited villages, distinct from the single venue village chosen in
                // onVillageClick.
                villageCodeList.clear();
                for (int i = 0; i < checkedItems.size(); i++) {
                    int checkedItem = checkedItems.get(i);
                    villageCodeList.add(villageList.get(checkedItem).getGeoCode());
                }

                // Same labeling as crops and products; no villages leaves the field empty so the
                // required check fails.
                if (total == 1)
                    edtSelectVillages.setText(villageList.get(checkedItems.get(0)).getGeographyName());
                else if (total > 1)
                    edtSelectVillages.setText(total + " villages selected");
                else
                    edtSelectVillages.setText("");

            }

            @Override
            public void onNegativeClick() {

            }
        });

        // Opens the multi-select dialog on villageList, with isVillageChecked as its ticked state.
        generator.multiListCheckDialogForVillages(villageList, isVillageChecked);

    }

    protected void onSendInvitationClick() {
        // Results come back through onValidationSucceeded or onValidationFailed.
        validator.validate();
    }

    @Override
    public void onButtonClick(int position) {
        // position indexes whichever list the last single-choice dialog showed, chosen by
        // cropDialog from the last click handler.
        if (cropDialog) {
            crop = cropList.get(position);
            edtCrop.setText(crop.getName());
        } else {
            village = villageList.get(position);
            edtVillage.setText(village.getGeographyName());
        }
    }

    /**
     * Clears the error marks on all seven fields.
     */
    private void setErrorNullText() {
        edtName.setError(null);
        edtAddress.setError(null);
        edtVillage.setError(null);
        edtCrop.setError(null);
        edtSelectVillages.setError(null);
        edtProduct.setError(null);
        edtDateTime.setError(null);
    }

    private void sendDetailsToServer() {
        // Needs village and date set, and for a field day crop too; the required checks on their
        // text fields come first. A failed local save is only logged, and the toast and send still
        // go ahead.
        String hostName = edtName.getText().toString().trim();

        Invitation invitation = new Invitation();
        invitation.setVillageCode(village.getGeoCode());
        invitation.setTime(date);
        if (typeFieldFlag) {
            invitation.setType(FIELD_DAY);
        } else {
            invitation.setType(ORG_MEETING);
        }
        BaseDAO dao = new BaseDAO(FoMobilityApplication.getDatabase());
        try {
            dao.persist(invitation);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        ToastMaker.getInstance().createToast("Invitation request sent to server");

        WeInvitation weInvitation = new WeInvitation();
        weInvitation.setDateTime(date);
        weInvitation.setInvitationType(type);

        // The sender is the app owner's resource id.
        weInvitation.setEmployeeId(FoMobilityApplication.getAppOwner().getResourceId());
        weInvitation.setHostName(hostName);
        weInvitation.setAddress(edtAddress.getText().toString());
        weInvitation.setVillageCode(village.getGeoCode());
        if (typeFieldFlag) {

            String productCodeArray[] = new String[productCodeList.size()];
            for (int i = 0; i < productCodeList.size(); i++) {
                productCodeArray[i] = productCodeList.get(i);
            }
            weInvitation.setProductCodes(productCodeArray);
            // A field day replaces the crop list with the single chosen crop's id.
            cropIdList.clear();

            cropIdList.add(crop.getResourceId());
        }

        // Copies the lists into the arrays WeInvitation takes; empty lists give empty arrays.
        final int size = cropIdList.size();
        Long cropIdArray[] = new Long[size];
        for (int i = 0; i < size; i++) {
            cropIdArray[i] = cropIdList.get(i);
        }
        weInvitation.setCropIds(cropIdArray);

        String villageCodeArray[] = new String[villageCodeList.size()];
        for (int i = 0; i < villageCodeList.size(); i++) {
            villageCodeArray[i] = villageCodeList.get(i);
        }
        weInvitation.setInvitedVillageCodes(villageCodeArray);

        Gson gson = new Gson();
        XLog.Log.i(TAG, "Sending data " + gson.toJson(weInvitation));

        Resource resourceId = new Resource("create-invitation");
        // This local type is the Gson Type for the payload, separate from the field type read
        // above.
        Type type = new TypeToken<WeInvitation>() {}.getType();

        SimplyReliableInfra srInfra = SimplyReliableInfra.getInstance();
        // Queued as a POST through SimplyReliableInfra; BasePostMessageCallback handles the
        // outcome.
        srInfra.sendMessage(srInfra.createPostOutMessage(resourceId, weInvitation, type, new BasePostMessageCallback()));

        // Clears the form but keeps the current type, then moves the host's pager to its first
        // page. The cast requires a HomeScreenActivity host.
        handleSpinnerChange();
        HomeScreenActivity homeScreenActivity = (HomeScreenActivity) getActivity();
        homeScreenActivity.viewPager.setCurrentItem(0);

    }

    /**
     * Marks the failing view with its rule's message; the cast holds because every annotated field
     * here is an EditText.
     */
    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        ((EditText) failedView).setError(message);
    }

    /**
     * True when nothing is entered. Name and product must also be empty while edtName's own
     * visibility is VISIBLE. onItemSelected calls it after updating typeFieldFlag.
     */
    private boolean checkEmptyFields() {

        if ("".equals(edtDateTime.getText().toString()) && "".equals(edtAddress.getText().toString()) &&
                "".equals(edtVillage.getText().toString()) && "".equals(edtCrop.getText().toString()) &&
                "".equals(edtSelectVillages.getText().toString())) {

            if (edtName.getVisibility() == View.VISIBLE) {
                if ("".equals(edtName.getText().toString()) && "".equals(edtProduct.getText().toString()))
                    return true;
            } else {
                return true;
            }
        }

        return false;
    }
}
