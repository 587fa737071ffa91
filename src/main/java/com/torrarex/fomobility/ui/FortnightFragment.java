/*
 * Shows the signed-in employee's beat-plan progress for the current or previous month, opens the
 * activity screens for field work, and hands the device location and territory data to an external
 * barcode app. Choosing a month in the spinner calls setBeatPlan, which starts a
 * BeatPlanAsyncService whose callbacks rebuild the row texts, colour the speed dots, set the
 * progress bar and recolour the app theme. Tapping an activity tile stores its Intent in
 * selectedMeeting and shows a village dialog; confirming the village launches that Intent, and
 * choosing a new village launches it only after SelectLocationActivity reports a change. A
 * GoogleApiClient keeps `location` up to date through onConnected, and the barcode button reads
 * that field. onCreateView assigns nearly every field, so it must run before the lifecycle and
 * click handlers that use them.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.aynctasks.BeatPlanAsyncService;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.dataentities.BeatPlanProgressData;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.BeatPlanInterface;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.ProgressStringUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * Host for the progress dashboard. It also acts as the location and connection callback for its
 * own GoogleApiClient, the click listener for the barcode button, and the button handler for the
 * GPS alert dialog.
 */
public class FortnightFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, LocationListener, DialogButtonInterface {

    /**
     * Request code for the system location settings screen opened from the GPS alert;
     * onActivityResult only reacts to the village change code, so this result has no handler.
     */
    private final static int REQ_CODE = 1;
    /**
     * Spinner positions. setBeatPlan maps position 0 to beat type 1 and position 1 to beat type 2.
     */
    public final static int POSITION_CURRENT_CYCLE = 0;
    public final static int POSITION_PREVIOUS_CYCLE = 1;
    private final static int GPS_MIN = 1;
    private final static int MIN = 1;
    /**
     * Multiplied by MIN to give the location update interval in milliseconds, 1000 * 1 = 1000 ms.
     */
    private final static int MILLI = 1000;
    /**
     * Text alpha uses the 0..1 scale, while image alpha uses 0..255, so 120 dims an image to about
     * 47% opacity.
     */
    private final static float GRAYED_OUT_ALPHA_TEXT = 0.5f;
    private final static int GRAYED_OUT_ALPHA_IMAGE = 120;
    protected static final String TAG = FortnightFragment.class.getSimpleName();
    /**
     * Static, so every instance shares the last level written by populateBeatPlanData.
     * getProgressLevel caps it at 120.
     */
    public static int progressBarLevel = 0;
    /*
     * Location Listener Variables Starts
     */
    private LocationRequest mLocationRequest;
    /*
     * Location Listener Variables Ends
     */
    public int colorRed, colorYellow, colorGreen;
    /**
     * These labels are replaced in onCreateView with localized month names before the adapter is
     * built.
     */
    private String[] beatTypeList = new String[]{"Current Month", "Previous Month"};
    private Spinner beatTypeListSpinner;
    /**
     * Intent for the tile tapped last. Each tap overwrites it, and callMeeting launches whatever
     * it holds when the dialog or the village picker returns.
     */
    private Intent selectedMeeting;
    private View inflatedView;
    private TextView farmerOneToOneProgress, demoProgress, organizedMeetingProgress, unorganizedMeetingProgress, fieldDayProgress,
            retailerOneToOneProgress, progressText;
    private LinearLayout lnrFarmerOneToOne, lnrRecordDemo, lnrOrganizedMeeting, lnrUnorganizedMeeting, lnrFieldDay, lnrRetailerOneToOne;
    private ImageView imgFarmerOneToOneProgress, imgDemoProgress, imgOrganizedMeetingProgress, imgUnorganizedMeetingProgress, imgFieldDayProgress,
            imgRetailerOneToOneProgress, farmerOneToOneImage, demoImage, organizedImage, unorganizedImage, fieldDayImage, retailerOneToOneImage;

    private TextView farmerOneToOneText, demoText, organizedText, unorganizedText, fieldDayText, retailerOneToOneText;
    private AppCompatButton btnBarCodeLauncher;
    private HomeScreenActivity mActivity;
    /**
     * Loaded on first use in setBeatPlan and reused after that.
     */
    private Long employeeId;
    private BeatPlanAsyncService beatPlanAsyncService;
    private ProgressBar progressBar;
    /**
     * setProgressDrawable swaps between these three according to the red, yellow and green bands
     * in getProgressLevel.
     */
    private Drawable progressRed, progressYellow, progressGreen;

    /*
     * Location Listener Variables Starts
     */
    private LocationManager manager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Most recent last-known fix, set in onConnected. It stays null until the fused provider
     * returns one, and the barcode button refuses to launch while it is null.
     */
    private Location location;

    /*
     * Location Listener Variables Ends
     */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a HomeScreenActivity, or this cast throws ClassCastException.
        mActivity = (HomeScreenActivity) getActivity();
        // Must follow the mActivity assignment, because the drawables are loaded through
        // mActivity.
        initialiseResources();
        inflatedView = inflater.inflate(R.layout.fragment_fortnight, container, false);
        // Needs inflatedView, so it has to come after the inflate call.
        initialiseViews();
        beatTypeListSpinner = (Spinner) inflatedView.findViewById(R.id.spinner1);

