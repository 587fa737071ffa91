/*
 * Builds the header shown above meeting screens. It colors the toolbar and the village strip with
 * the app color, sets the title from the arguments, and fills in the village name plus a
 * parent/grandparent description from the last village stored in the application. The back arrow
 * asks the host activity, through MeetingInterface, which meeting type it runs and whether a
 * meeting exists. It then shows a discard prompt or goes back. The check icon first requests fine
 * location through PermissionHandler, and onRequestPermissionsResult hands the system's answer
 * back to it. The per-type checks and the save run in onPermissionGranted.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.PermissionHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TopViewFragment extends Fragment implements PermissionHandlerIntf
{
    private static final String TAG                 	= TopViewFragment.class.getSimpleName();
    private static final String DONE_ALERT_TITLE 		= "Alert!";
    private static final String ARG_TITLE               = "title";

    /**
     * For a field day, onPermissionGranted checks crop, product and farmers in that order and
     * shows the message for the first requirement that is not met.
     */
    private static final String MSG_CROP_NOT_DONE       = "Please Select a Crop.";
    private static final String MSG_PRODUCT_NOT_DONE    = "Please Select a Product.";
    private static final String MSG_FARMERS_NOT_DONE    = "Please Enter the Number of Farmers.";
    private static final String MSG_EVENT_IMG_NOT_DONE  = "Please Submit an Event Image.";


    private Toolbar toolbar;
    /**
     * Static so that setSelectedVillage can run without an instance; it writes to the views from
     * the most recent onCreateView, and skips the header when no view is currently present.
     */
    private static TextView villageName;
    private static TextView villageDesc;
    /**
     * Starts empty and is replaced in onCreateView only when the arguments contain the title key.
     */
    private String title = "";

    /**
     * Holds the village last read by setSelectedVillage. Because the field is static, all
     * instances share it.
     */
    private static Geo selectedGeo;
    private ImageView imgDone;
    
    /**
     * Assigned in onCreateView by casting the host activity. A host that does not implement
     * MeetingInterface therefore throws ClassCastException there. The field is null only when the
     * fragment had no activity.
     */
    MeetingInterface meetingActivity = null;
    /**
     * The title is also kept in the arguments bundle, so a fragment the framework recreates on
     * its own keeps it.
     */
    public static TopViewFragment newInstance(String title)
    {
        TopViewFragment fragment = new TopViewFragment();
        fragment.title = title;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }


    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_topview, container, false);

        RelativeLayout rlt_village_holder = (RelativeLayout) view.findViewById(R.id.rlt_village_holder);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        villageName = (TextView) view.findViewById(R.id.txt_current_village_name);
        villageDesc = (TextView) view.findViewById(R.id.txt_current_village_desc);

        // The arguments take priority over the field, so a fragment the framework recreated, whose
        // field starts empty, still shows the saved title.
        if (getArguments() != null && getArguments().containsKey(ARG_TITLE))
        {
            title = getArguments().getString(ARG_TITLE);
        }
        toolbar.setTitle(title);
        FoMobilityApplication app = (FoMobilityApplication) this.getActivity().getApplication();
        // The toolbar and the village strip take the same application-wide color, so the header
        // appears as one block.
        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        rlt_village_holder.setBackgroundColor(FoMobilityApplication.getAppColor());

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this.getActivity(), R.drawable.back));

        meetingActivity = (MeetingInterface) getActivity();
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // When no host was captured, a tap on the back arrow is ignored.
                    if(meetingActivity != null)
                    {
                        // When a one-to-one or retailer-visit meeting exists, the host's own
                        // dialog handles leaving. Both branches cast the host to
                        // FarmerRetailerOneToOneActivity. Any other host reporting these types
                        // throws, and the catch below logs it.
                        if(meetingActivity.getMeetingType() == BeatPlanType.ONE_TO_ONE && meetingActivity.isMeetingPresent(BeatPlanType.ONE_TO_ONE))
                        {
                            ((FarmerRetailerOneToOneActivity) meetingActivity).showDialog();
                        }
                        else if (meetingActivity.getMeetingType() == BeatPlanType.RETAILER_VISIT && meetingActivity.isMeetingPresent(BeatPlanType.RETAILER_VISIT))
                        {
                            ((FarmerRetailerOneToOneActivity) meetingActivity).showDialog();
                        }
                        else if (meetingActivity.getMeetingType() == BeatPlanType.DEMO && meetingActivity.isMeetingPresent(BeatPlanType.DEMO))
                        {
                            // A demo with a meeting present asks for confirmation first. The
                            // positive button dismisses the dialog and finishes the activity,
                            // which drops unsaved input. The negative button only dismisses it.
                            DialogGenerator generator = new DialogGenerator((Context) meetingActivity,
                                    new DialogButtonInterface()
                                    {
                                        @Override
                                        public void onPositiveClick(Dialog dialog)
                                        {
                                            dialog.dismiss();
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onNegativeClick(Dialog dialog)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                            generator.showAlertDialog("Are you sure?",
                                            "You want to go back without saving", R.layout.dialog_general);
                        }
                        else if(meetingActivity instanceof  DemoActivity)
                        {
                            getActivity().onBackPressed();
                        }

                        else
                        {
                            // No meeting is in progress, so back proceeds as normal.
                            getActivity().onBackPressed();
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A failure in the type checks or casts is logged, and the tap has no further
                    // effect.
                    XLog.Log.e(TAG, ex.getMessage(), ex);
                }
            }
        });

        imgDone = (ImageView) toolbar.findViewById(R.id.check);

        // The check icon is hidden while a demo host shows its options fragment and on the farmer
        // meeting choice screen, and shown everywhere else. This is decided once per view
        // creation, so a later fragment change inside the host does not update it.
        if(meetingActivity instanceof  DemoActivity && ((DemoActivity) meetingActivity).getActiveFragment() instanceof  DemoOptionsFragment)
        {
            imgDone.setVisibility(View.GONE);
        }
        else if(meetingActivity instanceof FarmerMeetingChoiceActivity)
        {
            imgDone.setVisibility(View.GONE);
        }
        else
        {
            imgDone.setVisibility(View.VISIBLE);
        }
        imgDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Location permission is needed before saving. LOCATION_PERMISSION is the request
                // code that onRequestPermissionsResult later matches.
                List<String> listPermissionsNeeded = new ArrayList<>();

                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

                PermissionHandler.onPermissionRequest(getContext(), TopViewFragment.this,
                        TopViewFragment.this, listPermissionsNeeded,
                        PermissionConstant.LOCATION_PERMISSION);
            }
        });
        // Fills in the header now that the static text views point at this view.
        setSelectedVillage();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Clears the static views only while they still belong to this fragment's view. If another
        // instance inflated later, its views stay in place for it.
        if (getView() != null && villageName == getView().findViewById(R.id.txt_current_village_name))
        {
            villageName = null;
            villageDesc = null;
        }
        super.onDestroyView();
    }

    /**
     * Reads the last village from the application. When its parent name is missing, it reloads the
     * village with its parents through GeoDAO and stores the result back, so later calls skip the
     * query. The description reads "parent, grandparent": a village whose parent is Block and
     * whose grandparent is District shows "Block, District".
     */
    public static void setSelectedVillage()
    {

        selectedGeo = FoMobilityApplication.getLastVillage();
        if (selectedGeo.getParentGeography().getGeographyName() == null)
        {
            try
            {
                GeoDAO geoDAO = new GeoDAO(FoMobilityApplication.getDatabase());
                selectedGeo = geoDAO.getDetailVillage(selectedGeo.getId());
                FoMobilityApplication.setLastVillage(selectedGeo);
            }
            catch (SQLException ex)
            {
                // On a SQL error the stored village is kept and still written to the header.
                // There, string concatenation renders a null parent name as "null".
                XLog.Log.e(TAG, ex.getMessage(), ex);
            }
        }

        // Can be called statically while no header view exists. The lookup and caching above still
        // happen in that case.
        if (villageName == null || villageDesc == null)
        {
            return;
        }
        villageName.setText(selectedGeo.getGeographyName());
        villageDesc.setText(selectedGeo.getParentGeography().getGeographyName() +
                ", " +
                selectedGeo.getParentGeography().getParentGeography().getGeographyName());
    }


    /**
     * Runs the save flow chosen by meeting type. Each type either shows what is missing or hands
     * off to the host's fragment or activity.
     */
    @Override
    public void onPermissionGranted()
    {
        //turn on the Gps programatically
        ActivityUtils.turnGPSOn(getContext());

        if(meetingActivity.getMeetingType() == BeatPlanType.ONE_TO_ONE)
        {
            try
            {

                // A one-to-one save needs an existing meeting. Only then does the farmer
                // fragment's confirmation dialog open.
                if(!((FarmerRetailerOneToOneActivity)meetingActivity).isMeetingPresent(BeatPlanType.ONE_TO_ONE))
                {
                    Toast.makeText((Context) meetingActivity, "Please add a new meeting with atleast one crop", Toast.LENGTH_SHORT).show();
                }
                else
                    ((FarmerRetailerOneToOneActivity) getActivity()).getViewFarmerFragment().confirmationDialog();
            }
            catch (Exception ex)
            {
                XLog.Log.e(TAG, ex.getMessage(), ex);
            }
        }
        else if(meetingActivity.getMeetingType() == BeatPlanType.RETAILER_VISIT)
        {
            try
            {
                if(!((FarmerRetailerOneToOneActivity)meetingActivity).isMeetingPresent(BeatPlanType.RETAILER_VISIT))
                {
                    Toast.makeText(getActivity(), "Please add a new meeting first", Toast.LENGTH_SHORT).show();
                }
                else if(((FarmerRetailerOneToOneActivity)meetingActivity).isMeetingPresent(BeatPlanType.RETAILER_VISIT)
                        && !ViewRetailerFragment.isShopPhotoDone())
                {
                    Toast.makeText(getActivity(), "Please add a Shop Photo!" , Toast.LENGTH_SHORT).show();
                }
                else
                {
                    ((FarmerRetailerOneToOneActivity) getActivity()).getViewRetailerFragment().confirmationDialog();
                }
            }
            catch (Exception ex)
            {
                XLog.Log.e(TAG, ex.getMessage(), ex);
            }
        }
        else if(meetingActivity.getMeetingType() == BeatPlanType.DEMO)
        {
            try
            {
                // When the host is FarmerRetailerOneToOneActivity, the demo is saved through its
                // record fragment. Any other host is cast to DemoActivity, and its follow-up is
                // updated instead.
                if(meetingActivity instanceof FarmerRetailerOneToOneActivity)
                {
                    ((FarmerRetailerOneToOneActivity) meetingActivity).getRecordDemoFragment().saveDemo(meetingActivity);
                }
                else
                {
                    ((DemoActivity) meetingActivity).getViewFollowUpFragment().updateFollowUp();
                }
            }
            catch (Exception ex)
            {
                XLog.Log.e(TAG, ex.getMessage(), ex);
            }
        }
        else if(meetingActivity.getMeetingType() == BeatPlanType.FIELD_DAY)
        {
            // One AlertDialogAction serves whichever single-button message is shown.
            AlertDialogAction action = new AlertDialogAction();
            // For example, if a crop is chosen but no product, MSG_PRODUCT_NOT_DONE is shown and
            // nothing else runs. createMeeting runs only when all three checks pass.
            if(!FieldDayActivity.isCropDone())
            {
                DialogGenerator generator = new DialogGenerator(getActivity(), action);
                generator.showSingleAlertDialog(DONE_ALERT_TITLE, MSG_CROP_NOT_DONE, R.layout.dialog_message);
            }
            else if(!FieldDayActivity.isProductDone())
            {
                DialogGenerator generator = new DialogGenerator(getActivity(), action);
                generator.showSingleAlertDialog(DONE_ALERT_TITLE, MSG_PRODUCT_NOT_DONE, R.layout.dialog_message);
            }
            else if(!FieldDayActivity.isFarmerDone())
            {
                DialogGenerator generator = new DialogGenerator(getActivity(), action);
                generator.showSingleAlertDialog(DONE_ALERT_TITLE, MSG_FARMERS_NOT_DONE, R.layout.dialog_message);
            }
            else
            {
                ((FieldDayActivity) getActivity()).createMeeting();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // Forwards the system's answer to PermissionHandler, together with the code this fragment
        // requested with, and passes this fragment as the target for the granted or rejected
        // callback.
        PermissionHandler.handlePermissionResponse(
                PermissionConstant.LOCATION_PERMISSION, requestCode, grantResults, this);
    }

    @Override
    public void onPermissionRejected()
    {
        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
    }
}
