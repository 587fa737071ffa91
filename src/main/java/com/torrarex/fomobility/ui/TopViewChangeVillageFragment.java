/*
 * Toolbar and village header for meeting screens. It shows the last chosen village with its two
 * parent geography names, opens SelectLocationActivity to change it, and offers a done check gated
 * on fine-location permission. The village views and selection are static, so setSelectedVillage
 * can be called without an instance to refresh whichever header is bound. onDestroyView unbinds
 * the views only if this view still owns them. After permission is granted, onPermissionGranted
 * checks the host's meeting type and calls the host or its fragments to confirm, validate or
 * create the meeting.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.intf.MeetingInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.PermissionHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TopViewChangeVillageFragment extends Fragment implements PermissionHandlerIntf {

    /**
     * Set by newInstance and read again from the arguments in onCreateView, so the toolbar title
     * survives recreation.
     */
    private String title;
    private Toolbar toolbar;
    private Activity activity;
    private ImageView imgDone;
    /**
     * Static and shared by every instance: each onCreateView overwrites them with its own views,
     * so static refreshes update the most recently created header.
     */
    private static TextView villageName;
    private static TextView villageDesc;
    private FoMobilityApplication appContext;
    private static Geo geoSelection;
    /**
     * Assigned in onCreateView from the host activity's class name, so it holds the name from the
     * last created instance.
     */
    private static String TAG;
    private static final String DONE_ALERT_TITLE = "Alert!";
    private static final String MSG_CROP_NOT_DONE = "Please Select a Crop.";
    private static final String MSG_PRODUCT_NOT_DONE = "Please Select a Product.";
    private static final String MSG_FARMERS_NOT_DONE = "Please Enter the Number of Farmers.";
    private static final String MSG_EVENT_IMG_NOT_DONE = "Please Submit an Event Image.";
    private MeetingInterface meetingActivity;

    public static TopViewChangeVillageFragment newInstance(String title) {
        TopViewChangeVillageFragment f = new TopViewChangeVillageFragment();
        f.title = title;
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        appContext = (FoMobilityApplication) getActivity().getApplicationContext();
        // The host must implement MeetingInterface; this cast throws ClassCastException otherwise.
        meetingActivity = (MeetingInterface) getActivity();
        TAG = activity.getClass().getSimpleName();
        View rootView = inflater.inflate(R.layout.fragment_topview_change_village,
                container, false);

        RelativeLayout vh = rootView.findViewById(R.id.rlt_village_holder);

        villageName = (TextView) rootView
                .findViewById(R.id.txt_current_village_name);
        villageDesc = (TextView) rootView
                .findViewById(R.id.txt_current_village_desc);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        vh.setBackgroundColor(FoMobilityApplication.getAppColor());

        toolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.back));
        // The argument value overrides the field, which is unset after the system recreates the
        // fragment.
        if (getArguments() != null)
            title = getArguments().getString("title");
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                }
            }
        });
        imgDone = (ImageView) toolbar.findViewById(R.id.check);
        // The check icon is made visible only for an OrganizedUnorganizedMeetingActivity host;
        // other hosts keep the layout's own visibility.
        if(meetingActivity instanceof OrganizedUnorganizedMeetingActivity)
            imgDone.setVisibility(View.VISIBLE);

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                // The fragment is passed to PermissionHandler in both roles; the outcome returns
                // through onRequestPermissionsResult to onPermissionGranted or
                // onPermissionRejected.
                PermissionHandler.onPermissionRequest(getContext(),TopViewChangeVillageFragment.this, TopViewChangeVillageFragment.this, permissions, PermissionConstant.LOCATION_PERMISSION);
            }
        });

        // Looks up the same holder as vh above, so tapping anywhere on the village area opens the
        // picker.
        RelativeLayout relVillage = rootView.findViewById(R.id.rlt_village_holder);
        relVillage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity,
                        SelectLocationActivity.class);
                // Started from the fragment, so the picker's result is delivered to this
                // fragment's onActivityResult.
                startActivityForResult(intent, IntentConstants.CHANGE_VILLAGE_CODE);
            }
        });

        setSelectedVillage();
        return rootView;
    }

    public static void setSelectedVillage() {

        geoSelection = FoMobilityApplication.getLastVillage();

        // A missing parent name marks a partly loaded village; it is loaded in full by id and
        // stored back, so later calls skip the query. On SQLException the partial selection stays.
        if(geoSelection.getParentGeography().getGeographyName() == null){
            try {
                geoSelection = new GeoDAO(FoMobilityApplication.getDatabase()).getDetailVillage(geoSelection.getId());
                FoMobilityApplication.setLastVillage(geoSelection);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(),e);
            }
        }


        // The cached selection is refreshed even when no header is bound; only the text update is
        // skipped.
        if (villageName == null || villageDesc == null) {
            return;
        }
        villageName.setText(geoSelection.getGeographyName());
        // Builds "parent, grandparent", for example a village under a block under a district shows
        // "Block, District".
        villageDesc.setText(geoSelection.getParentGeography()
                .getGeographyName()+", "+ geoSelection.getParentGeography().getParentGeography()
                .getGeographyName());
    }
    @Override
    public void onDestroyView() {
        // Clears the shared views only if they still point at this view's text view; if a newer
        // header already took the fields, they are left for it.
        if (getView() != null && villageName == getView().findViewById(R.id.txt_current_village_name)) {
            villageName = null;
            villageDesc = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is compared; any result equal to CHANGED_VILLAGE_CODE reloads from
        // the application's last village, whatever the request code.
        if (IntentConstants.CHANGED_VILLAGE_CODE == resultCode) {
            setSelectedVillage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHandler.handlePermissionResponse(PermissionConstant.LOCATION_PERMISSION, requestCode, grantResults, this);
    }

    @Override
    public void onPermissionRejected() {
        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionGranted() {
        ActivityUtils.turnGPSOn(getContext());
        // Meeting types not matched by this chain do nothing after permission is granted.
        if (meetingActivity.getMeetingType()== BeatPlanType.ONE_TO_ONE) {
            try {
                // Both the one-to-one and retailer branches cast the host to
                // FarmerRetailerOneToOneActivity; any exception, including a failed cast, is
                // caught and logged.
                if (((FarmerRetailerOneToOneActivity) meetingActivity).isMeetingPresent(BeatPlanType.ONE_TO_ONE)) {
                    ((FarmerRetailerOneToOneActivity) getActivity()).getViewFarmerFragment().confirmationDialog();
                    Toast.makeText((Context) meetingActivity, "Meeting Added", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText((Context) meetingActivity, "Please add a new meeting with atleast one crop", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                XLog.Log.e(TAG, e.getMessage(),e);
            }
        }
        else if (meetingActivity.getMeetingType()==BeatPlanType.RETAILER_VISIT) {
            try {
                if (((FarmerRetailerOneToOneActivity)meetingActivity).isMeetingPresent(BeatPlanType.RETAILER_VISIT)) {
                    ((FarmerRetailerOneToOneActivity) getActivity()).getViewRetailerFragment().confirmationDialog();
                    Toast.makeText((Context) meetingActivity, "Meeting Added", Toast.LENGTH_SHORT).show();
                    ((FarmerRetailerOneToOneActivity)meetingActivity).getViewRetailerFragment().setNewMeetingPresent(false);
                } else {
                    Toast.makeText(getActivity(), "Please add details of a new meeting first", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                XLog.Log.e(TAG, e.getMessage(),e);
            }
        }
        else if (meetingActivity.getMeetingType()==BeatPlanType.ORGANISED_MEETING) {
            // Validation runs on the organized or unorganized fragment's validator, which decides
            // what happens next.
            try {
                ((OrganizedUnorganizedMeetingActivity) meetingActivity).getOrganizedFragment().validator.validate();
            } catch (Exception e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        }
        else if (meetingActivity.getMeetingType()==BeatPlanType.UNORGANISED_MEETING) {
            try {
                ((OrganizedUnorganizedMeetingActivity) meetingActivity).getUnorganizedFragment().validator.validate();
            } catch (Exception e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        }
        else if (meetingActivity.getMeetingType()==BeatPlanType.FIELD_DAY) {
            // Field-day checks run in order: crop, product, farmers, event image. The first unmet
            // one shows its alert and stops; only when all pass does the host create the meeting.
            AlertDialogAction alertDialogAction = new AlertDialogAction();
            if(!FieldDayActivity.isCropDone())
                new DialogGenerator(getActivity(),alertDialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_CROP_NOT_DONE, R.layout.dialog_message);
            else if (!FieldDayActivity.isProductDone())
                new DialogGenerator(getActivity(),alertDialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_PRODUCT_NOT_DONE, R.layout.dialog_message);
            else if (!FieldDayActivity.isFarmerDone())
                new DialogGenerator(getActivity(),alertDialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_FARMERS_NOT_DONE, R.layout.dialog_message);
            else if (!FieldDayActivity.isEventDone())
                new DialogGenerator(getActivity(),alertDialogAction).showSingleAlertDialog(DONE_ALERT_TITLE, MSG_EVENT_IMG_NOT_DONE, R.layout.dialog_message);
            else
                ((FieldDayActivity)getActivity()).createMeeting();
        }
    }
}