        Calendar calendar = Calendar.getInstance();
        // Index 0 becomes the current month's name. After the one-month step back, index 1 becomes
        // the previous month's name. In January, Calendar.add rolls back to December of the prior
        // year.
        beatTypeList[0] = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        calendar.add(Calendar.MONTH, -1);
        beatTypeList[1] = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.dropdown_spinner_layout, beatTypeList);
        beatTypeListSpinner.setAdapter(adapter);
        beatTypeListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection starts a new asynchronous load for that month.
                setBeatPlan(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                XLog.Log.e(TAG, "onNothingSelected");
            }
        });
        // Selecting the current month makes onItemSelected load its plan.
        beatTypeListSpinner.setSelection(POSITION_CURRENT_CYCLE);

        // Shared by every tile's village dialog. The positive button launches selectedMeeting
        // directly, and the negative button opens the village picker; onActivityResult launches
        // selectedMeeting once that picker returns.
        final DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                callMeeting();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                callChangeVillage();
            }
        };

        lnrFarmerOneToOne = (LinearLayout) inflatedView.findViewById(R.id.lnr_farmer_one_to_one);
        lnrFarmerOneToOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the farmer and retailer one-to-one tiles run executeDifferential before
                // showing the dialog.
                mActivity.executeDifferential();
                Intent intent = new Intent(mActivity, FarmerMeetingChoiceActivity.class);
                BeatPlanType.ONE_TO_ONE.attachTo(intent);
                // Stored before the dialog opens, so selectedMeeting is set by the time either
                // dialog button fires.
                selectedMeeting = intent;
                DialogGenerator dialogGenerator = new DialogGenerator(mActivity, dialogButtonInterface);
                dialogGenerator.locationDialog(FoMobilityApplication.getLastVillage());
            }
        });

        lnrRetailerOneToOne = (LinearLayout) inflatedView.findViewById(R.id.lnr_retailer_one_to_one);
        lnrRetailerOneToOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.executeDifferential();
                Intent intent = new Intent(mActivity, FarmerRetailerOneToOneActivity.class);
                BeatPlanType.RETAILER_VISIT.attachTo(intent);
                selectedMeeting = intent;
                DialogGenerator dialogGenerator = new DialogGenerator(mActivity, dialogButtonInterface);
                dialogGenerator.locationDialog(FoMobilityApplication.getLastVillage());
            }
        });

        lnrRecordDemo = (LinearLayout) inflatedView.findViewById(R.id.lnr_demo);
        lnrRecordDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The demo Intent carries no BeatPlanType extra, unlike the other tiles.
                Intent intent = new Intent(mActivity, DemoActivity.class);
                selectedMeeting = intent;
                DialogGenerator dialogGenerator = new DialogGenerator(mActivity, dialogButtonInterface);
                dialogGenerator.locationDialog(FoMobilityApplication.getLastVillage());
            }
        });

        lnrOrganizedMeeting = (LinearLayout) inflatedView.findViewById(R.id.lnr_organized_meeting);
        lnrOrganizedMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OrganizedUnorganizedMeetingActivity.class);
                BeatPlanType.ORGANISED_MEETING.attachTo(intent);
                selectedMeeting = intent;
                DialogGenerator dialogGenerator = new DialogGenerator(mActivity, dialogButtonInterface);
                dialogGenerator.locationDialog(FoMobilityApplication.getLastVillage());
            }
        });

        lnrUnorganizedMeeting = (LinearLayout) inflatedView.findViewById(R.id.lnr_unorganized_meeting);
        lnrUnorganizedMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OrganizedUnorganizedMeetingActivity.class);
                BeatPlanType.UNORGANISED_MEETING.attachTo(intent);
                selectedMeeting = intent;
                DialogGenerator dialogGenerator = new DialogGenerator(mActivity, dialogButtonInterface);
                dialogGenerator.locationDialog(FoMobilityApplication.getLastVillage());
            }
        });

        lnrFieldDay = (LinearLayout) inflatedView.findViewById(R.id.lnr_field_day);
        lnrFieldDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field day reuses the retailer one-to-one screen, and the FIELD_DAY type attached
                // below tells the two apart.
                Intent intent = new Intent(mActivity, FarmerRetailerOneToOneActivity.class);
                selectedMeeting = intent;
                BeatPlanType.FIELD_DAY.attachTo(intent);
                DialogGenerator dialogGenerator = new DialogGenerator(mActivity, dialogButtonInterface);
                dialogGenerator.locationDialog(FoMobilityApplication.getLastVillage());
            }
        });

		/*
         * Location Listener Variables Starts
		 */
        manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        // Has to run before connect, because onConnected can call startLocationUpdates, which
        // passes mLocationRequest.
        createLocationRequest();

        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting asynchronously ends in onConnected, which fills `location` or starts updates.
        mGoogleApiClient.connect();

		/*
         * Location Listener Variables Ends
		 */
        return inflatedView;
    }

    private void createLocationRequest() {
        // High-accuracy updates roughly every second (MILLI * MIN = 1000 ms).
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(MILLI * MIN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects only when the GPS provider is on. onPause disconnects, so with GPS off no fix
        // is refreshed until a later resume.
        boolean providerEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (providerEnabled) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }
        // Each resume returns the dashboard to the current month.
        beatTypeListSpinner.setSelection(POSITION_CURRENT_CYCLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check keeps this from touching the spinner before onCreateView has
        // assigned it.
        if (isVisibleToUser && isResumed())
            beatTypeListSpinner.setSelection(POSITION_CURRENT_CYCLE);
    }

    private void initialiseViews() {
        // Hides any soft keyboard left open when the dashboard appears.
        ActivityUtils.hideKeyboard(getActivity());
        farmerOneToOneProgress = (TextView) inflatedView.findViewById(R.id.txt_farmer_one_to_one_progress);
        demoProgress = (TextView) inflatedView.findViewById(R.id.txt_demo_progress);
        organizedMeetingProgress = (TextView) inflatedView.findViewById(R.id.txt_organized_meeting_progress);
        unorganizedMeetingProgress = (TextView) inflatedView.findViewById(R.id.txt_unorganized_meeting_progress);
        fieldDayProgress = (TextView) inflatedView.findViewById(R.id.txt_field_day_progress);
        retailerOneToOneProgress = (TextView) inflatedView.findViewById(R.id.txt_retailer_one_to_one_progress);

        progressText = (TextView) inflatedView.findViewById(R.id.progressText);

        imgFarmerOneToOneProgress = (ImageView) inflatedView.findViewById(R.id.img_farmer_one_to_one_progress);
        imgDemoProgress = (ImageView) inflatedView.findViewById(R.id.img_demo_progress);
        imgOrganizedMeetingProgress = (ImageView) inflatedView.findViewById(R.id.img_organized_meeting_progress);
        imgUnorganizedMeetingProgress = (ImageView) inflatedView.findViewById(R.id.img_unorganized_meeting_progress);
        imgFieldDayProgress = (ImageView) inflatedView.findViewById(R.id.img_field_day_progress);
        imgRetailerOneToOneProgress = (ImageView) inflatedView.findViewById(R.id.img_retailer_one_to_one_progress);

        farmerOneToOneImage = (ImageView) inflatedView.findViewById(R.id.img_farmer_one_to_one);
        demoImage = (ImageView) inflatedView.findViewById(R.id.img_demo);
        organizedImage = (ImageView) inflatedView.findViewById(R.id.img_org_meet);
        unorganizedImage = (ImageView) inflatedView.findViewById(R.id.img_unorg_meet);
        fieldDayImage = (ImageView) inflatedView.findViewById(R.id.img_field_day);
        retailerOneToOneImage = (ImageView) inflatedView.findViewById(R.id.img_retailer_one_to_one);

        farmerOneToOneText = (TextView) inflatedView.findViewById(R.id.text_farmer_one_to_one);
        demoText = (TextView) inflatedView.findViewById(R.id.text_demo);
        organizedText = (TextView) inflatedView.findViewById(R.id.text_org_meet);
        unorganizedText = (TextView) inflatedView.findViewById(R.id.text_unorg_meet);
        fieldDayText = (TextView) inflatedView.findViewById(R.id.text_field_day);
        retailerOneToOneText = (TextView) inflatedView.findViewById(R.id.text_retailer_one_to_one);

        btnBarCodeLauncher = (AppCompatButton) inflatedView.findViewById(R.id.btn_barcode);
        progressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBar);

        // The barcode button goes through this fragment's onClick, which checks the view id.
        btnBarCodeLauncher.setOnClickListener(this);

    }

    private void initialiseResources() {
        Resources res = getResources();
        // Colours returned by getSpeedDotColor for the red, yellow and green pace bands.
        colorRed = res.getColor(R.color.progress_red);
        colorYellow = res.getColor(R.color.progress_yellow);
        colorGreen = res.getColor(R.color.progress_green);
        progressRed = ContextCompat.getDrawable(mActivity, R.drawable.progress_horizontal_red);
        progressYellow = ContextCompat.getDrawable(mActivity, R.drawable.progress_horizontal_yellow);
        progressGreen = ContextCompat.getDrawable(mActivity, R.drawable.progress_horizontal_green);
    }

    private void callChangeVillage() {
        Intent intent = new Intent(mActivity, SelectLocationActivity.class);
        // The result comes back in onActivityResult under CHANGE_VILLAGE_CODE.
        startActivityForResult(intent, IntentConstants.CHANGE_VILLAGE_CODE);
    }

    private void callMeeting() {
        // selectedMeeting is always set by a tile tap before any path that reaches here.
        startActivity(selectedMeeting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case IntentConstants.CHANGE_VILLAGE_CODE:
                // Launches the meeting only when the picker reports a changed village. Any other
                // result code, such as a cancel, launches nothing.
                if (IntentConstants.CHANGED_VILLAGE_CODE == resultCode) {
                    callMeeting();
                }
                break;
        }
    }

    /**
     * Loads progress for the chosen spinner position and updates which tiles respond to taps. The
     * anonymous BeatPlanInterface captures `position`, so its colour calculations use the month
     * that was selected when this call was made.
     */
    public void setBeatPlan(final int position) {
        // When no app owner is available, the method logs and returns early, so neither the load
        // nor the tile enabling happens.
        if (employeeId == null) {
            Employee appOwner = FoMobilityApplication.getAppOwner();
            if (appOwner == null) {
                XLog.Log.e(TAG, "Employee is null");
                return;
            }
            employeeId = appOwner.getId();
        }
        // Position 1 (previous month) maps to beat type 2, and any other position maps to 1;
        // position 0 gives 1.
        int beatType = position == 1 ? 2 : 1;
        beatPlanAsyncService = (BeatPlanAsyncService) new BeatPlanAsyncService(beatType, employeeId, new BeatPlanInterface() {
            @Override
            public void populateBeatPlanData(int[] achieved, int cycle) {
                // Converts the cycle back to a list index: cycle 2 reads plan 1, and cycle 1 reads
                // plan 0.
                int pos = cycle == 2 ? 1 : 0;
                BeatPlan dataPlan = FoMobilityApplication.getProgressBeatPlans().get(pos);

                // The result can arrive after the fragment has been detached, and the view and
                // resource calls below need it attached.
                if (!isAdded()) {
                    return;
                }

                // The achieved indices run 0 farmer, 1 demo, 2 organized, 3 unorganized, 4 field
                // day, 5 retailer. Each row is rebuilt from its current text by
                // ProgressStringUtils, first with the achieved count and then with the plan's
                // target count.
                farmerOneToOneProgress.setText(ProgressStringUtils.getAchievedText(ProgressStringUtils.getTargetText(farmerOneToOneProgress.getText().toString(), achieved[0]), dataPlan.getFarmerCount()));
                demoProgress.setText(ProgressStringUtils.getAchievedText(ProgressStringUtils.getTargetText(demoProgress.getText().toString(), achieved[1]), dataPlan.getDemoCount()));
                organizedMeetingProgress.setText(ProgressStringUtils.getAchievedText(ProgressStringUtils.getTargetText(organizedMeetingProgress.getText().toString(), achieved[2]), dataPlan.getOrganizedCount()));
                unorganizedMeetingProgress.setText(ProgressStringUtils.getAchievedText(ProgressStringUtils.getTargetText(unorganizedMeetingProgress.getText().toString(), achieved[3]), dataPlan.getUnorganizedCount()));
                fieldDayProgress.setText(ProgressStringUtils.getAchievedText(ProgressStringUtils.getTargetText(fieldDayProgress.getText().toString(), achieved[4]), dataPlan.getFieldCount()));
                retailerOneToOneProgress.setText(ProgressStringUtils.getAchievedText(ProgressStringUtils.getTargetText(retailerOneToOneProgress.getText().toString(), achieved[5]), dataPlan.getRetailerCount()));

                progressBarLevel = getProgressLevel(achieved, dataPlan);

                if(getActivity() != null && isAdded()) {
                    // Fills the progress message with the level and a percent sign, for example
                    // "85%".
                    String progStr = String.format(getResources().getString(R.string.progress_message), progressBarLevel + "%");
                    progressBar.setProgress(progressBarLevel);
                    progressText.setText(progStr);
                }
                // Runs after the progress bar so the theme colour reflects the same achieved data.
                setAppColor(achieved, dataPlan);
            }

            @Override
            public void colorizeSpeedDots(int beatType) {
                if (farmerOneToOneProgress != null) {
                    imgFarmerOneToOneProgress.setColorFilter(getSpeedDotColor(farmerOneToOneProgress.getText().toString(), beatType));
                }
                if (demoProgress != null) {
                    imgDemoProgress.setColorFilter(getSpeedDotColor(demoProgress.getText().toString(), beatType));
                }
                if (organizedMeetingProgress != null) {
                    imgOrganizedMeetingProgress.setColorFilter(getSpeedDotColor(organizedMeetingProgress.getText().toString(), beatType));
                }
                if (unorganizedMeetingProgress != null) {
                    imgUnorganizedMeetingProgress.setColorFilter(getSpeedDotColor(unorganizedMeetingProgress.getText().toString(), beatType));
                }
                if (fieldDayProgress != null) {
                    imgFieldDayProgress.setColorFilter(getSpeedDotColor(fieldDayProgress.getText().toString(), beatType));
                }
                if (retailerOneToOneProgress != null) {
                    imgRetailerOneToOneProgress.setColorFilter(getSpeedDotColor(retailerOneToOneProgress.getText().toString(), beatType));
                }
            }

            // Compares achievement with the pace expected by the selected day. Example: a target
            // of 30 over a 15-day fortnight gives 2 per day; on day 10 the expected count is 20,
            // so 16 achieved gives 80, which is yellow. For the previous cycle, selectedDay equals
            // the cycle length, so the full target is expected.
            private int getSpeedDotColor(String target, int beatType) {
                BeatPlanProgressData beatPlanProgressData = ProgressStringUtils.getBeatPlanProgressData(target);
                double totalTarget;
                int numOfDays, selectedDay;
                if (position == POSITION_PREVIOUS_CYCLE) {
                    numOfDays = CalendarUtils.getNumberOfDaysInPreviousCycle();
                    selectedDay = numOfDays;
                } else {
                    numOfDays = CalendarUtils.getNumberOfDaysInCurrentFortnight();
                    selectedDay = CalendarUtils.getCurrentDayInCurrentFortnight();
                }
                // A target of 0 makes totalTarget 0, and the division on the next line then gives
                // Infinity or NaN without throwing. The check below turns that case red.
                totalTarget = (beatPlanProgressData.getTarget() * 1.0 / numOfDays);
                double achEval = beatPlanProgressData.getAchieved() * 100.0 / (selectedDay * totalTarget);

                if (totalTarget == 0) {
                    return colorRed;
                }
                if (achEval < 0) {
                    return colorRed;
                }
                // The bands meet at 75 and 90, so a value such as 74.5 is red and 89.5 is
                // yellow.
                if (achEval < 75) {
                    return colorRed;
                }
                if (achEval >= 75 && achEval < 90) {
                    return colorYellow;
                }
                if (achEval >= 90) {
                    return colorGreen;
                }
                // Reached only when achEval is NaN, for example 0 achieved on a selectedDay of 0,
                // because NaN fails every comparison above.
                return colorRed;
            }

            // The weights 10, 20, 20, 10, 25 and 15 sum to 100. An achieved[0] of -1 marks missing
            // data and yields level 0 with the red bar.
            private int getProgressLevel(int[] achieved, BeatPlan dataPlan) {
                if (achieved[0] == -1) {
                    progressBar.setProgressDrawable(progressRed);
                    return 0;
                }
                double achievedFromFarmerOneToOne = achieved[0] * 10.0f;
                double achievedFromDemo = achieved[1] * 20.0f;
                double achievedFromOrganizedMeeting = achieved[2] * 20.0f;
                double achievedFromUnorganizedMeeting = achieved[3] * 10.0f;
                double achievedFromFieldDay = achieved[4] * 25.0f;
                double achievedFromRetailer = achieved[5] * 15.0f;

                // For each activity, getMaxNumerator keeps the weighted target unless it exceeds
                // 1.2 times the weighted achievement, in which case it uses that 1.2 multiple. An
                // activity with a target of 0 and 0 achieved gives 0/0 = NaN, which fails the
                // comparison, so it adds 0.
                double maxNumerator = getMaxNumerator(dataPlan.getFarmerCount() * 10.0f, achievedFromFarmerOneToOne) + getMaxNumerator(dataPlan.getDemoCount() * 20.0f, achievedFromDemo) + getMaxNumerator(dataPlan.getOrganizedCount() * 20.0f, achievedFromOrganizedMeeting) + getMaxNumerator(dataPlan.getUnorganizedCount() * 10.0f, achievedFromUnorganizedMeeting) + getMaxNumerator(dataPlan.getFieldCount() * 25.0f, achievedFromFieldDay) + getMaxNumerator(dataPlan.getRetailerCount() * 15.0f, achievedFromRetailer);
                double numerator = achievedFromFarmerOneToOne + achievedFromDemo + achievedFromOrganizedMeeting + achievedFromUnorganizedMeeting + achievedFromFieldDay + achievedFromRetailer;
                // getFraction divides maxNumerator by numerator. Example: farmer target 10 and
                // achieved 10, with all others 0, gives 100 / 100 * 100 = 100, which is green.
                double percentage = getFraction(maxNumerator, numerator);
                int achieved_ = (int) Math.round(percentage);

                // Uses the same 75 and 90 band edges as the speed dots. The drawable is chosen
                // from the rounded value before the cap.
                if (achieved_ < 75) {
                    progressBar.setProgressDrawable(progressRed);
                } else if (achieved_ < 90) {
                    progressBar.setProgressDrawable(progressYellow);
                } else {
                    progressBar.setProgressDrawable(progressGreen);
                }
                return achieved_ > 120 ? 120 : achieved_;
            }

            // Averages six pace-adjusted fractions and recolours the app theme and tab strip. Each
            // achieved count is scaled to the selected day; for example, 3 achieved over a 15-day
            // cycle on day 5 becomes 1. getFraction then divides the weighted target by that
            // scaled amount.
            private void setAppColor(int[] achieved, BeatPlan dataPlan) {
                double averagePercentage;
                int numOfDays, selectedDay;
                if (position == POSITION_PREVIOUS_CYCLE) {
                    numOfDays = CalendarUtils.getNumberOfDaysInPreviousCycle();
                    selectedDay = numOfDays;
                } else {
                    numOfDays = CalendarUtils.getNumberOfDaysInCurrentFortnight();
                    selectedDay = CalendarUtils.getCurrentDayInCurrentFortnight();
                }

                if(getActivity() != null && isAdded()) {
                    // Missing data resets the theme to the primary colour and refreshes the tabs,
                    // skipping the average.
                    if (achieved[0] == -1) {
                        FoMobilityApplication.setAppColor(getResources().getColor(R.color.colorPrimary));
                        mActivity.setBackgroundSlidingTabLayout();
                        mActivity.slidingTabLayout.setAllChildOpaque();
                        return;
                    }

                    // The sum is divided by achieved.length, which is 6 for the six activity
                    // slots. Each term is already capped at 120, so the average is too.
                    averagePercentage = (getFraction(dataPlan.getFarmerCount() * 10.0f, (achieved[0] * 1.0 / numOfDays) * selectedDay * 10.0f) + getFraction(dataPlan.getDemoCount() * 20.0f, (achieved[1] * 1.0 / numOfDays) * selectedDay * 20.0f) + getFraction(dataPlan.getOrganizedCount() * 20.0f, (achieved[2] * 1.0 / numOfDays) * selectedDay * 20.0f) + getFraction(dataPlan.getUnorganizedCount() * 10.0f, (achieved[3] * 1.0 / numOfDays) * selectedDay * 10.0f) + getFraction(dataPlan.getFieldCount() * 25.0f, (achieved[4] * 1.0 / numOfDays) * selectedDay * 25.0f) + getFraction(dataPlan.getRetailerCount() * 15.0f, (achieved[5] * 1.0 / numOfDays) * selectedDay * 15.0f)) / achieved.length;
                    if (getActivity() != null && isAdded()) {
                        // Below 75 uses the primary colour, below 90 uses yellow, and anything
                        // higher uses green.
                        if (averagePercentage < 75)
                            FoMobilityApplication.setAppColor(getResources().getColor(R.color.colorPrimary));
                        else if (averagePercentage < 90)
                            FoMobilityApplication.setAppColor(getResources().getColor(R.color.progress_yellow));
                        else
                            FoMobilityApplication.setAppColor(getResources().getColor(R.color.progress_green));

                        // Applies the new app colour to the tab strip and makes every tab child
                        // opaque.
                        mActivity.setBackgroundSlidingTabLayout();
                        mActivity.slidingTabLayout.setAllChildOpaque();
                    }
                }
            }

            private BeatPlan getMonthlyBeatPlan() {
                BeatPlan beatPlan = new BeatPlan();
                BeatPlan presentPlan = FoMobilityApplication.getProgressBeatPlans().get(0);
                BeatPlan previousPlan = FoMobilityApplication.getProgressBeatPlans().get(1);

                beatPlan.setFarmerCount(presentPlan.getFarmerCount() + previousPlan.getFarmerCount());
                beatPlan.setDemoCount(presentPlan.getDemoCount() + previousPlan.getDemoCount());
                beatPlan.setOrganizedCount(presentPlan.getOrganizedCount() + previousPlan.getOrganizedCount());
                beatPlan.setUnorganizedCount(presentPlan.getUnorganizedCount() + previousPlan.getUnorganizedCount());
                beatPlan.setFieldCount(presentPlan.getFieldCount() + previousPlan.getFieldCount());
                beatPlan.setRetailerCount(presentPlan.getRetailerCount() + previousPlan.getRetailerCount());
                return beatPlan;
            }

            // Returns 0 when the divisor is 0 and caps the result at 120; there is no lower bound.
            // Example: 20 / 10 * 100 = 200, which becomes 120.
            private double getFraction(double dividend, double divisor) {
                double percentage = 0;

                if (divisor != 0) {
                    percentage = dividend / divisor * 100;
                }

                return percentage > 120 ? 120 : percentage;
            }

            // Example: n1 100 and n2 50 gives a ratio of 2, over 1.2, so the result is 60. n1 100
            // and n2 100 gives a ratio of 1, so the result is 100.
            private double getMaxNumerator(double n1, double n2) {
                return n1 / n2 > 1.2 ? n2 * 1.2 : n1;
            }
        }).execute();
        // Runs at once, without waiting for the asynchronous result, so the tiles switch as soon
        // as the month changes.
        handleClickableViewsFor(position);
    }

    /**
     * Only the current month allows recording new work. The previous month's tiles become
     * unclickable and greyed out.
     */
    public void handleClickableViewsFor(int position) {
        if (position == POSITION_CURRENT_CYCLE) {
            resetViews();
            setClickableOnViews(true);
        } else {
            setClickableOnViews(false);
            setViewsAsDisabled();
        }
    }

    public void setClickableOnViews(boolean value) {
        // The tiles are looked up after the spinner is wired in onCreateView, so each one is
        // guarded in case this runs before it is assigned.
        if (lnrFarmerOneToOne != null)
            lnrFarmerOneToOne.setClickable(value);
        if (lnrRecordDemo != null)
            lnrRecordDemo.setClickable(value);
        if (lnrOrganizedMeeting != null)
            lnrOrganizedMeeting.setClickable(value);
        if (lnrUnorganizedMeeting != null)
            lnrUnorganizedMeeting.setClickable(value);
        if (lnrRetailerOneToOne != null)
            lnrRetailerOneToOne.setClickable(value);
        if (lnrFieldDay != null)
            lnrFieldDay.setClickable(value);
    }

    public void setViewsAsDisabled() {
        // Each icon and label pair is dimmed only when both views exist.
        if (farmerOneToOneImage != null && farmerOneToOneText != null) {
            farmerOneToOneImage.setImageAlpha(GRAYED_OUT_ALPHA_IMAGE);
            farmerOneToOneText.setAlpha(GRAYED_OUT_ALPHA_TEXT);
        }
        if (demoImage != null && demoText != null) {
            demoImage.setImageAlpha(GRAYED_OUT_ALPHA_IMAGE);
            demoText.setAlpha(GRAYED_OUT_ALPHA_TEXT);
        }
        if (organizedImage != null && organizedText != null) {
            organizedImage.setImageAlpha(GRAYED_OUT_ALPHA_IMAGE);
            organizedText.setAlpha(GRAYED_OUT_ALPHA_TEXT);
        }
        if (unorganizedImage != null && unorganizedText != null) {
            unorganizedImage.setImageAlpha(GRAYED_OUT_ALPHA_IMAGE);
            unorganizedText.setAlpha(GRAYED_OUT_ALPHA_TEXT);
        }
        if (fieldDayImage != null && fieldDayText != null) {
            fieldDayImage.setImageAlpha(GRAYED_OUT_ALPHA_IMAGE);
            fieldDayText.setAlpha(GRAYED_OUT_ALPHA_TEXT);
        }
        if (retailerOneToOneImage != null && retailerOneToOneText != null) {
            retailerOneToOneImage.setImageAlpha(GRAYED_OUT_ALPHA_IMAGE);
            retailerOneToOneText.setAlpha(GRAYED_OUT_ALPHA_TEXT);
        }
    }

    public void resetViews() {
        if (farmerOneToOneImage != null && farmerOneToOneText != null) {
            // Full opacity on both scales: 255 for images and 1f for text.
            farmerOneToOneImage.setImageAlpha(255);
            farmerOneToOneText.setAlpha(1f);
        }
        if (demoImage != null && demoText != null) {
            demoImage.setImageAlpha(255);
            demoText.setAlpha(1f);
        }
        if (organizedImage != null && organizedText != null) {
            organizedImage.setImageAlpha(255);
            organizedText.setAlpha(1f);
        }
        if (unorganizedImage != null && unorganizedText != null) {
            unorganizedImage.setImageAlpha(255);
            unorganizedText.setAlpha(1f);
        }
        if (fieldDayImage != null && fieldDayText != null) {
            fieldDayImage.setImageAlpha(255);
            fieldDayText.setAlpha(1f);
        }
        if (retailerOneToOneImage != null && retailerOneToOneText != null) {
            retailerOneToOneImage.setImageAlpha(255);
            retailerOneToOneText.setAlpha(1f);
        }
    }

    public Activity getParentActivity() {
        return mActivity;
    }

	/*
     * Location Listener Functions Starts
	 */

    @Override
    public void onPause() {
        // Disconnecting here also ends any update requests made through this client; onResume
        // reconnects only when GPS is on.
        super.onPause();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // The new fix is only logged. Reconnecting makes onConnected read the last-known location
        // into `location` again.
        XLog.Log.e("SplashAct", "LocatinChngListner, loc: " + newLocation.getLatitude() + "," + newLocation.getLongitude());
        if (mGoogleApiClient != null) {
            // A connected or connecting client is restarted with a disconnect followed by a
            // connect. A disconnected one is only connected.
            if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            } else if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        XLog.Log.e("ACTIVITY", "ApiClient: OnConnected");
        // Returns only when both fine and coarse permission are denied; either grant is enough to
        // continue.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, getString(R.string.location_permission_msg), Toast.LENGTH_LONG).show();
            return;
        }
        Location tempLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // With no cached fix, live updates are requested. Each update reaches onLocationChanged,
        // which reconnects and brings control back here.
        if (tempLocation == null) {
            startLocationUpdates();
        }
        if (tempLocation != null) {
            location = tempLocation;
        }
    }

    protected void startLocationUpdates() {
        // Same permission guard as onConnected, because the barcode flow also calls this method
        // directly.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, getString(R.string.location_permission_msg), Toast.LENGTH_LONG).show();
            return;
        }
        // This fragment receives the updates through onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

	/*
     * Location Listener Functions Ends
	 */

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_barcode) {
            boolean providerEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With GPS off, the alert uses this fragment as its button handler, so its positive
            // button opens the location settings.
            if (!providerEnabled) {
                DialogGenerator dialogGenerator = new DialogGenerator(mActivity, this);
                dialogGenerator.showSingleAlertDialog("Alert!", "Please turn on your GPS!", R.layout.dialog_message);
            } else {
                try {
                    // An explicit component is set below, so this send action starts that single
                    // activity.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    CustomerDAO cDao = new CustomerDAO(FoMobilityApplication.getDatabase());

                    Employee employee = null;
                    try {
                        // A failed lookup leaves employee null, which sends the flow to the refresh
                        // branch below.
                        employee = cDao.getModelById(FoMobSharedPrefs.getInstance().getEmployeeId(), Employee.class);
                    } catch (SQLException e1) {
                        XLog.Log.e(TAG, e1.getMessage(), e1);
                    }
                    // Both territory values default to an empty string when unset. An empty code
                    // sends the flow to the refresh branch.
                    String code = (String) FoMobSharedPrefs.getInstance().get("territory_code", "");
                    String territoryName = (String) FoMobSharedPrefs.getInstance().get("territory_name", "");
                    // Without a fix, this asks for updates, tells the user, and returns before
                    // anything is launched.
                    if (location == null) {
                        startLocationUpdates();
                        Toast.makeText(mActivity, getString(R.string.location_msg), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Launching needs both the employee record and a territory code; otherwise the
                    // app tries to refresh its data.
                    if (employee != null && !code.equals("")) {
                        String ugdn = (String) FoMobSharedPrefs.getInstance().get("username", "");
                        String contact = "";
                        String latitude = "";
                        String longitude = "";
                        // Always true here, because the null case returned above.
                        if (location != null) {
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                        }
                        contact = employee.getContact();
                        String secretKey = "SECRET_KEY_PLACEHOLDER";

                        // Every value handed to the barcode app is RSA-encrypted with its public key
                        intent.putExtra("secret_key", encrypt(secretKey));
                        intent.putExtra("username", encrypt(ugdn));
                        // The same username value goes out under both the "username" and "ugdn"
                        // keys.
                        intent.putExtra("ugdn", encrypt(ugdn));
                        intent.putExtra("territory_code", encrypt(code));
                        intent.putExtra("territory_name", encrypt(territoryName));
                        intent.putExtra("latitude", encrypt(latitude));
                        intent.putExtra("longitude", encrypt(longitude));

                        intent.putExtra("cell", encrypt(contact));
                        // The only extra sent unencrypted.
                        intent.putExtra("source", "acme");

                        intent.setType("text/plain");
                        // If the target app is not installed, startActivity throws
                        // ActivityNotFoundException, which the catch below reports with the
                        // barcode-app toast.
                        intent.setComponent(new ComponentName("com.qodenext.productverification", "com.qodenext.productverification.UI.Activity.SplashScreenActivity"));
                        startActivity(intent);
                    } else {
                        // With a network, executeDifferential is started to load the missing
                        // employee or territory data; without one, the user is only told the
                        // network is unavailable.
                        if (NetworkController.getInstance().isNetworkConnected()) {
                            mActivity.executeDifferential();
                            Toast.makeText(mActivity, getString(R.string.loading_info), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mActivity, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while building or launching the Intent ends here with a toast, a
                    // log entry and a Crashlytics report.
                    Toast.makeText(mActivity, getString(R.string.barcodeapp), Toast.LENGTH_LONG).show();
                    XLog.Log.e(TAG, e.getMessage());
                    Crashlytics.logException(e);
                }
            }
        }
    }

    public String encrypt(String input) {
        // Uses the public key stored as a string resource, so this needs the fragment to be
        // attached.
        return encryptRSAToString(input, getString(R.string.intent_public_key));
    }

    /**
     * Decodes a Base64 X.509 public key and encrypts the UTF-8 text with RSA OAEP using SHA-256.
     * Any failure, such as a malformed key, is logged and the method returns an empty string. With
     * OAEP SHA-256, a 2048-bit key accepts at most 256 - 66 = 190 bytes of plaintext; longer input
     * throws, so the result is empty.
     */
    public static String encryptRSAToString(String clearText, String publicKey) {
        String encryptedBase64 = "";
        try {
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            // The key string is trimmed first so surrounding whitespace in the resource doesn't
            // break decoding.
            KeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey.trim().getBytes(), Base64.DEFAULT));
            PublicKey key = keyFac.generatePublic(keySpec);

            final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedBytes = cipher.doFinal(clearText.getBytes("UTF-8"));
            String encryptedString;
            encryptedString = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));
            // Base64.DEFAULT wraps its output with line breaks, so CR and LF are stripped to keep
            // a single-line value.
            encryptedBase64 = encryptedString.replaceAll("(\\r|\\n)", "");
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return encryptedBase64;
    }

    @Override
    public void onPositiveClick(Dialog dialog) {
        // Positive button of the GPS alert: it closes the alert and opens the system location
        // settings.
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void onNegativeClick(Dialog dialog) {
    }


}
