/*
 * Shows one retailer's details inside a one-to-one activity and gathers what a new retailer
 * meeting needs: the products in demand, picked in a multi-check dialog, and an optional shop
 * photo, taken once camera and storage permissions are granted. onCreateView binds the views,
 * fills them from the host's current entity and loads the active products in sorted order. A
 * positive answer in the products dialog records the chosen ids and unlocks the photo control.
 * confirmationDialog lists the chosen names and, on a positive answer, asks the meeting service
 * about attendance. The service answers through confirmMeeting, which saves the meeting with those
 * ids and the stored photo string, then closes the host.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.customui.RoundedImageView;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingServiceInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.sorter.ProductQuickSort;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.PermissionHandler;
import com.torrarex.fomobility.utils.ProgressStringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewRetailerFragment extends Fragment implements MeetingServiceInterface, PermissionHandlerIntf {
    private final String                  TAG               = ViewRetailerFragment.class.getSimpleName    ();
    private       TextView                txtRetailerName;
    private       TextView                txtPhoneNumber;
    private       TextView                txtRevenue;
    private       TextView                txtLacYear;
    private       TextView                txtLastVisitDate;
    private       TextView                txtEventPhoto;
    private       RoundedImageView        imgEventPhoto;
    private       ImageView               imgEdit;
    private       TextView                txtProductCount;
    private       ImageView               imgCall;
    private       ImageView               imgProducts;
    private       FarmerRetailerOneToOneActivity mActivityContext;
    private       Retailer                retailer;
    private       ImageManager            imageManager;
    /**
     * Filled at the end of onCreateView, in sorted order, so a position here is the same position
     * in isProductChecked and in the dialog's returned indices.
     */
    private       List<Product>           products                        = null;
    /**
     * Uri of the picked photo, shown in the view and passed to the confirmation dialog; imageURI
     * below is the string from getImageToMeeting that the saved meeting gets.
     */
    private       Uri                     imageUri                        = null;
    private       String                  imageURI;
    private       MeetingService          meetingService ;
    /**
     * Rebuilt from scratch on each positive products click and null before the first one.
     */
    private       List<Long>              productIds;
    /**
     * True once a positive products click chose at least one product; cleared by saveMeeting.
     */
    private       boolean                 isNewMeetingPresent;
    private       boolean[]               isProductChecked;
    /**
     * Static, so every instance shares it; reset in each onCreateView and set only when a picked
     * image gives a non-null Uri.
     */
    private static boolean                shopPhotoDone;

    public static boolean isShopPhotoDone() {
        return shopPhotoDone;
    }

    public static void setShopPhotoDone(boolean shopPhotoDone) {
        ViewRetailerFragment.shopPhotoDone = shopPhotoDone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be a FarmerRetailerOneToOneActivity; any other host throws
        // ClassCastException here.
        mActivityContext = (FarmerRetailerOneToOneActivity)getActivity();
        // Also after the system recreates this fragment, the host's save reaches it.
        mActivityContext.setViewRetailerFragment(this);
        imageManager  = new ImageManager(mActivityContext, this);
        meetingService = new MeetingService(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_retailer, container, false);
        // Each new view starts with no shop photo recorded.
        setShopPhotoDone(false);
        txtRetailerName   = (TextView) view.findViewById(R.id.txt_retailer_name_value);
        txtPhoneNumber    = (TextView) view.findViewById(R.id.txt_retailer_phone_value);
        txtRevenue         = (TextView) view.findViewById(R.id.txt_retailer_sales_value);
        txtLacYear        = (TextView) view.findViewById(R.id.txt_lacyear);
        txtEventPhoto     = (TextView) view.findViewById(R.id.txt_event_photo);
        txtLastVisitDate  = (TextView) view.findViewById(R.id.txt_last_visit_date_value);
        imgEdit           =  view.findViewById(R.id.img_edit);
        imgCall           =  view.findViewById(R.id.img_call);
        imgEventPhoto     =  view.findViewById(R.id.img_event_photo);
        imgProducts       =  view.findViewById(R.id.img_products);
        txtProductCount   =  view.findViewById(R.id.txt_product_count);
        // Stays disabled until a products choice is confirmed or an activity result arrives; both
        // paths enable it.
        imgEventPhoto.setEnabled(false);
        // Needs the text views bound above and the host entity to be a Retailer.
        setDetails();


        imgEventPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The chooser is not opened here; it opens in onPermissionGranted once the request
                // under this code succeeds.
                PermissionHandler.onPermissionRequest(getContext(), ViewRetailerFragment.this, ViewRetailerFragment.this, permissions, PermissionConstant.CAMERA_AND_STORAGE_PERMISSION);

            }
        });

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialer dialer = new Dialer(getActivity());
                dialer.showDialer(retailer.getPhone());

            }
        });


        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mActivityContext, AddRetailerActivity.class);
                Bundle bundle = new Bundle();
                // The edit screen's result returns to onActivityResult under ADD_EDIT_ENTITY_CODE,
                // which redraws the details.
                bundle.putLong("retailer_id",retailer.getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, IntentConstants.ADD_EDIT_ENTITY_CODE);
            }
        });

        imgProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogGenerator(mActivityContext, new MultiDialogInterface() {
                    @Override
                    public void onPositiveClick(List<Integer> indices) {
                        int size = indices.size();
                        productIds = new ArrayList<>();
                        // Indices are positions in products, so choosing positions 0 and 2 stores
                        // the ids of the first and third sorted products and shows "2 Products In
                        // Demand".
                        for (int i = 0; i < indices.size(); i++) {
                            productIds.add(products.get(indices.get(i)).getId());
                        }
                        // An empty choice clears the meeting flag, yet the steps below still
                        // enable the photo and mark the products icon active.
                        if(size == 0)
                        {
                            txtProductCount.setText("Products Demanded");
                            isNewMeetingPresent=false;
                        }
                        else if (size == 1){
                            isNewMeetingPresent=true;
                            txtProductCount.setText("One Product In Demand");
                        }
                        else{
                            isNewMeetingPresent=true;
                            txtProductCount.setText(size + " Products In Demand");
                        }

                        imgEventPhoto.setEnabled(true);
                        imgProducts.setImageResource(R.drawable.product_demanded_active);

                        // The placeholder is set only while no photo is picked, so a chosen photo
                        // is not replaced.
                        if(imageUri==null){
                            imgEventPhoto.setImageResource(R.drawable.field_day_event_photo_active);

                        }
                        txtEventPhoto.setTextColor(getResources().getColor(R.color.black));
                        txtProductCount.setTextColor(getResources().getColor(R.color.black));

                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }).multiListCheckDialogForProduct(products, isProductChecked);
            }
        });

        try {
            // A failure here is only logged and the view is still returned; if the sort fails,
            // products keeps the unsorted list.
            products = new BaseDAO(FoMobilityApplication.getDatabase()).getActiveModelList(Product.class);
            products = new ProductQuickSort().sort(products);
            // Sized after sorting, so entry i belongs to products.get(i).
            isProductChecked=new boolean[products.size()];

        }catch (Exception ex){
            XLog.Log.e(TAG, ex.getMessage(), ex);
        }

        return view;
    }

    public void setDetails(){
        // Reads the host's entity on every call, so after an edit it shows the reloaded retailer.
        retailer = (Retailer)mActivityContext.getEntity();
        txtRetailerName.setText(ProgressStringUtils.toTitleCase(retailer.getShopName()));
        txtPhoneNumber.setText(retailer.getPhone());
        // A null or zero last visit leaves the date text as it was.
        if(retailer.getLastVisit() != null && retailer.getLastVisit() != 0) {
            txtLastVisitDate.setText(CalendarUtils.getDate(retailer.getLastVisit(), "dd-MM-yyyy"));
        }
        Calendar calendar = Calendar.getInstance();
        // The label names the year before the current calendar year.
        txtLacYear.setText("Lakhs in " + (calendar.get(Calendar.YEAR)-1));
        Double lacSale = retailer.getRevenue();
        // The number is joined to a space; a null revenue shows as "null ".
        txtRevenue.setText((lacSale) + " ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every result, including edit results, so the photo control is usable
        // afterwards.
        imgEventPhoto.setEnabled(true);
        imgEventPhoto.setClickable(true);
        if(requestCode == IntentConstants.ADD_EDIT_ENTITY_CODE && resultCode == IntentConstants.ADD_EDIT_DONE_ENTITY_CODE) {
            // The host reloads the retailer by id before setDetails redraws from it.
            mActivityContext.setEntity(retailer.getId());
            setDetails();
            // Stores the current last village again, then refreshes the selected village in the
            // top view.
            FoMobilityApplication.setLastVillage(FoMobilityApplication.getLastVillage());
            TopViewFragment.setSelectedVillage();

        }else if(requestCode == ImageManager.REQUEST_GALLERY_IMAGE || requestCode == ImageManager.REQUEST_CAPTURE_IMAGE){
            // results of the image selector
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null Uri leaves the photo, the flag and the stored string unchanged.
                    imageUri = imageManager.onActivityResult(requestCode, resultCode, intent);
                    if(imageUri != null) {
                        setShopPhotoDone(true);
                        imgEventPhoto.setImageURI(imageUri);
                        // saveMeeting stores this string with the meeting, not the Uri.
                        imageURI =  meetingService.getImageToMeeting(imageUri);
                    }
                } catch (IOException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                }
            }
            imgEventPhoto.setClickable(true);
        }
    }

    public void confirmationDialog(){
        DialogGenerator dialog = new DialogGenerator(mActivityContext, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog alertDialog) {
                // Passes this fragment as the callback, so the answer arrives in confirmMeeting.
                meetingService.isMeetingAttendedByTm(getMeetingServiceInterface());
                alertDialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog alertDialog) {
                alertDialog.dismiss();
            }
        });
        // Expects productIds set by a positive products click; each id is matched to the first
        // product with that id.
        List<String> productName = new ArrayList<>();
        for (Long productId : productIds){
            for (Product product : products){
                if(product.getId() == productId){
                    productName.add(product.getName());
                    break;
                }
            }
        }
        // The dialog shows the product names along with the picked photo Uri, which may be null.
        dialog.retailerOneToOneMeetingConfirmationDialog(productName, imageUri);
    }

    public void saveMeeting(boolean attendedByTm){
        // Cleared first so isMeetingPresent reports false once saving starts; the retailer is read
        // fresh from the host, not from the retailer field.
        isNewMeetingPresent=false;
        meetingService.createMeetingOfRetailer(productIds,(Retailer) mActivityContext.getEntity(), imageURI, attendedByTm);
    }

    public void setNewMeetingPresent(boolean newMeetingPresent) {
        isNewMeetingPresent = newMeetingPresent;
    }

    public boolean isMeetingPresent() {
        return isNewMeetingPresent;
    }

    @Override
    public void confirmMeeting(boolean attendedByTm) {
        // Saving, then the toast, then finishing the host; the host closes only after the meeting
        // is created.
        saveMeeting(attendedByTm);
        Toast.makeText(mActivityContext,"Meeting Added",Toast.LENGTH_SHORT).show();
        mActivityContext.finish();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes this fragment so the handler can report to onPermissionGranted or
        // onPermissionRejected for the camera and storage request.
        PermissionHandler.handlePermissionResponse(PermissionConstant.CAMERA_AND_STORAGE_PERMISSION,requestCode, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        // The chooser's result comes back through onActivityResult under the gallery or capture
        // request code.
        new DialogGenerator(getActivity()).imageSelector(imageManager);
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(getContext(),"Permission denied",Toast.LENGTH_LONG).show();
        // A refusal re-enables the photo control so the user can try again.
        imgEventPhoto.setEnabled(true);
        imgEventPhoto.setClickable(true);
    }

    @Override
    public MeetingServiceInterface getMeetingServiceInterface() {

        // Returns this fragment, so confirmMeeting receives the attendance answer.
        return this;
    }

}
