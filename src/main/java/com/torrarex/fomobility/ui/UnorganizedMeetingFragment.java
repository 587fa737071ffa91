/*
 * Records an unorganized meeting: the user builds a list of crop rows, each with a chosen product
 * set, and enters the farmer's contact, the number of attending farmers and the farmer's name.
 * onCreate loads the sorted active crops and products before the view exists, and init then wires
 * the list, the dialogs and the text watchers. The crops list acts as a pool of crops not yet used
 * by a row: adding a row takes its crop out, and deleting a row puts it back. A successful
 * validation shows a summary dialog whose confirm step calls meetingService with this fragment as
 * its MeetingServiceInterface. confirmMeeting then saves a new farmer if the contact lookup found
 * none, creates the meeting and finishes the host activity.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Location;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingServiceInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.SingleClickDialogInterface;
import com.torrarex.fomobility.services.CustomerService;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.sorter.CropQuickSort;
import com.torrarex.fomobility.sorter.ProductQuickSort;
import com.torrarex.fomobility.ui.classes.OrgUnorgEntryViewBinder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Validator listener, so the annotated fields report back through
 * onValidationFailed and onValidationSucceeded. It is also the MeetingServiceInterface callback
 * that getMeetingServiceInterface hands to meetingService.
 */
public class UnorganizedMeetingFragment extends Fragment implements Validator.ValidationListener,MeetingServiceInterface {

    private static final String TAG = UnorganizedMeetingFragment.class.getSimpleName();
    private static final String VALIDATION_PHONE = "Please enter valid mobile number.";
    private static final String VALIDATION_FARMER_COUNT = "This field can not be 0";
    /**
     * Accepts exactly ten digits whose first digit is 6 to 9: "9876543210" matches, while
     * "5876543210" fails on its first digit.
     */
    private static final String REG_EX_PHONE = "^[6-9][0-9]{9}$";

    protected ListView unorgEntryList;
    protected TextView addUnorgEntry;
    private SimpleAdapter unorgEntryAdapter;
    /**
     * Each row maps "Crop" to a Crop and "Product List" to a List<Product>. The same keys serve as
     * the adapter's from-keys and as the intent extra names.
     */
    private List<Map<String, Object>> dataList;
    /**
     * All three contact rules share order 1: the field must be non-empty, exactly ten characters
     * long and must match REG_EX_PHONE.
     */
    @Required(order = 1)
    @TextRule(order = 1, minLength = 10, maxLength = 10, message = VALIDATION_PHONE)
    @Regex(order = 1, pattern = REG_EX_PHONE, message = VALIDATION_PHONE)
    protected EditText edtFarmerContact;
    @Required(order = 1)
    protected EditText edtFarmerCount;
    protected CardView cardView;
    protected ImageView imgContact;
    protected ImageView imgFarmerCount;
    protected ImageView imgFarmer;
    protected ImageView imgFarmerName;
    @Required(order = 1)
    protected TextView edtFarmerName;
    private Farmer farmer;
    private MeetingService meetingService;
    private int farmerCount;
    /**
     * Index of the row sent to the edit activity. The EDIT_REQUEST_CODE result is written back at
     * this index.
     */
    private int editedPosition;
    /**
     * Set by the contact lookup in onContactChange. When it is false, confirmMeeting builds and
     * saves a new Farmer from the entered name and phone.
     */
    private boolean farmerExists;
    private CustomerService customerService;
    private OrganizedUnorganizedMeetingActivity mActivityContext;
    /**
     * Holds only the crops that no row uses yet. Picking a crop for a row removes it, and deleting
     * a row adds it back and re-sorts the list.
     */
    private List<Crop> crops;
    List<Product> products;
    Crop selectedCrop;
    public Validator validator;
    private boolean isNewMeetingPresent;
    /**
     * The parsed farmer count, kept at 0 while the field is empty or not a number.
     */
    private int numAttendedFarmers;
    private CompoundButton switchAv;
    /**
     * Flipped on each click of the switch rather than read from the switch's checked state.
     */
    private boolean isAVVanRequired = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityContext = (OrganizedUnorganizedMeetingActivity) getActivity();
        meetingService = new MeetingService(mActivityContext);

        // The list is reset to null first, so a SQLException from the lookup or the sort leaves
        // null behind, and the check below then swaps in an empty list so later code never sees
        // null.
        crops = null;
        try {
            crops = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Crop.class);
            crops = new CropQuickSort().sort(crops);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        if (crops == null)
            crops = new ArrayList<Crop>();

        // Products follow the same load, sort and empty-on-failure fallback as the crops above.
        products = null;
        try {
            products = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Product.class);
            products = new ProductQuickSort().sort(products);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        if (products == null)
            products = new ArrayList<Product>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_unorganized_meeting, container, false);
        }
        // initViews must run before init, because init attaches adapters and listeners to the
        // views found there.
        initViews(view);
        init();
        return view;
    }

    private void initViews(View view) {
        edtFarmerCount = (EditText) view.findViewById(R.id.edt_farmer_number);
        edtFarmerName = (TextView) view.findViewById(R.id.edt_farmer_name);
        cardView = (CardView) view.findViewById(R.id.crop_products_cardview);
        imgFarmer = (ImageView) view.findViewById(R.id.img_farmer_name);
        imgContact = (ImageView) view.findViewById(R.id.img_farmer_contact_icon);
        imgFarmerCount = (ImageView) view.findViewById(R.id.img_farmer_num);
        // imgFarmerName refers to the same ImageView as imgFarmer.
        imgFarmerName = imgFarmer;
        unorgEntryList = (ListView) view.findViewById(R.id.list_unorg_entry);
        addUnorgEntry = (TextView) view.findViewById(R.id.add_unorg_entry);
        edtFarmerContact = (EditText) view.findViewById(R.id.edt_farmer_contact);
        switchAv = (CompoundButton) view.findViewById(R.id.switch_av_van);
    }

    void init() {
        Drawable farmerCountBg = getResources().getDrawable( R.drawable.ic_farmers_attended );
        farmerCountBg.setColorFilter(getResources().getColor(R.color.img_gray), PorterDuff.Mode.MULTIPLY);
        imgFarmerCount.setColorFilter(getResources().getColor(R.color.gray_999999), PorterDuff.Mode.MULTIPLY);
        imgContact.setColorFilter(getResources().getColor(R.color.gray_999999), PorterDuff.Mode.MULTIPLY);
        edtFarmerName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        customerService = new CustomerService(mActivityContext, FoMobilityApplication.getAppOwner());
        // The validator scans this fragment's annotated fields. Its results arrive at the two
        // ValidationListener methods below.
        validator = new Validator(this);
        validator.setValidationListener(this);
        dataList = new ArrayList<>();
        // "Crop" binds to R.id.crop_name and "Product List" to R.id.product_names. The values are
        // a Crop and a List<Product>, so OrgUnorgEntryViewBinder does the binding.
        String[] from = {"Crop", "Product List"};
        unorgEntryAdapter = new SimpleAdapter(getContext(), dataList,
                R.layout.listitem_org_meeting, from, new int[]{R.id.crop_name, R.id.product_names});
        unorgEntryAdapter.setViewBinder(new OrgUnorgEntryViewBinder());
        unorgEntryList.setAdapter(unorgEntryAdapter);
        // The same detector is the touch listener and is queried on click. Only a left-to-right
        // swipe leads to the delete prompt. A plain tap edits the entry in
        // OrgUnorgAddCropProductActivity, whose result replaces this row.
        final SwipeDetector swipeDetector = new SwipeDetector();
        unorgEntryList.setOnTouchListener(swipeDetector);
        unorgEntryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A swipe in any direction other than LR does nothing. Only a click with no swipe
                // at all opens the editor.
                if (swipeDetector.swipeDetected()) {
                    if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                        DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                // On confirm, the row's crop goes back into the pool and is
                                // re-sorted, so the crop dialog offers it again. The row at the
                                // clicked position is then removed.
                                Map<String, Object> selItem = dataList.get(position);
                                crops.add((Crop) selItem.get("Crop"));
                                crops = new CropQuickSort().sort(crops);
                                dataList.remove(position);
                                unorgEntryAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        };
                        DialogGenerator dialogGenerator = new DialogGenerator(getActivity(), dialogButtonInterface);
                        dialogGenerator.showAlertDialog("Are you sure?", "You want to delete this item", R.layout.dialog_general);
                    }
                } else {
                    editedPosition = position;
                    Intent intent = new Intent(getActivity(), OrgUnorgAddCropProductActivity.class);
                    // The row goes out as JSON under the same keys. The EDIT branch of
                    // onActivityResult reads it back.
                    intent.putExtra("Crop", new Gson().toJson(dataList.get(position).get("Crop")));
                    intent.putExtra("Product List", new Gson().toJson(dataList.get(position).get("Product List")));
                    startActivityForResult(intent, OrganizedMeetingFragment.EDIT_REQUEST_CODE);
                }
            }
        });
        addUnorgEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUnorgEntry();
            }
        });
        // The AV van switch may be missing from the layout, so its listener is attached only when
        // it was found.
        if(switchAv!=null)
        {
            switchAv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAVVan();
                }
            });
        }
        // Every change to the contact text reruns onContactChange, which looks up the farmer once
        // the number is complete.
        edtFarmerContact.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onContactChange();
            }
        });
        edtFarmerCount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                changeFarmerCount();
            }
        });
        edtFarmerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onFarmerNameChange();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void addUnorgEntry() {
        // The add control stays unclickable while this method runs and becomes clickable again
        // when it returns.
        addUnorgEntry.setClickable(false);

        // The product dialog's positive callback builds the row from selectedCrop, which the crop
        // dialog's click sets first.
        DialogGenerator productDialog = new DialogGenerator(getActivity(), new MultiDialogInterface() {
            @Override
            public void onPositiveClick(List<Integer> selectedIndexes) {
                List<Product> productList = new ArrayList<Product>();
                // The indexes point into products, the same list given to the dialog. For example,
                // [0, 2] picks the first and third products.
                for (int i : selectedIndexes) {
                    productList.add(products.get(i));
                }
                Map<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("Crop", selectedCrop);
                hashMap.put("Product List", productList);
                dataList.add(hashMap);
                // Taking the chosen crop out of the pool means the same crop cannot be added to a
                // second row.
                crops.remove(selectedCrop);
                unorgEntryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        DialogGenerator cropDialog = new DialogGenerator(getActivity(), new SingleClickDialogInterface() {
            @Override
            public void onButtonClick(int position) {
                selectedCrop = crops.get(position);
                // A fresh boolean array is all false, so every product starts unchecked.
                productDialog.multiListCheckDialogForProduct(products, new boolean[products.size()]);
            }
        });
        // An empty pool means every active crop already has a row, so the user gets an alert
        // instead of the crop dialog.
        if (!crops.isEmpty()) {
            cropDialog.singleSelectDialogForCrop(crops);
        } else {
            AlertDialogAction alertDialogAction = new AlertDialogAction();
            DialogGenerator dialog = new DialogGenerator(getActivity(), alertDialogAction);
            dialog.showSingleAlertDialog("Alert!", "You have already added all possible crops!",
                    R.layout.dialog_message);
        }
        addUnorgEntry.setClickable(true);
    }

    protected void setAVVan() {
        // Each click inverts the flag: two clicks bring it back to false.
        isAVVanRequired = !isAVVanRequired;
    }


    /**
     * Reports whether anything has been entered: any row, a nonzero parsed count or non-empty
     * contact text. For example, typing only "3" into the count makes numAttendedFarmers 3, so
     * this returns true. The result is also stored in isNewMeetingPresent.
     */
    public boolean isMeetingPresent()
    {
        if(dataList.isEmpty() && numAttendedFarmers==0 && edtFarmerContact.getText().toString().isEmpty())
        {
            isNewMeetingPresent = false;
        }
        else
        {
            isNewMeetingPresent = true;
        }
        return isNewMeetingPresent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add control is made clickable again for every result, whatever its code.
        addUnorgEntry.setClickable(true);
        // An ADD result with RESULT_OK appends the returned crop and products as a new row.
        if (requestCode == OrganizedMeetingFragment.ADD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Gson gson = new Gson();
            Crop crop = gson.fromJson(data.getStringExtra("Crop"), Crop.class);
            List<Product> productList = gson.fromJson(data.getStringExtra("Product List"), new TypeToken<List<Product>>() {
            }.getType());
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("Crop", crop);
            hashMap.put("Product List", productList);
            dataList.add(hashMap);
            unorgEntryAdapter.notifyDataSetChanged();
        } else if (requestCode == OrganizedMeetingFragment.EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Gson gson = new Gson();
            Crop crop = gson.fromJson(data.getStringExtra("Crop"), Crop.class);
            List<Product> productList = gson.fromJson(data.getStringExtra("Product List"), new TypeToken<List<Product>>() {
            }.getType());
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("Crop", crop);
            hashMap.put("Product List", productList);
            // The entry's former crop can be picked again from "+ add", and its new one can't.
            crops.add((Crop) dataList.get(editedPosition).get("Crop"));
            // The returned crop is removed from the pool using Crop's equality, since it is a
            // newly deserialized object.
            crops.remove(crop);
            crops = new CropQuickSort().sort(crops);
            // Inserting first and then removing the shifted old row keeps the row in place.
            // Editing index 1 of [A,B,C] gives [A,B',B,C], and removing index 2 leaves [A,B',C].
            dataList.add(editedPosition, hashMap);
            dataList.remove(editedPosition + 1);
            unorgEntryAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {
        // The rule's message is set as the error on the failing view, which is cast to EditText,
        // and then the soft keyboard is closed.
        String message = rule.getFailureMessage();
        EditText editText = (EditText) view;
        editText.setError(message);
        mActivityContext.closeSoftKeyboard();
    }

    @Override
    public void onValidationSucceeded() {
        // Checks run in order: at least one row, then a nonzero farmer count, and only then the
        // summary dialog. The first failure stops the rest.
        mActivityContext.closeSoftKeyboard();
        if (dataList.isEmpty()) {
            AlertDialogAction alertDialogAction = new AlertDialogAction();
            DialogGenerator dialog = new DialogGenerator(getActivity(), alertDialogAction);
            dialog.showSingleAlertDialog("Alert!", "Please Add a Crop and Product.", R.layout.dialog_message);
        } else if (getFarmerCount() == 0) {
            edtFarmerCount.setError(VALIDATION_FARMER_COUNT);
        } else {
            DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    // On confirm, the meeting check receives this fragment as its
                    // MeetingServiceInterface callback.
                    meetingService.isMeetingAttendedByTm(getMeetingServiceInterface());
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            };
            DialogGenerator dialog = new DialogGenerator(getActivity(), dialogButtonInterface);
            // The summary dialog shows the rows and the raw text of the count, contact and name
            // fields.
            dialog.snapshotUnorganised(dataList, edtFarmerCount.getText().toString(), edtFarmerContact.getText().toString(),
                    edtFarmerName.getText().toString());
        }
    }

    protected void onFarmerNameChange() {
        // Each edit clears the name error and attaches a new Done handler. That handler hides the
        // keyboard and moves focus to the card, and it returns false so the default editor action
        // still runs.
        edtFarmerName.setError(null);

        edtFarmerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtFarmerName.getWindowToken(), 0);
                    cardView.requestFocus();
                }
                return false;
            }
        });
    }

    protected void changeFarmerCount()
    {
        isNewMeetingPresent = true;
        try {
            numAttendedFarmers = getFarmerCount();
        } catch (NumberFormatException e) {
            numAttendedFarmers = 0;
        }
    }

    /**
     * A valid first digit with fewer than ten characters changes nothing. At exactly ten
     * characters the error is cleared and the farmer is looked up. Any other first digit,
     * including empty text, hides the name field and sets the phone error. For example, "98765"
     * does nothing, "9876543210" runs the lookup, and "5" shows the error.
     */
    protected void onContactChange() {
        isNewMeetingPresent = true;
        String phn = edtFarmerContact.getText() + "";
        if (phn.startsWith("6") || phn.startsWith("7") || phn.startsWith("8") || phn.startsWith("9")) {
            if (phn.length() == 10) {
                edtFarmerContact.setError(null);
                Farmer farmer = customerService.getFarmerByContact(edtFarmerContact.getText().toString());
                this.farmer = farmer;
                // With no match, the name field is cleared and made editable. With a match, it
                // shows the stored name and is locked, so the existing farmer is reused.
                if (farmer == null) {
                    farmerExists = false;
                    edtFarmerName.setText("");
                    edtFarmerName.setHint("Enter the farmer's name");
                    edtFarmerName.setEnabled(true);
                } else {
                    farmerExists = true;
                    edtFarmerName.setText(farmer.getName());
                    edtFarmerName.setEnabled(false);
                }
                edtFarmerName.setVisibility(View.VISIBLE);
                imgFarmerName.setVisibility(View.VISIBLE);
            }
        } else {
            edtFarmerName.setVisibility(View.INVISIBLE);
            edtFarmerContact.setError(VALIDATION_PHONE);
        }
    }

    /**
     * Throws NumberFormatException on empty or non-numeric text. Among the callers here, only
     * changeFarmerCount catches it.
     */
    public int getFarmerCount() {
        return Integer.parseInt(edtFarmerCount.getText().toString());
    }

    @Override
    public void confirmMeeting(boolean confirmed) {
        // A new Farmer is saved locally and sent to the server only when the contact lookup found
        // none. If saving throws SQLException, it is logged and no meeting is created.
        if (!farmerExists) {
            try {
                // The new farmer's location comes from the application's last village, and its
                // cultivated area starts at 0.
                farmer = new Farmer();
                farmer.setName((edtFarmerName.getText().toString()));
                farmer.setPhone(edtFarmerContact.getText().toString());
                Location location = new Location();
                location.setGeo(FoMobilityApplication.getLastVillage());
                farmer.setTotalCultivatedArea(0);
                farmer.setLocation(location);

                CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
                customerDAO.persist(farmer);
                customerService.sendCreatedFarmerToServer(farmer);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
                Toast.makeText(getActivity(), "Unable to save the farmer", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The count must be read before the field is cleared.
        farmerCount = getFarmerCount();
        edtFarmerCount.setText("");
        // Clearing the contact triggers onContactChange. Empty text fails the first-digit check
        // there and sets the phone error, which the next line removes.
        edtFarmerContact.setText("");
        edtFarmerContact.setError(null);
        // The rows, the count, the AV van flag and the farmer, whether found or newly saved, are
        // passed on to create the meeting, and then the host activity closes.
        meetingService.createUnorganizedMeeting(dataList,farmerCount,isAVVanRequired,farmer,confirmed);
        Toast.makeText(getActivity(), "Unorganized Meeting Added", Toast.LENGTH_SHORT).show();

        mActivityContext.finish();
    }

    @Override
    public MeetingServiceInterface getMeetingServiceInterface() {
        return this;
    }
}
