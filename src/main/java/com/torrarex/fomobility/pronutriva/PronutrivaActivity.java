/*
 * Runs one farmer's campaign screen. It loads the farmer and the active product, pest,
 * crop-observation and supply-option lists from the database, and shows the farmer's saved
 * activities in a list. The user fills in one of three cards (application, activity or harvest),
 * and each save hands the values to PronutrivaCampaignService. Card buttons go through
 * handleButtonClick, which either opens the requested card fresh or first closes the open one,
 * asking for confirmation when it holds data. Photo and video pickers make their own ImageView
 * unclickable so onActivityResult can tell which slot a result belongs to. A single fused location
 * fix, taken only when GPS is on, is kept and sent with every save.
 */
package com.torrarex.fomobility.pronutriva;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.elvishew.xlog.XLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.PronutrivaActivityDAO;
import com.torrarex.fomobility.db.CropObservation;
import com.torrarex.fomobility.db.Pest;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.PronutrivaProduct;
import com.torrarex.fomobility.db.PronutrivaProductSupplyOption;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MultiDialogInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.pronutriva.adapters.PronutrivaActivitiesAdapter;
import com.torrarex.fomobility.pronutriva.video.CameraActivity;
import com.torrarex.fomobility.services.PronutrivaCampaignService;
import com.torrarex.fomobility.ui.AddFarmerActivity;
import com.torrarex.fomobility.ui.HomeScreenActivity;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.DateUtil;
import com.torrarex.fomobility.utils.DigitsInputFilter;
import com.torrarex.fomobility.utils.PermissionHandler;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every card control and as the callback target of the location
 * client, so all of those events reach this one instance and share its fields.
 */
public class PronutrivaActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{

	/**
	 * Messages for setError on the card fields: NOT_SELECTED marks an empty required field,
	 * FARMERS_ERROR_ZERO marks a count typed as 0 or 00, and INVALID_DATA marks a field holding
	 * only a decimal point.
	 */
	public static final String NOT_SELECTED = "Field is mandatory.";
	public static final String FARMERS_ERROR_ZERO = "Number of farmers cannot be zero!";
	public static final String INVALID_DATA = "Invalid data.";
    /**
     * Title and body of the notice that checkVideoPresence shows after a save that carried a
     * video.
     */
    private static final String DONE_ALERT_TITLE = "Alert!";
    private static final String DONE_ACTION = "Video will take time to upload, please check after some time and keep internet connection on.";

    /**
     * MIN is the crop-observation threshold: exactly one selection shows that item's name, and
     * more than MIN shows a count. GPS_MIN times MILLI gives the 1000 ms location update interval
     * used in onConnected.
     */
    private static final int MIN = 1;
    private static final int MILLI = 1000;
    private static final int GPS_MIN = 1;

    private Toolbar  toolbar;
    private ImageView ivEdit;
    /**
     * Labels for the activity type picker; the index returned by the single-choice dialog is
     * looked up directly in this array.
     */
    private String[] activityType;
    private String selectedActivityType;
    private ImageView ivCall;
    private TextView txtFarmerNameValue;
    private TextView txtFarmerPhoneValue;
    private TextView tatFarmerAcreage;
    private TextView txtLastVisitDateValue;
    private Button btnApplication;
    private Button btnActivity;
    private Button btnHarvest;
    private CardView cardViewApplication;
    private CardView cardViewActivity;
    private CardView cardViewHarvest;
    private ImageView ivApplicationSelectPest;
    private ImageView ivApplicationSelectProduct;
    private ImageView ivApplicationSelectPhoto1;
    private ImageView ivApplicationSelectVideo;
    private ImageView ivApplicationSelectPhoto2;
    private Button btnApplicationSave;
    private Button btnApplicationCancel;
    private EditText edtApplicationDateOfSpraying;
    private TextView txtApplicationSelectProduct;
    private TextView txtApplicationSelectPest;
    private ImageView ivActivitySelectPhoto1;
    private ImageView ivActivitySelectPhoto2;
    private ImageView ivActivitySelectVideo;
    private Button btnActivitySave;
    private Button btnActivityCancel;
    private EditText edtActivityObservationOnCrop;
    private EditText edtActivityActivityType;
    private EditText edtActivityDateOfActivity;
    private EditText edtActivityNoOfFarmerAttended;
    private EditText edtHarvestDateOfHarvest;
    private EditText edtHarvestYieldInUplPlotKg;
    private EditText edtHarvestYieldInFarmerPlotKg;
    private EditText edtHarvestFarmerTestimonials;
    private ImageView ivHarvestSelectPhoto1;
    private ImageView ivHarvestSelectPhoto2;
    private ImageView ivHarvestSelectVideo;
    private EditText edtHarvestHarvestDayCelebration;
    private EditText edtHarvestNoOfFarmerAttended;
    private EditText edtHarvestPercentageYieldIncrease;
    private EditText edtHarvestHowProductsWereSupplied;
    private Button btnHarvestSave;
    private Button btnHarvestCancel;
    private ListView lstActivities;
    private Context mActivityContext;
    /**
     * Log tag taken from the runtime class name and used with XLog.Log throughout.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Shared by every photo and video picker, and by onActivityResult to turn picker results into
     * Uris and to delete replaced images.
     */
    private ImageManager imageManager;
    private BaseDAO baseDAO;
    /**
     * Active reference lists, loaded once in init. Every multi-select or single-select dialog
     * returns indexes that are resolved against these lists.
     */
    private List<PronutrivaProduct> pronutrivaProductList;
    private List<Pest> pestList;
    private List<CropObservation> cropObservationList;
    /**
     * Check-state arrays handed to the multi-select dialogs, one entry per item of the matching
     * list. Each is replaced with a fresh all-false array whenever its card is reset.
     * isPestChecked stays null until the first product confirmation, and isCropObservationChecked
     * stays null until the activity card is first opened.
     */
    boolean[] isProductChecked;
    boolean[] isPestChecked;
    boolean[] isCropObservationChecked;
    /**
     * Items confirmed in the product, pest and crop-observation dialogs. Each is cleared and
     * rebuilt on every confirmation, then passed to the service on save.
     */
    private List<PronutrivaProduct> selectedPronutrivaProductList;
    private List<Pest> selectedPestList;
    private List<CropObservation> selectedCropObservationList;
    /**
     * Set by the first confirmed selection, so the unlocking of the next control happens only once
     * per card session. Cancel, save and the clear methods reset them.
     */
    boolean selectPronutrivaProductDone = false;
    boolean selectPestDone = false;
    boolean selectCropObservationDone = false;
    /**
     * Picked media, one slot per card. A non-null value means the slot already holds a file, which
     * is deleted before a new pick replaces it. Photo slots keep the Uri returned by ImageManager.
     * Video slots keep a path re-rooted under the app directory.
     */
    private Uri applicationImage1Uri, applicationImage2Uri, activityImage1Uri, activityImage2Uri, harvestImage1Uri, harvestImage2Uri;
    private String applicationVideoUrl, activityVideoUrl, harvestVideoUrl;
    /**
     * Holds the most recently opened date dialog; each date field replaces it with its own.
     */
    private DialogGenerator dialogDatePickerGenerator;
    private PronutrivaFarmer farmerDetails;
    /**
     * Receives the collected values from the three save handlers; it is built in onCreate, after
     * init.
     */
    private PronutrivaCampaignService campaignService;
    /**
     * selectedDay, selectedMonth and selectedYear hold whatever the last confirmed date dialog
     * returned, with the month zero-based as DatePicker gives it. day, month and year hold today's
     * date from onCreate and seed every date dialog.
     */
    private int selectedDay = -1, selectedMonth = -1, selectedYear = -1;
    private int day = -1, month = -1, year = -1;
    private PronutrivaActivitiesAdapter activitiesAdapter;
    private PronutrivaActivityDAO pronutrivaActivityDAO;
    /**
     * Built only when the GPS provider is enabled, so it may stay null for the whole life of the
     * screen.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Sent with every save. It stays null until the first fix and is reset to null on connection
     * failure or suspension.
     */
    private Location location;
    private LocationRequest locationRequest;
    /**
     * The farmer's saved harvest record, fetched when the harvest card opens and used only to
     * prefill that card.
     */
    private com.torrarex.fomobility.db.PronutrivaActivity pronutrivaActivity;
    /**
     * Supply option for the harvest save. It is set either by the supply dialog or by the prefill
     * from a saved harvest.
     */
    private PronutrivaProductSupplyOption pronutrivaProductSupplyOption;
    private List<PronutrivaProductSupplyOption> pronutrivaProductSupplyOptionList;

    /**
     * Opens this screen for one farmer. The id travels in the farmerId extra, which
     * updateCampaignDetails reads back with 0 as the default.
     */
    public static void start(Context context, final Long farmerId)
    {
        Intent intent = new Intent(context, PronutrivaActivity.class);
        intent.putExtra("farmerId", farmerId);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronutriva);
        mActivityContext = PronutrivaActivity.this;

        /** Get the current date */
        day = CalendarUtils.getCurrentDay();
        month = CalendarUtils.getCurrentMonth();
        year = CalendarUtils.getCurrentYear();

        // The current date must be read before any date dialog can open. initViews must run before
        // init, because init attaches filters and watchers to the views and then fills the header
        // and the list through updateCampaignDetails and updateActivities.
        initViews();
        init();
        campaignService = new PronutrivaCampaignService(mActivityContext);
        pronutrivaActivityDAO = new PronutrivaActivityDAO(FoMobilityApplication.getDatabase());
        // Location is requested only after the screen is built. A save made before the first fix
        // arrives sends a null location.
        initializeLocationService();
        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
    }

    /**
     * Builds and connects the client only when the GPS provider is on. Otherwise no location
     * callbacks ever fire, and location stays null.
     */
    private void initializeLocationService()
    {
        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
        if (null != locationManager && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
        }
    }

    /**
     * Reads the farmer id from the launch intent, loads that PronutrivaFarmer and fills the header
     * views. With no extras nothing is loaded and farmerDetails stays null; a SQLException is only
     * logged.
     */
    private void updateCampaignDetails()
    {
        /** Get the bundle */
		Bundle bundle = getIntent().getExtras();

		/** Extracting the Farmer Id */
		if (bundle != null)
		{
			// Read from the intent rather than from the bundle; a missing extra becomes 0.
			Long farmerId = getIntent().getLongExtra("farmerId", 0);
			try
			{
				farmerDetails = baseDAO.getModelById(farmerId, PronutrivaFarmer.class);
				txtFarmerNameValue.setText(farmerDetails.getFarmerFullName());
				txtFarmerPhoneValue.setText(farmerDetails.getFarmerMobile());
				tatFarmerAcreage.setText(farmerDetails.getAcreForPackage());

				// Pattern yyyy/MM/dd with the English locale, so the month and day are
				// zero-padded, for example month 3 prints as 03. A null sowing date shows as empty
				// text.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
				String sowingDate = farmerDetails.getCropSowingDate() == null ? "" : simpleDateFormat.format(farmerDetails.getCropSowingDate());

				txtLastVisitDateValue.setText(sowingDate);
			}
			catch (SQLException exception)
			{
				XLog.e("Some error occurred " + exception.getMessage(), exception);
			}
		}
	}


	/**
	 * Binds every view of activity_pronutriva, grouped by card, and then wires the listeners. It
	 * must run before init, which uses these fields.
	 */
	private void initViews()
	{
		toolbar = findViewById(R.id.toolbar);
        txtFarmerNameValue = findViewById(R.id.txt_farmer_name_value);
        txtFarmerPhoneValue = findViewById(R.id.txt_farmer_phone_value);
        tatFarmerAcreage = findViewById(R.id.txt_farmer_acreage);
        txtLastVisitDateValue = findViewById(R.id.txt_last_visit_date_value);
        ivEdit = findViewById(R.id.iv_edit);
        ivCall = findViewById(R.id.iv_call);

        btnApplication = findViewById(R.id.btn_application);
        cardViewApplication = findViewById(R.id.cardview_application);
        ivApplicationSelectProduct = findViewById(R.id.iv_application_select_product);
        txtApplicationSelectProduct = findViewById(R.id.txt_application_select_product);
        ivApplicationSelectPest = findViewById(R.id.iv_application_select_pest);
        txtApplicationSelectPest = findViewById(R.id.txt_application_select_pest);
        edtApplicationDateOfSpraying = findViewById(R.id.edt_application_date_of_spraying);
        ivApplicationSelectPhoto1 = findViewById(R.id.iv_application_select_photo_1);
        ivApplicationSelectPhoto2 = findViewById(R.id.iv_application_select_photo_2);
        ivApplicationSelectVideo = findViewById(R.id.iv_application_select_video);
        btnApplicationSave = findViewById(R.id.btn_application_save);
        btnApplicationCancel = findViewById(R.id.btn_application_cancel);

        btnActivity = findViewById(R.id.btn_activity);
        cardViewActivity = findViewById(R.id.cardview_activity);
        edtActivityObservationOnCrop = findViewById(R.id.edt_activity_observation_on_crop);
        edtActivityActivityType = findViewById(R.id.edt_activity_activity_type);
        edtActivityDateOfActivity = findViewById(R.id.edt_activity_date_of_activity);
        edtActivityNoOfFarmerAttended = findViewById(R.id.edt_activity_no_of_farmer_attended);
        ivActivitySelectPhoto1 = findViewById(R.id.iv_activity_select_photo_1);
        ivActivitySelectPhoto2 = findViewById(R.id.iv_activity_select_photo_2);
        ivActivitySelectVideo = findViewById(R.id.iv_activity_select_video);
        btnActivitySave = findViewById(R.id.btn_activity_save);
        btnActivityCancel = findViewById(R.id.btn_activity_cancel);

        btnHarvest = findViewById(R.id.btn_harvest);
        cardViewHarvest = findViewById(R.id.cardview_harvest);
        edtHarvestDateOfHarvest = findViewById(R.id.edt_harvest_date_of_harvest);
        edtHarvestYieldInUplPlotKg = findViewById(R.id.edt_harvest_yield_in_upl_plot_kg);
        edtHarvestYieldInFarmerPlotKg = findViewById(R.id.edt_harvest_yield_in_farmer_plot_kg);
        edtHarvestFarmerTestimonials = findViewById(R.id.edt_harvest_farmer_testimonials);
        ivHarvestSelectPhoto1 = findViewById(R.id.iv_harvest_select_photo_1);
        ivHarvestSelectPhoto2 = findViewById(R.id.iv_harvest_select_photo_2);
        ivHarvestSelectVideo = findViewById(R.id.iv_harvest_select_video);
        edtHarvestHarvestDayCelebration = findViewById(R.id.edt_harvest_harvest_day_celebration);
        edtHarvestNoOfFarmerAttended = findViewById(R.id.edt_harvest_no_of_farmer_attended);
        edtHarvestPercentageYieldIncrease = findViewById(R.id.edt_harvest_percentage_yield_increase);
        edtHarvestHowProductsWereSupplied = findViewById(R.id.edt_harvest_how_product_were_supplied);
        btnHarvestSave = findViewById(R.id.btn_harvest_save);
        btnHarvestCancel = findViewById(R.id.btn_harvest_cancel);

        lstActivities = findViewById(R.id.lst_activities);

        setupListeners();
    }

    /**
     * Routes every click to onClick and sets the starting lock state. The pest picker, spraying
     * date, activity type, activity date and farmers-attended field start disabled and are
     * unlocked one by one as the user completes the step before each.
     */
    private void setupListeners()
    {
        ivEdit.setOnClickListener(this);
        ivCall.setOnClickListener(this);

        btnApplication.setOnClickListener(this);
        ivApplicationSelectProduct.setOnClickListener(this);
        ivApplicationSelectPest.setOnClickListener(this);
        ivApplicationSelectPest.setEnabled(false);
        edtApplicationDateOfSpraying.setOnClickListener(this);
        edtApplicationDateOfSpraying.setEnabled(false);
        ivApplicationSelectPhoto1.setOnClickListener(this);
        ivApplicationSelectPhoto2.setOnClickListener(this);
        ivApplicationSelectVideo.setOnClickListener(this);
        btnApplicationSave.setOnClickListener(this);
        btnApplicationCancel.setOnClickListener(this);

        btnActivity.setOnClickListener(this);
        edtActivityObservationOnCrop.setOnClickListener(this);
        edtActivityActivityType.setOnClickListener(this);
        edtActivityActivityType.setEnabled(false);
        edtActivityDateOfActivity.setEnabled(false);
        edtActivityDateOfActivity.setOnClickListener(this);
        edtActivityNoOfFarmerAttended.setEnabled(false);
        edtActivityNoOfFarmerAttended.setOnClickListener(this);
        ivActivitySelectPhoto1.setOnClickListener(this);
        ivActivitySelectPhoto2.setOnClickListener(this);
        ivActivitySelectVideo.setOnClickListener(this);
        btnActivitySave.setOnClickListener(this);
        btnActivityCancel.setOnClickListener(this);

        btnHarvest.setOnClickListener(this);
        edtHarvestDateOfHarvest.setOnClickListener(this);
        edtHarvestYieldInUplPlotKg.setOnClickListener(this);
        edtHarvestYieldInFarmerPlotKg.setOnClickListener(this);
        edtHarvestFarmerTestimonials.setOnClickListener(this);
        ivHarvestSelectPhoto1.setOnClickListener(this);
        ivHarvestSelectPhoto2.setOnClickListener(this);
        ivHarvestSelectVideo.setOnClickListener(this);
        edtHarvestHarvestDayCelebration.setOnClickListener(this);
        edtHarvestNoOfFarmerAttended.setOnClickListener(this);
        edtHarvestPercentageYieldIncrease.setOnClickListener(this);
        edtHarvestHowProductsWereSupplied.setOnClickListener(this);
        btnHarvestSave.setOnClickListener(this);
        btnHarvestCancel.setOnClickListener(this);
    }

    /**
     * Sets up the toolbar, input filters, reference lists, farmer header, activity list and text
     * watchers. Each list starts as an empty ArrayList, so any list not reached before a
     * SQLException stays empty rather than null.
     */
    private void init()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both yield fields get the same DigitsInputFilter settings; the percentage field below
        // gets (3, 2) instead.
        edtHarvestYieldInUplPlotKg.setFilters(new InputFilter[]
                {
                        new DigitsInputFilter(4, 2)
                });

        edtHarvestYieldInFarmerPlotKg.setFilters(new InputFilter[]
                {
                        new DigitsInputFilter(4, 2)
                });

        edtHarvestPercentageYieldIncrease.setFilters(new InputFilter[]
                {
                        new DigitsInputFilter(3, 2)
                });

        baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
        pronutrivaProductList = new ArrayList<>();
        pestList = new ArrayList<>();
        cropObservationList = new ArrayList<>();
        pronutrivaProductSupplyOptionList = new ArrayList<>();

        try
        {
            // Products come back ordered by sequence, and the product dialog shows them in that
            // order. The other three lists are loaded with no order given.
            pronutrivaProductList = baseDAO.getActiveModelListOrderBySequence(PronutrivaProduct.class);
            pestList = baseDAO.getActiveModelList(Pest.class);
            cropObservationList = baseDAO.getActiveModelList(CropObservation.class);
            pronutrivaProductSupplyOptionList = baseDAO.getActiveModelList(PronutrivaProductSupplyOption.class);
        }
        catch (SQLException e)
        {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        // Only the product check array is sized here. The pest and crop arrays are allocated
        // later, at the point where their pickers become reachable.
        activityType = new String[] { "Key Opinion Leader", "Organized Meeting", "Unorganized Meeting", "Field Day" };
        isProductChecked = new boolean[pronutrivaProductList.size()];
        selectedPronutrivaProductList = new ArrayList<>();
        selectedPestList = new ArrayList<>();
        selectedCropObservationList = new ArrayList<>();
        imageManager = new ImageManager(this);
        // updateCampaignDetails must run before updateActivities, because the background query
        // reads farmerDetails.getId().
        updateCampaignDetails();
        activitiesAdapter = new PronutrivaActivitiesAdapter(this);
        lstActivities.setAdapter(activitiesAdapter);
        updateActivities();

		// Locks the activity save button on every edit. afterTextChanged unlocks it again unless
		// the text is exactly 0 or 00, so a zero count leaves save disabled with an error shown.
		// An empty field unlocks save; the save handler refuses that case itself.
		edtActivityNoOfFarmerAttended.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				btnActivitySave.setEnabled(false);
				btnActivitySave.setBackgroundColor(getResources().getColor(R.color.inactive_red));
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				String value = editable.toString();

				if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("00"))
				{
					edtActivityNoOfFarmerAttended.setError(FARMERS_ERROR_ZERO);
				}
			else
				{
					btnActivitySave.setEnabled(true);
					btnActivitySave.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				}
			}
		});

        // A field holding only a decimal point is flagged at once. setError does not block saving,
        // so the harvest save repeats the check.
        edtHarvestYieldInUplPlotKg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")){
                    edtHarvestYieldInUplPlotKg.setError(INVALID_DATA);
                }

            }
        });

        edtHarvestYieldInFarmerPlotKg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")){
                    edtHarvestYieldInFarmerPlotKg.setError(INVALID_DATA);
                }

            }
        });

        // Only shows the zero error. This watcher never touches the save button, so the harvest
        // save checks 0 and 00 again.
        edtHarvestNoOfFarmerAttended.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                String value = editable.toString();
                if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("00"))
                {
                    edtHarvestNoOfFarmerAttended.setError(FARMERS_ERROR_ZERO);
                }
            }
        });

        edtHarvestPercentageYieldIncrease.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")){
                    edtHarvestPercentageYieldIncrease.setError(INVALID_DATA);
                }

            }
        });
    }

    /**
     * Loads the farmer's saved activities on a background thread and swaps them into the adapter
     * on the main thread. It runs after init and after each save, so a new record appears in the
     * list.
     */
    private void updateActivities()
    {
        new AsyncTask<Void, Void, Void>()
        {
            List<com.torrarex.fomobility.db.PronutrivaActivity> activities;

            @Override
            protected Void doInBackground(Void... voids)
            {
                activities = new PronutrivaActivityDAO(FoMobilityApplication.getDatabase()).getPronutrivaActivities(farmerDetails.getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // The result is dropped if the screen is finishing or the adapter was never set.
                if (!isFinishing() && activitiesAdapter != null)
                {
                    activitiesAdapter.clearAndUpdate(activities);
                }
            }
        }.execute();
    }

    /**
     * The toolbar up arrow closes the screen, and the event is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * Null-safe readers used by the discard checks in the card handlers. Each returns an empty
	 * string when getText() is null.
	 */
	private String getActivityNoOfFarmerAttended()
	{
		String value = "";

		if (edtActivityNoOfFarmerAttended.getText() != null)
		{
			value = edtActivityNoOfFarmerAttended.getText().toString();
		}

		return value;
	}

	private String getHarvestYieldInUplPlot()
	{
		String value = "";

		if (edtHarvestYieldInUplPlotKg.getText() != null)
		{
			value = edtHarvestYieldInUplPlotKg.getText().toString();
		}

		return value;
	}

	private String getHarvestYieldInFarmerPlot()
	{
		String value = "";

		if (edtHarvestYieldInFarmerPlotKg.getText() != null)
		{
			value = edtHarvestYieldInFarmerPlotKg.getText().toString();
		}

		return value;
	}

	private String getHarvestFarmerTestimonials()
	{
		String value = "";

		if (edtHarvestFarmerTestimonials.getText() != null)
		{
			value = edtHarvestFarmerTestimonials.getText().toString();
		}

		return value;
	}

	private String getHarvestNoOfFarmerAttended()
	{
		String value = "";

		if (edtHarvestNoOfFarmerAttended.getText() != null)
		{
			value = edtHarvestNoOfFarmerAttended.getText().toString();
		}

		return value;
	}

	private String getHarvestPercentageYieldIncrease()
	{
		String value = "";

		if (edtHarvestPercentageYieldIncrease.getText() != null)
		{
			value = edtHarvestPercentageYieldIncrease.getText().toString();
		}

		return value;
	}

    /**
     * Single dispatcher for every control on the three cards and the header. The permission list
     * is rebuilt on every click, but only the photo and video pickers use it, all with request
     * code 1.
     */
    @Override
    public void onClick(View view)
    {
        List<String> reqPermissions = new ArrayList<>();
        reqPermissions.add(Manifest.permission.CAMERA);
        reqPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        reqPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reqPermissions.add(Manifest.permission.RECORD_AUDIO);

        switch (view.getId())
        {
            /** Application Card options */

            case R.id.btn_application:
                // Opening a card goes through handleButtonClick, which may instead first close
                // another open card, asking for confirmation when it holds data.
                handleButtonClick("APPLICATION");
                break;

            case R.id.iv_application_select_product:
                new DialogGenerator(mActivityContext, new MultiDialogInterface()
                {
                    @Override
                    public void onPositiveClick(List<Integer> selectedItems)
                    {
                        // The list is rebuilt from the confirmed indexes, so a second confirmation
                        // replaces the earlier choice instead of adding to it.
                        selectedPronutrivaProductList.clear();
                        for (int index : selectedItems)
                        {
                            selectedPronutrivaProductList.add(pronutrivaProductList.get(index));

                        }
                        // Shows the count of confirmed products, for example 2 Products Selected
                        // for two checked items.
                        txtApplicationSelectProduct.setText(selectedPronutrivaProductList.size() + " Products Selected");
                        ivApplicationSelectProduct.setImageResource(R.drawable.field_day_add_product_done);
                        // Only the first confirmation unlocks the pest picker and the spraying
                        // date and starts an empty pest selection. Later confirmations only update
                        // the count text.
                        if (!selectPronutrivaProductDone)
                        {
                            selectPronutrivaProductDone = true;
                            txtApplicationSelectPest.setAlpha(1);
                            ivApplicationSelectPest.setEnabled(true);
                            ivApplicationSelectPest.setImageResource(R.drawable.field_day_add_product_active);
                            // Allocated here because the pest picker reads isPestChecked and stays
                            // disabled until this point.
                            isPestChecked = new boolean[pestList.size()];
                            selectedPestList.clear();
                            edtApplicationDateOfSpraying.setAlpha(1);
                            edtApplicationDateOfSpraying.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNegativeClick()
                    {

                    }
                }).multiListCheckDialogForPronutrivaProduct(pronutrivaProductList, isProductChecked);
                break;

            case R.id.iv_application_select_pest:
                new DialogGenerator(mActivityContext, new MultiDialogInterface()
                {
                    @Override
                    public void onPositiveClick(List<Integer> selectedItems)
                    {
                        selectedPestList.clear();
                        for (int index : selectedItems)
                        {
                            selectedPestList.add(pestList.get(index));
                        }
                        // Same rebuild-from-indexes rule as the products; the text shows the
                        // count, for example 1 Pest Selected.
                        txtApplicationSelectPest.setText(selectedPestList.size() + " Pest Selected");
                        ivApplicationSelectPest.setImageResource(R.drawable.field_day_add_product_done);
                        if (!selectPestDone)
                        {
                            selectPestDone = true;
                            // The label is dimmed back to half opacity after the first pest
                            // confirmation.
                            txtApplicationSelectPest.setAlpha(0.5f);
                        }
                    }

                    @Override
                    public void onNegativeClick()
                    {

                    }
                }).multiListCheckDialogForPest(pestList, isPestChecked);
                break;

            case R.id.edt_application_date_of_spraying:
                dialogDatePickerGenerator = new DialogGenerator(mActivityContext, new DialogButtonInterface()
                {
                    @Override
                    public void onPositiveClick(Dialog dialog)
                    {
                        // The date picker is looked up inside the dialog's own layout, so the
                        // dialog must contain a view with the datePicker id.
                        DatePicker datePicker = dialog.findViewById(R.id.datePicker);

                        selectedDay = datePicker.getDayOfMonth();
                        selectedMonth = datePicker.getMonth();
                        selectedYear = datePicker.getYear();
                        // DatePicker months are zero-based, so one is added for display; month
                        // index 2 shows as 3 in the day/month/year text that DateUtil later
                        // parses.
                        edtApplicationDateOfSpraying.setText(selectedDay + "/" + ((selectedMonth + 1)) + "/" + selectedYear);
                        // Confirming the spraying date is what enables the application save
                        // button.
                        btnApplicationSave.setEnabled(true);
                        btnApplicationSave.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog)
                    {
                        dialog.dismiss();
                    }
                });

                // The dialog opens on today's date, taken in onCreate.
                dialogDatePickerGenerator.showApplicationDateDialog(day, month, year);
                break;

            // Each picker disables its own ImageView before the chooser opens. Cancelling the
            // chooser restores it, and any activity result restores every picker at the end of
            // onActivityResult.
            case R.id.iv_application_select_photo_1:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivApplicationSelectPhoto1.setEnabled(false);
                        ivApplicationSelectPhoto1.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).imageSelector(imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								ivApplicationSelectPhoto1.setEnabled(true);
                                ivApplicationSelectPhoto1.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						// A picker is re-enabled here only if it had been disabled, so an
						// untouched picker is left as it was.
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
						if (!ivApplicationSelectPhoto1.isClickable())
						{
							ivApplicationSelectPhoto1.setEnabled(true);
							ivApplicationSelectPhoto1.setClickable(true);
						}
					}
                }, reqPermissions, 1);
                break;

            case R.id.iv_application_select_photo_2:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
                        ivApplicationSelectPhoto2.setEnabled(false);
                        ivApplicationSelectPhoto2.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).imageSelector(imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                ivApplicationSelectPhoto2.setEnabled(true);
                                ivApplicationSelectPhoto2.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
						if (!ivApplicationSelectPhoto2.isClickable())
						{
							ivApplicationSelectPhoto2.setEnabled(true);
							ivApplicationSelectPhoto2.setClickable(true);
						}
					}
                }, reqPermissions, 1);
                break;

            case R.id.iv_application_select_video:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivApplicationSelectVideo.setEnabled(false);
                        ivApplicationSelectVideo.setClickable(false);
                        // Video pickers take this activity as an extra argument, unlike the photo
                        // pickers; their results return through the video branch of
                        // onActivityResult.
                        new DialogGenerator(PronutrivaActivity.this).videoSelector(PronutrivaActivity.this, imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								 ivApplicationSelectVideo.setEnabled(true);
                                ivApplicationSelectVideo.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
                        if (!ivApplicationSelectVideo.isClickable())
                        {
							ivApplicationSelectVideo.setEnabled(true);
                            ivApplicationSelectVideo.setClickable(true);
                        }
					}
                }, reqPermissions, 1);
                break;

            // Hides the card and resets the selection flags and check arrays, but leaves text,
            // pickers and media as they are. The next open goes through clearApplicationCard,
            // which resets those too.
            case R.id.btn_application_cancel:
                selectPronutrivaProductDone = false;
                isProductChecked = new boolean[pronutrivaProductList.size()];
                selectPestDone = false;
                isPestChecked = new boolean[pestList.size()];
                cardViewApplication.setVisibility(View.GONE);
                lstActivities.setVisibility(View.VISIBLE);
                btnApplication.setEnabled(true);
                btnApplication.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                break;

            // Saves without checks of its own; in this class the save button is enabled only by
            // confirming a spraying date.
            case R.id.btn_application_save:
				DateUtil dateUtil = new DateUtil();
				// The d/M/yyyy text from the date dialog is turned into milliseconds by DateUtil.
				Long dateOfSpraying = dateUtil.getCurrentMillOfString(edtApplicationDateOfSpraying.getText().toString());

                // Each media slot is reduced to its file name, and an empty name stands for a slot
                // with nothing picked.
                campaignService.createCampaignApplication(location, farmerDetails, "APPLICATION", selectedPronutrivaProductList, selectedPestList,
						dateOfSpraying, extractMediaTitle(applicationImage1Uri), extractMediaTitle(applicationImage2Uri),
                        extractMediaTitle(applicationVideoUrl), CalendarUtils.getCurrentTimeDateInMillies());

				// The card closes without clearing its fields; they are reset the next time the
				// card opens.
				cardViewApplication.setVisibility(View.GONE);
                lstActivities.setVisibility(View.VISIBLE);
                selectPronutrivaProductDone = false;
                isProductChecked = new boolean[pronutrivaProductList.size()];
                selectPestDone = false;
                isPestChecked = new boolean[pestList.size()];
                btnApplication.setEnabled(true);
                btnApplication.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                // Reloads the list so the new record shows, then warns about the upload delay only
                // when a video was attached.
                updateActivities();
                checkVideoPresence(extractMediaTitle(applicationVideoUrl));
                break;

            /** Activity Card options */

            case R.id.btn_activity:
                handleButtonClick("ACTIVITY");
                break;

            case R.id.edt_activity_observation_on_crop:
                new DialogGenerator(mActivityContext, new MultiDialogInterface()
                {
                    @Override
                    public void onPositiveClick(List<Integer> selectedItems)
                    {
                        // The selection is rebuilt on every confirmation. crop keeps a name only
                        // when exactly one item is chosen.
                        selectedCropObservationList.clear();
                        String crop = "";
                        for (int index : selectedItems)
                        {
                            selectedCropObservationList.add(cropObservationList.get(index));
                            if (selectedItems.size() == MIN)
                            {
                                crop = cropObservationList.get(index).getName();
                            }
                        }
                        // More than MIN items shows a count, for example 3  Crop Observation
                        // Selected. One item shows its name, and none leaves the field empty.
                        if (selectedCropObservationList.size() > MIN)
                        {
                            edtActivityObservationOnCrop.setText(selectedCropObservationList.size() + "  Crop Observation Selected");
                        }
                        else
                        {
                            edtActivityObservationOnCrop.setText(crop);
                        }


                        // The first confirmation fills the activity type field with its prompt and
                        // unlocks it.
                        if (!selectCropObservationDone)
                        {
                            selectCropObservationDone = true;
                            edtActivityActivityType.setText(R.string.activity_type);
                            edtActivityActivityType.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNegativeClick()
                    {
                    }
                }).multiListCheckDialogForCropObservation(cropObservationList, isCropObservationChecked);
                break;

            case R.id.edt_activity_activity_type:
                // The lambda receives an index into activityType. Choosing a type unlocks the
                // activity date field.
                new DialogGenerator(mActivityContext, index -> {
                    selectedActivityType = activityType[index];
                    edtActivityActivityType.setText(selectedActivityType);
                    edtActivityDateOfActivity.setEnabled(true);
                }).singleSelectDialogForActivityType();
                break;

            case R.id.edt_activity_date_of_activity:
                dialogDatePickerGenerator = new DialogGenerator(mActivityContext, new DialogButtonInterface()
                {
                    @Override
                    public void onPositiveClick(Dialog dialog)
                    {
                        DatePicker datePicker = dialog.findViewById(R.id.datePicker);

                        selectedDay = datePicker.getDayOfMonth();
                        selectedMonth = datePicker.getMonth();
                        selectedYear = datePicker.getYear();
                        // Same zero-based month correction as the spraying date. Confirming
                        // unlocks the farmers-attended field, whose watcher then controls the save
                        // button.
                        edtActivityDateOfActivity.setText(selectedDay + "/" + ((selectedMonth + 1)) + "/" + selectedYear);
                        edtActivityNoOfFarmerAttended.setEnabled(true);
                        edtActivityNoOfFarmerAttended.setFocusable(true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog)
                    {
                        dialog.dismiss();
                    }
                });
                // The dialog opens on today's date.
                dialogDatePickerGenerator.showActivityDateDialog(day, month, year);
				break;

            case R.id.iv_activity_select_photo_1:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivActivitySelectPhoto1.setEnabled(false);
                        ivActivitySelectPhoto1.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).imageSelector(imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								 ivActivitySelectPhoto1.setEnabled(true);
                                ivActivitySelectPhoto1.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
						if (!ivActivitySelectPhoto1.isClickable())
						{
							ivActivitySelectPhoto1.setEnabled(true);
							ivActivitySelectPhoto1.setClickable(true);
						}
					}
                }, reqPermissions, 1);
                break;

            case R.id.iv_activity_select_photo_2:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivActivitySelectPhoto2.setEnabled(false);
                        ivActivitySelectPhoto2.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).imageSelector(imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								ivActivitySelectPhoto2.setEnabled(true);
                                ivActivitySelectPhoto2.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
						if (!ivActivitySelectPhoto2.isClickable())
						{
							ivActivitySelectPhoto2.setEnabled(true);
							ivActivitySelectPhoto2.setClickable(true);
						}
					}
                }, reqPermissions, 1);
                break;

            case R.id.iv_activity_select_video:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivActivitySelectVideo.setEnabled(false);
                        ivActivitySelectVideo.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).videoSelector(PronutrivaActivity.this, imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								ivActivitySelectVideo.setEnabled(true);
                                ivActivitySelectVideo.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
                        if (!ivActivitySelectVideo.isClickable())
                        {
							ivActivitySelectVideo.setEnabled(true);
                            ivActivitySelectVideo.setClickable(true);
                        }
					}
                }, reqPermissions, 1);
                break;

            // Hides the card and resets the crop-observation state. The text fields keep their
            // values until the card is next opened through clearActivityCard.
            case R.id.btn_activity_cancel:
                cardViewActivity.setVisibility(View.GONE);
                lstActivities.setVisibility(View.VISIBLE);
                selectCropObservationDone = false;
                isCropObservationChecked = new boolean[cropObservationList.size()];
                btnActivity.setEnabled(true);
                btnActivity.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                break;

            // An empty count is refused here because the field's watcher re-enables save on empty
            // text.
            case R.id.btn_activity_save:
				String numberOfFarmersAttended = edtActivityNoOfFarmerAttended.getText().toString();

				if (numberOfFarmersAttended.isEmpty())
				{
					edtActivityNoOfFarmerAttended.setError(NOT_SELECTED);
					// Returning leaves the card open, with the error shown on the count field.
					return;
				}
				else
				{
					Long activityTime = new DateUtil().getCurrentMillOfString(edtActivityDateOfActivity.getText().toString());
					// Parsed as a Long from the field text, after the empty case has been refused
					// above.
					Long noOfFarmersAttended = Long.valueOf(edtActivityNoOfFarmerAttended.getText().toString());
                    // Sends the confirmed crop observations, the chosen type, the date in
                    // milliseconds and the media file names, with empty names for unused slots.
                    campaignService.createCampaignActivity(location, farmerDetails, "ACTIVITY", selectedCropObservationList, selectedActivityType,
							activityTime, noOfFarmersAttended, extractMediaTitle(activityImage1Uri), extractMediaTitle(activityImage2Uri),
                            extractMediaTitle(activityVideoUrl), CalendarUtils.getCurrentTimeDateInMillies());

                    cardViewActivity.setVisibility(View.GONE);
                    lstActivities.setVisibility(View.VISIBLE);
                    selectCropObservationDone = false;
                    isCropObservationChecked = new boolean[cropObservationList.size()];
                    btnActivity.setEnabled(true);
                    btnActivity.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    updateActivities();
                    checkVideoPresence(extractMediaTitle(activityVideoUrl));
                    // This break sits inside the else. The if branch has already returned, so
                    // control never falls through into the harvest cases.
                    break;
                }

            /** Harvest Card options */

            case R.id.btn_harvest:
                // The prefill runs only if handleButtonClick actually showed the harvest card.
                // When another card needs confirming first, the card stays hidden here, and the
                // confirmation calls onClick(btnHarvest) again, which then reaches the prefill.
                handleButtonClick("HARVEST");
                if (cardViewHarvest.getVisibility() == View.VISIBLE)
                {
                    /** Extracting Harvest Activity details */

					pronutrivaActivity = pronutrivaActivityDAO.getPronutrivaHarvestActivity(farmerDetails.getId());

                    if (pronutrivaActivity != null)
                    {
                        // Stored dates come back as milliseconds and are shown as dd/MM/yyyy.
                        edtHarvestDateOfHarvest.setText(CalendarUtils.getDate(pronutrivaActivity.getDateOfHarvest(), "dd/MM/yyyy"));
						edtHarvestYieldInUplPlotKg.setText(String.valueOf(pronutrivaActivity.getYieldInUplPlotKg()));
                        edtHarvestYieldInFarmerPlotKg.setText(String.valueOf(pronutrivaActivity.getYieldInFarmerPlotKg()));

                        if (pronutrivaActivity.getFarmerTestimonials() != null)
                        {
                            edtHarvestFarmerTestimonials.setText(pronutrivaActivity.getFarmerTestimonials());
                        }

                        // A celebration day that is null or 0 means none was recorded, so the
                        // field stays empty. 0 is also what the harvest save sends when the field
                        // is blank.
                        if (pronutrivaActivity.getCelebrationDay() != null && pronutrivaActivity.getCelebrationDay() > 0)
                        {
                            edtHarvestHarvestDayCelebration.setText(CalendarUtils.getDate(pronutrivaActivity.getCelebrationDay(), "dd/MM/yyyy"));
						}

						edtHarvestNoOfFarmerAttended.setText(String.valueOf(pronutrivaActivity.getNoOfHarvestFarmers()));
                        edtHarvestPercentageYieldIncrease.setText(String.valueOf(pronutrivaActivity.getYieldIncreasePercentage()));
						// Unlocked even when no supply option is stored, so the user can still
						// pick one.
						edtHarvestHowProductsWereSupplied.setEnabled(true);

						// Only a record with a supply option re-enables save, the same rule the
						// supply dialog follows.
						if (pronutrivaActivity.getProductSupplyOption() != null)
						{
							pronutrivaProductSupplyOption = pronutrivaActivity.getProductSupplyOption();
                            edtHarvestHowProductsWereSupplied.setText(pronutrivaActivity.getProductSupplyOption().getName());
                            btnHarvestSave.setEnabled(true);
							btnHarvestSave.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
						}
					}
                }
				break;

			case R.id.edt_harvest_date_of_harvest:
				dialogDatePickerGenerator = new DialogGenerator(mActivityContext, new DialogButtonInterface()
				{
					@Override
					public void onPositiveClick(Dialog dialog)
					{
						DatePicker datePicker = dialog.findViewById(R.id.datePicker);

						selectedDay = datePicker.getDayOfMonth();
						selectedMonth = datePicker.getMonth();
						selectedYear = datePicker.getYear();
						// Same zero-based month correction as the other date fields. Confirming
						// unlocks the supply-option field, and choosing a supply option is what
						// enables the harvest save.
						edtHarvestDateOfHarvest.setText(selectedDay + "/" + ((selectedMonth + 1)) + "/" + selectedYear);
						edtHarvestHowProductsWereSupplied.setEnabled(true);
						dialog.dismiss();
					}

					@Override
					public void onNegativeClick(Dialog dialog)
					{
						dialog.dismiss();
					}
				});
				// The dialog opens on today's date.
				dialogDatePickerGenerator.showHarvestDateDialog(day, month, year);
				break;

            // Optional field; when it is blank the save sends 0 as the celebration day.
            case R.id.edt_harvest_harvest_day_celebration:
                dialogDatePickerGenerator = new DialogGenerator(mActivityContext, new DialogButtonInterface()
                {
                    @Override
                    public void onPositiveClick(Dialog dialog)
                    {
                        DatePicker datePicker = dialog.findViewById(R.id.datePicker);

                        selectedDay = datePicker.getDayOfMonth();
                        selectedMonth = datePicker.getMonth();
                        selectedYear = datePicker.getYear();
                        edtHarvestHarvestDayCelebration.setText(selectedDay + "/" + ((selectedMonth + 1)) + "/" + selectedYear);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog)
                    {
                        dialog.dismiss();
                    }
                });
                dialogDatePickerGenerator.showCelebrationDateDialog(day, month, year);
                break;

            case R.id.edt_harvest_how_product_were_supplied:
                // The keyboard is hidden first, because this field opens a dialog instead of
                // taking typed text.
                ActivityUtils.hideKeyboard(PronutrivaActivity.this);
				new DialogGenerator(mActivityContext, index -> {
					// The chosen index is resolved against pronutrivaProductSupplyOptionList, and
					// the option object itself is kept for the save.
					pronutrivaProductSupplyOption = pronutrivaProductSupplyOptionList.get(index);
                    edtHarvestHowProductsWereSupplied.setText(pronutrivaProductSupplyOption.getName());
                    btnHarvestSave.setEnabled(true);
                    btnHarvestSave.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }).singleSelectDialogForSupplyOption(pronutrivaProductSupplyOptionList);
				break;

            case R.id.iv_harvest_select_photo_1:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivHarvestSelectPhoto1.setEnabled(false);
                        ivHarvestSelectPhoto1.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).imageSelector(imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								ivHarvestSelectPhoto1.setEnabled(true);
                                ivHarvestSelectPhoto1.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
                        if (!ivHarvestSelectPhoto1.isClickable())
                        {
							ivHarvestSelectPhoto1.setEnabled(true);
                            ivHarvestSelectPhoto1.setClickable(true);
                        }
					}
                }, reqPermissions, 1);
                break;

            case R.id.iv_harvest_select_photo_2:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivHarvestSelectPhoto2.setEnabled(false);
                        ivHarvestSelectPhoto2.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).imageSelector(imageManager, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								ivHarvestSelectPhoto2.setEnabled(true);
                                ivHarvestSelectPhoto2.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
                        if (!ivHarvestSelectPhoto2.isClickable())
                        {
							ivHarvestSelectPhoto2.setEnabled(true);
                            ivHarvestSelectPhoto2.setClickable(true);
                        }
					}
                }, reqPermissions, 1);
                break;

            case R.id.iv_harvest_select_video:
                PermissionHandler.onPermissionRequest(mActivityContext, this, new PermissionHandlerIntf()
                {
                    @Override
                    public void onPermissionGranted()
                    {
						ivHarvestSelectVideo.setEnabled(false);
                        ivHarvestSelectVideo.setClickable(false);
                        new DialogGenerator(PronutrivaActivity.this).videoSelector(PronutrivaActivity.this, imageManager, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
								ivHarvestSelectVideo.setEnabled(true);
                                ivHarvestSelectVideo.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onPermissionRejected()
                    {
						Toast.makeText(mActivityContext, "Permission denied", Toast.LENGTH_LONG).show();
                        if (!ivHarvestSelectVideo.isClickable())
                        {
							ivHarvestSelectVideo.setEnabled(true);
                            ivHarvestSelectVideo.setClickable(true);
                        }
					}
                }, reqPermissions, 1);
                break;

            // Validates in field order and stops at the first problem, with an error on that
            // field. The order is: date, the two yields (empty or only a decimal point), farmers
            // attended (empty, 0 or 00), percentage (empty or only a decimal point), then supply
            // option. Testimonials and celebration day are optional.
            case R.id.btn_harvest_save:
				DateUtil dateUtilities = new DateUtil();
                // Stays 0 when no celebration date is given.
                long savingCurrentTime = 0L;
				String textDateOfHarvest = edtHarvestDateOfHarvest.getText().toString();
				String textYieldInUplPlot = edtHarvestYieldInUplPlotKg.getText().toString();
				String textYieldInFarmerPlot = edtHarvestYieldInFarmerPlotKg.getText().toString();
				String textNumberOfFarmersAttended = edtHarvestNoOfFarmerAttended.getText().toString();
				String textYieldIncreasePercentage = edtHarvestPercentageYieldIncrease.getText().toString();
				String textHowProductWereSupplied = edtHarvestHowProductsWereSupplied.getText().toString();
				String textFarmerTestimonials = "";

				if (textDateOfHarvest.isEmpty())
				{
					edtHarvestDateOfHarvest.setError(NOT_SELECTED);
					return;
				}
				if (textYieldInUplPlot.isEmpty())
				{
					edtHarvestYieldInUplPlotKg.setError(NOT_SELECTED);
					return;
				}
                if (textYieldInUplPlot.equals("."))
                {
                    edtHarvestYieldInUplPlotKg.setError(INVALID_DATA);
                    return;
                }
				if (textYieldInFarmerPlot.isEmpty())
				{
					edtHarvestYieldInFarmerPlotKg.setError(NOT_SELECTED);
					return;
				}
                if (textYieldInFarmerPlot.equals("."))
                {
                    edtHarvestYieldInFarmerPlotKg.setError(INVALID_DATA);
                    return;
                }
				if (textNumberOfFarmersAttended.isEmpty())
				{
					edtHarvestNoOfFarmerAttended.setError(NOT_SELECTED);
					return;
				}
				else if (textNumberOfFarmersAttended.equalsIgnoreCase("0") || textNumberOfFarmersAttended.equalsIgnoreCase("00"))
				{
					edtHarvestNoOfFarmerAttended.setError(FARMERS_ERROR_ZERO);
					return;
				}
				if (textYieldIncreasePercentage.isEmpty())
				{
					edtHarvestPercentageYieldIncrease.setError(NOT_SELECTED);
					return;
				}
                if (textYieldIncreasePercentage.equals("."))
                {
                    edtHarvestPercentageYieldIncrease.setError(INVALID_DATA);
                    return;
                }
				if (textHowProductWereSupplied.isEmpty())
				{
					edtHarvestHowProductsWereSupplied.setError(NOT_SELECTED);
					return;
				}

                // Parsing happens only after validation, so the Float and Long conversions never
                // see empty text or a lone decimal point.
                Long dateOfHarvest = dateUtilities.getCurrentMillOfString(edtHarvestDateOfHarvest.getText().toString());
                Float yieldInUplPlotKg = Float.valueOf(edtHarvestYieldInUplPlotKg.getText().toString());
                Float yieldInFarmerPlotKg = Float.valueOf(edtHarvestYieldInFarmerPlotKg.getText().toString());
                Long noOfHarvestFarmers = Long.valueOf(edtHarvestNoOfFarmerAttended.getText().toString());
                Float yieldIncreasePercentage = Float.valueOf(edtHarvestPercentageYieldIncrease.getText().toString());


				// Testimonials default to an empty string when the field is blank.
				if (!edtHarvestFarmerTestimonials.getText().toString().isEmpty())
				{
                    textFarmerTestimonials = edtHarvestFarmerTestimonials.getText().toString();
				}
				if (!edtHarvestHarvestDayCelebration.getText().toString().isEmpty() && !(edtHarvestHarvestDayCelebration.getText().toString().equals("")))
				{
                    savingCurrentTime = dateUtilities.getCurrentMillOfString(edtHarvestHarvestDayCelebration.getText().toString());
				}
				// Sends the supply option object held in pronutrivaProductSupplyOption and the
				// harvest media file names, with empty names for unused slots.
				campaignService.createCampaignHarvest(location, farmerDetails, "HARVEST", dateOfHarvest, yieldInUplPlotKg, yieldInFarmerPlotKg,
                        textFarmerTestimonials, savingCurrentTime, noOfHarvestFarmers, yieldIncreasePercentage, pronutrivaProductSupplyOption,
                        extractMediaTitle(harvestImage1Uri), extractMediaTitle(harvestImage2Uri), extractMediaTitle(harvestVideoUrl),	CalendarUtils.getCurrentTimeDateInMillies());

				// No check arrays need resetting, because the harvest card has no multi-select.
				cardViewHarvest.setVisibility(View.GONE);
                lstActivities.setVisibility(View.VISIBLE);
                btnHarvest.setEnabled(true);
                btnHarvest.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                updateActivities();
                // Same list reload and video notice as the other two saves.
                checkVideoPresence(extractMediaTitle(harvestVideoUrl));
                break;

            // Only hides the card. Its fields are reset the next time it opens through
            // clearHarvestCard.
            case R.id.btn_harvest_cancel:
                cardViewHarvest.setVisibility(View.GONE);
                lstActivities.setVisibility(View.VISIBLE);
                btnHarvest.setEnabled(true);
                btnHarvest.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                break;

            // Opens the farmer editor with the id of the farmer linked to this PronutrivaFarmer
            // under farmer_id, and expects a result for ADD_EDIT_ENTITY_CODE.
            case R.id.iv_edit:
                Intent intent = new Intent(this, AddFarmerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("farmer_id", farmerDetails.getFarmer().getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, IntentConstants.ADD_EDIT_ENTITY_CODE);
                break;

            case R.id.iv_call:
                // Dials the mobile number shown in the header.
                new Dialer(this).showDialer(farmerDetails.getFarmerMobile());
                break;
        }
    }

	/**
	 * Shows the upload notice only when the saved video name is not empty. extractMediaTitle
	 * returns an empty name for a null path, so a save without a video shows nothing.
	 */
	private void checkVideoPresence(final String videoName)
	{
		if (!videoName.isEmpty())
		{
			DialogGenerator generate = new DialogGenerator(mActivityContext, new AlertDialogAction());
			generate.showSingleAlertDialog(DONE_ALERT_TITLE, DONE_ACTION, R.layout.dialog_message);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 11 and 12 with RESULT_OK lead to the photo branch, and 456 with result 457
        // or 13 with RESULT_OK lead to the video branch. Only
        // one slot should be waiting at a time: every picker makes its ImageView unclickable
        // before it opens, and the slot still unclickable here is the one that receives the
        // result.
        if ((requestCode == ImageManager.REQUEST_GALLERY_IMAGE || requestCode == ImageManager.REQUEST_CAPTURE_IMAGE) && resultCode == Activity.RESULT_OK)
		{
			try
			{
				if (!ivApplicationSelectPhoto1.isClickable())
				{
					// Replacing a photo first removes the earlier one, both through ImageManager
					// and as the file of the same name in the app directory.
					if (applicationImage1Uri != null)
					{
						imageManager.deleteImage(applicationImage1Uri);
                        deleteSelectedImage(extractMediaTitle(applicationImage1Uri));
                    }
					// imageManager.onActivityResult turns the gallery or camera result into the
					// stored Uri. An IOException there is logged and skips every slot checked
					// after this one.
					applicationImage1Uri = imageManager.onActivityResult(requestCode, resultCode, data);
					ivApplicationSelectPhoto1.setImageURI(applicationImage1Uri);
				}

				if (!ivApplicationSelectPhoto2.isClickable())
				{
					if (applicationImage2Uri != null)
					{
						imageManager.deleteImage(applicationImage2Uri);
                        deleteSelectedImage(extractMediaTitle(applicationImage2Uri));
                    }
					applicationImage2Uri = imageManager.onActivityResult(requestCode, resultCode, data);
					ivApplicationSelectPhoto2.setImageURI(applicationImage2Uri);
				}

				if (!ivActivitySelectPhoto1.isClickable())
				{
					if (activityImage1Uri != null)
					{
						imageManager.deleteImage(activityImage1Uri);
                        deleteSelectedImage(extractMediaTitle(activityImage1Uri));
                    }
					activityImage1Uri = imageManager.onActivityResult(requestCode, resultCode, data);
					ivActivitySelectPhoto1.setImageURI(activityImage1Uri);
				}

				if (!ivActivitySelectPhoto2.isClickable())
				{
					if (activityImage2Uri != null)
					{
						imageManager.deleteImage(activityImage2Uri);
                        deleteSelectedImage(extractMediaTitle(activityImage2Uri));
                    }
					activityImage2Uri = imageManager.onActivityResult(requestCode, resultCode, data);
					ivActivitySelectPhoto2.setImageURI(activityImage2Uri);
				}

				if (!ivHarvestSelectPhoto1.isClickable())
				{
					if (harvestImage1Uri != null)
					{
						imageManager.deleteImage(harvestImage1Uri);
                        deleteSelectedImage(extractMediaTitle(harvestImage1Uri));
                    }
					harvestImage1Uri = imageManager.onActivityResult(requestCode, resultCode, data);
					ivHarvestSelectPhoto1.setImageURI(harvestImage1Uri);
				}

				if (!ivHarvestSelectPhoto2.isClickable())
				{
					if (harvestImage2Uri != null)
					{
						imageManager.deleteImage(harvestImage2Uri);
                        deleteSelectedImage(extractMediaTitle(harvestImage2Uri));
                    }
					harvestImage2Uri = imageManager.onActivityResult(requestCode, resultCode, data);
					ivHarvestSelectPhoto2.setImageURI(harvestImage2Uri);
				}
			}
			catch (IOException e)
			{
				XLog.Log.e(TAG, e.getMessage(), e);
			}
		}
		else if ((requestCode == 456 && resultCode == CameraActivity.RESULT_VIDEO_RECORDED) || (requestCode == ImageManager.REQUEST_GALLERY_VIDEO && resultCode == Activity.RESULT_OK))
		{
			try
			{
				// A recorded video arrives in the video_path extra. When that extra is absent, the
				// path comes from ImageManager's handling of the gallery result.
				String recordedVideoPath = data.getStringExtra("video_path");


				if (!ivApplicationSelectVideo.isClickable())
				{
					if (applicationVideoUrl != null)
					{
						// The previous video file for this slot is deleted before the new path is
						// stored.
						new File(applicationVideoUrl).delete();
					}
					if (recordedVideoPath != null)
					{
						applicationVideoUrl = recordedVideoPath;
					}
					else
					{
						Uri uri = imageManager.onActivityResult(requestCode, resultCode, data);

						if (uri != null)
						{
							applicationVideoUrl = uri.getPath();
						}
						else
						{
							// A null Uri from the gallery leaves the slot empty, and the toast
							// below tells the user.
							applicationVideoUrl = null;
						}
					}

					if (applicationVideoUrl != null)
					{
						// Only the file name is kept, under the app directory: /x/y/clip.mp4
						// becomes the app directory path plus /clip.mp4. The duration check then
						// runs on that path.
						applicationVideoUrl = FoMobilityApplication.getDirectoryUri() + "/" + applicationVideoUrl.substring(applicationVideoUrl.lastIndexOf("/") + 1);
						new VideoDurationTask(PronutrivaActivity.this, applicationVideoUrl, ivApplicationSelectVideo).execute();
					}
					else
					{
						Toast.makeText(PronutrivaActivity.this, R.string.txt_invalid_video, Toast.LENGTH_SHORT).show();
					}
				}

				// Same handling as the application slot, for the activity video.
				if (!ivActivitySelectVideo.isClickable())
				{
					if (activityVideoUrl != null)
					{
						new File(activityVideoUrl).delete();
					}
					if (recordedVideoPath != null)
					{
						activityVideoUrl = recordedVideoPath;
					}
					else
					{
						Uri uri = imageManager.onActivityResult(requestCode, resultCode, data);

						if (uri != null)
						{
							activityVideoUrl = uri.getPath();
						}
						else
						{
							activityVideoUrl = null;
						}
					}

					if (activityVideoUrl != null)
					{
						activityVideoUrl = FoMobilityApplication.getDirectoryUri() + "/" + activityVideoUrl.substring(activityVideoUrl.lastIndexOf("/") + 1);
						new VideoDurationTask(PronutrivaActivity.this, activityVideoUrl, ivActivitySelectVideo).execute();
					}
					else
					{
						Toast.makeText(PronutrivaActivity.this, R.string.txt_invalid_video, Toast.LENGTH_SHORT).show();
					}
				}

				// Same handling as the application slot, for the harvest video.
				if (!ivHarvestSelectVideo.isClickable())
				{
					if (harvestVideoUrl != null)
					{
						new File(harvestVideoUrl).delete();
					}
					if (recordedVideoPath != null)
					{
						harvestVideoUrl = recordedVideoPath;
					}
					else
					{
						Uri uri = imageManager.onActivityResult(requestCode, resultCode, data);

						if (uri != null)
						{
							harvestVideoUrl = uri.getPath();
						}
						else
						{
							harvestVideoUrl = null;
						}
					}

					if (harvestVideoUrl != null)
					{
						harvestVideoUrl = FoMobilityApplication.getDirectoryUri() + "/" + harvestVideoUrl.substring(harvestVideoUrl.lastIndexOf("/") + 1);
						new VideoDurationTask(PronutrivaActivity.this, harvestVideoUrl, ivHarvestSelectVideo).execute();
					}
					else
					{
						Toast.makeText(PronutrivaActivity.this, R.string.txt_invalid_video, Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (IOException e)
			{
				XLog.Log.e(TAG, e.getMessage(), e);
			}
		}

		// Every picker is re-enabled whatever the request code or result, cancelled results
		// included, so no slot stays locked after the user returns to this screen.
		ivApplicationSelectPhoto1.setEnabled(true);
        ivApplicationSelectPhoto1.setClickable(true);
        ivApplicationSelectPhoto2.setEnabled(true);
        ivApplicationSelectPhoto2.setClickable(true);
        ivActivitySelectPhoto1.setEnabled(true);
        ivActivitySelectPhoto1.setClickable(true);
        ivActivitySelectPhoto2.setEnabled(true);
        ivActivitySelectPhoto2.setClickable(true);
        ivHarvestSelectPhoto1.setEnabled(true);
        ivHarvestSelectPhoto1.setClickable(true);
        ivHarvestSelectPhoto2.setEnabled(true);
        ivHarvestSelectPhoto2.setClickable(true);
		ivApplicationSelectVideo.setEnabled(true);
        ivApplicationSelectVideo.setClickable(true);
        ivActivitySelectVideo.setEnabled(true);
        ivActivitySelectVideo.setClickable(true);
        ivHarvestSelectVideo.setEnabled(true);
        ivHarvestSelectVideo.setClickable(true);
	}

	/**
	 * Deletes the file with this name inside the app directory. The File.delete result is ignored,
	 * so a missing file is skipped without notice.
	 */
	private void deleteSelectedImage(final String mediaTitle)
	{
		new File(FoMobilityApplication.getDirectoryUri() + "/" + mediaTitle).delete();
	}

    /**
     * Keeps at most one card open. If another card is visible, that card's handler closes it,
     * asking first when it holds data, and then opens the requested one. Otherwise the requested
     * card is reset and shown with its clear method and true. The button strings must match the
     * case labels in the three handlers.
     */
    private void handleButtonClick(final String button)
    {
        int applicationVisibility = cardViewApplication.getVisibility();
        int activityVisibility = cardViewActivity.getVisibility();
        int harvestVisibility = cardViewHarvest.getVisibility();

        switch (button)
        {
            case "APPLICATION":
                if (activityVisibility == View.VISIBLE)
                {
                    activityCardIsVisible(button);
                }
                else if (harvestVisibility == View.VISIBLE)
                {
                    harvestCardIsVisible(button);
                }
                else
                {
                    clearApplicationCard(true);
                }
                break;

            case "ACTIVITY":
                if (applicationVisibility == View.VISIBLE)
                {
                    applicationCardIsVisible(button);
                }
                else if (harvestVisibility == View.VISIBLE)
                {
                    harvestCardIsVisible(button);
                }
                else
                {
                    clearActivityCard(true);
                }
                break;

            case "HARVEST":
                if (applicationVisibility == View.VISIBLE)
                {
                    applicationCardIsVisible(button);
                }
                else if (activityVisibility == View.VISIBLE)
                {
                    activityCardIsVisible(button);
                }
                else
                {
                    clearHarvestCard(true);
                }
                break;
        }
    }

    /**
     * Closes the open application card in favour of the requested one. The card counts as
     * untouched when no product, no pest and no spraying date are set. An untouched card is
     * cleared without asking; otherwise a confirmation dialog guards the discard.
     */
    private void applicationCardIsVisible(final String button)
    {
        switch (button)
        {
            case "ACTIVITY":
                if (selectedPronutrivaProductList.isEmpty() && selectedPestList.isEmpty() && edtApplicationDateOfSpraying.getText().toString().isEmpty())
                {
                    cardViewApplication.setVisibility(View.GONE);
                    btnApplication.setEnabled(true);
                    btnApplication.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    // The closing card is reset with false, so it stays hidden. The requested card
                    // is reset with true, so it is shown and its open button is locked.
                    clearApplicationCard(false);
                    clearActivityCard(true);
                }
                else
                {
                    // Choosing the negative button keeps the application card open with its data.
                    new DialogGenerator(mActivityContext, new DialogButtonInterface()
                    {
                        @Override
                        public void onPositiveClick(Dialog dialog)
                        {
                            dialog.dismiss();
                            cardViewApplication.setVisibility(View.GONE);
                            btnApplication.setEnabled(true);
                            btnApplication.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                            clearApplicationCard(false);
                            clearActivityCard(true);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    }).showAlertDialog("Are you sure?", "You want to clear all the fields", R.layout.dialog_logout);
                }
                break;

            case "HARVEST":
                if (selectedPronutrivaProductList.isEmpty() && selectedPestList.isEmpty() && edtApplicationDateOfSpraying.getText().toString().isEmpty())
                {
                    cardViewApplication.setVisibility(View.GONE);
                    btnApplication.setEnabled(true);
                    btnApplication.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    clearApplicationCard(false);
                    clearHarvestCard(true);
                }
                else
                {
                    new DialogGenerator(mActivityContext, new DialogButtonInterface()
                    {
                        @Override
                        public void onPositiveClick(Dialog dialog)
                        {
                            dialog.dismiss();
                            cardViewApplication.setVisibility(View.GONE);
                            btnApplication.setEnabled(true);
                            btnApplication.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                            clearApplicationCard(false);
                            clearHarvestCard(true);
                            // Re-entering onClick with btnHarvest runs the harvest prefill, which
                            // the first pass skipped because the card was still hidden at that
                            // point.
                            PronutrivaActivity.this.onClick(btnHarvest);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    }).showAlertDialog("Are you sure?", "You want to clear all the fields", R.layout.dialog_logout);
                }
                break;
        }
    }

    /**
     * Same pattern for the activity card, which counts as untouched when its four text fields are
     * all empty.
     */
    private void activityCardIsVisible(final String button)
    {
        switch (button)
        {
            case "APPLICATION":
                if (edtActivityObservationOnCrop.getText().toString().isEmpty() && edtActivityActivityType.getText().toString().isEmpty() &&
                        edtActivityDateOfActivity.getText().toString().isEmpty() && getActivityNoOfFarmerAttended().isEmpty())
                {
                    cardViewActivity.setVisibility(View.GONE);
                    btnActivity.setEnabled(true);
                    btnActivity.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    clearActivityCard(false);
                    clearApplicationCard(true);
                }
                else
                {
                    new DialogGenerator(mActivityContext, new DialogButtonInterface()
                    {
                        @Override
                        public void onPositiveClick(Dialog dialog)
                        {
                            dialog.dismiss();
                            cardViewActivity.setVisibility(View.GONE);
                            btnActivity.setEnabled(true);
                            btnActivity.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                            clearActivityCard(false);
                            clearApplicationCard(true);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    }).showAlertDialog("Are you sure?", "You want to clear all the fields", R.layout.dialog_logout);
                }
                break;

            case "HARVEST":
                if (edtActivityObservationOnCrop.getText().toString().isEmpty() && edtActivityActivityType.getText().toString().isEmpty() &&
                        edtActivityDateOfActivity.getText().toString().isEmpty() && getActivityNoOfFarmerAttended().isEmpty())
                {
                    cardViewActivity.setVisibility(View.GONE);
                    btnActivity.setEnabled(true);
                    btnActivity.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    clearActivityCard(false);
                    clearHarvestCard(true);
                }
                else
                {
                    new DialogGenerator(mActivityContext, new DialogButtonInterface()
                    {
                        @Override
                        public void onPositiveClick(Dialog dialog)
                        {
                            dialog.dismiss();
                            cardViewActivity.setVisibility(View.GONE);
                            btnActivity.setEnabled(true);
                            btnActivity.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                            clearActivityCard(false);
                            clearHarvestCard(true);
                            // Re-enters onClick so the harvest card, now visible, gets its prefill
                            // from the saved record.
                            PronutrivaActivity.this.onClick(btnHarvest);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    }).showAlertDialog("Are you sure?", "You want to clear all the fields", R.layout.dialog_logout);
                }
                break;
        }
    }

    /**
     * Same pattern for the harvest card, which counts as untouched only when all eight of its text
     * fields are empty. Neither target here needs a prefill, so there is no onClick re-entry.
     */
    private void harvestCardIsVisible(final String button)
    {
        switch (button)
        {
            case "APPLICATION":
                if (edtHarvestDateOfHarvest.getText().toString().isEmpty() && getHarvestYieldInUplPlot().isEmpty() &&
                        getHarvestYieldInFarmerPlot().isEmpty() && getHarvestFarmerTestimonials().isEmpty() && edtHarvestHarvestDayCelebration.getText().toString().isEmpty() &&
                        getHarvestNoOfFarmerAttended().isEmpty() && getHarvestPercentageYieldIncrease().isEmpty() && edtHarvestHowProductsWereSupplied.getText().toString().isEmpty())
                {
                    cardViewHarvest.setVisibility(View.GONE);
                    btnHarvest.setEnabled(true);
                    btnHarvest.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    clearHarvestCard(false);
                    clearApplicationCard(true);
                }
                else
                {
                    new DialogGenerator(mActivityContext, new DialogButtonInterface()
                    {
                        @Override
                        public void onPositiveClick(Dialog dialog)
                        {
                            dialog.dismiss();
                            cardViewHarvest.setVisibility(View.GONE);
                            btnHarvest.setEnabled(true);
                            btnHarvest.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                            clearHarvestCard(false);
                            clearApplicationCard(true);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    }).showAlertDialog("Are you sure?", "You want to clear all the fields", R.layout.dialog_logout);
                }
                break;

            case "ACTIVITY":
                if (edtHarvestDateOfHarvest.getText().toString().isEmpty() && getHarvestYieldInUplPlot().isEmpty() &&
                        getHarvestYieldInFarmerPlot().isEmpty() && getHarvestFarmerTestimonials().isEmpty() && edtHarvestHarvestDayCelebration.getText().toString().isEmpty() &&
                        getHarvestNoOfFarmerAttended().isEmpty() && getHarvestPercentageYieldIncrease().isEmpty() && edtHarvestHowProductsWereSupplied.getText().toString().isEmpty())
                {
                    cardViewHarvest.setVisibility(View.GONE);
                    btnHarvest.setEnabled(true);
                    btnHarvest.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    clearHarvestCard(false);
                    clearActivityCard(true);
                }
                else
                {
                    new DialogGenerator(mActivityContext, new DialogButtonInterface()
                    {
                        @Override
                        public void onPositiveClick(Dialog dialog)
                        {
                            dialog.dismiss();
                            cardViewHarvest.setVisibility(View.GONE);
                            btnHarvest.setEnabled(true);
                            btnHarvest.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                            clearHarvestCard(false);
                            clearActivityCard(true);
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    }).showAlertDialog("Are you sure?", "You want to clear all the fields", R.layout.dialog_logout);
                }
                break;
        }
    }

    /**
     * Resets every application control, selection, flag and media slot. With toClear true it also
     * shows the card and locks btnApplication. With false, the caller has already hidden the card.
     */
    private void clearApplicationCard(boolean toClear)
    {
        if (toClear)
        {
            cardViewApplication.setVisibility(View.VISIBLE);
            btnApplication.setEnabled(false);
            btnApplication.setBackgroundTintList(getResources().getColorStateList(R.color.inactive_red));
        }
        // The activity list is hidden on both paths, so callers that close the card without
        // opening another must show the list themselves.
        lstActivities.setVisibility(View.GONE);
        ivApplicationSelectProduct.setImageResource(R.drawable.field_day_add_product_active);
        txtApplicationSelectProduct.setText(R.string.select_product);
        selectedPronutrivaProductList.clear();
        selectPronutrivaProductDone = false;
        // A fresh all-false array, so the next product dialog starts with nothing checked.
        isProductChecked = new boolean[pronutrivaProductList.size()];
        ivApplicationSelectPest.setEnabled(false);
        ivApplicationSelectPest.setImageResource(R.drawable.field_day_add_product);
        txtApplicationSelectPest.setText(R.string.select_pest);
        txtApplicationSelectPest.setAlpha(0.5f);
        selectedPestList.clear();
        selectPestDone = false;
        isPestChecked = new boolean[pestList.size()];
        // The date field is locked again until a product is confirmed, which restores the step
        // order set up in setupListeners.
        edtApplicationDateOfSpraying.setEnabled(false);
        edtApplicationDateOfSpraying.setText("");
        ivApplicationSelectPhoto1.setImageResource(R.drawable.field_day_event_photo_active);
        applicationImage1Uri = null;
        ivApplicationSelectPhoto2.setImageResource(R.drawable.field_day_event_photo_active);
        applicationImage2Uri = null;
        ivApplicationSelectVideo.setImageResource(R.drawable.field_day_event_photo_active);
        applicationVideoUrl = null;
        // Save stays locked until a new spraying date is confirmed.
        btnApplicationSave.setEnabled(false);
        btnApplicationSave.setBackgroundColor(getResources().getColor(R.color.inactive_red));
    }

    /**
     * Resets the activity card in the same way, and shows it and locks btnActivity when toClear is
     * true.
     */
    private void clearActivityCard(boolean toClear)
    {
        if (toClear)
        {
            cardViewActivity.setVisibility(View.VISIBLE);
            btnActivity.setEnabled(false);
            btnActivity.setBackgroundTintList(getResources().getColorStateList(R.color.inactive_red));
        }
        lstActivities.setVisibility(View.GONE);
        edtActivityObservationOnCrop.setText("");
        edtActivityActivityType.setText("");
        edtActivityActivityType.setEnabled(false);
        edtActivityDateOfActivity.setText("");
        edtActivityDateOfActivity.setEnabled(false);
        edtActivityNoOfFarmerAttended.setText("");
        // The zero-count error is cleared along with the text, so a reopened card shows no stale
        // error.
        edtActivityNoOfFarmerAttended.setError(null);
        edtActivityNoOfFarmerAttended.setEnabled(false);
        ivActivitySelectPhoto1.setImageResource(R.drawable.field_day_event_photo_active);
        activityImage1Uri = null;
        ivActivitySelectPhoto2.setImageResource(R.drawable.field_day_event_photo_active);
        activityImage2Uri = null;
        ivActivitySelectVideo.setImageResource(R.drawable.field_day_event_photo_active);
        activityVideoUrl = null;
        btnActivitySave.setEnabled(false);
        btnActivitySave.setBackgroundColor(getResources().getColor(R.color.inactive_red));
        selectedCropObservationList.clear();
        selectCropObservationDone = false;
        // The crop-observation dialog relies on this allocation. The activity card can only be
        // shown through this method, so the array is always set before that dialog can open.
        isCropObservationChecked = new boolean[cropObservationList.size()];
    }

    /**
     * Resets the harvest card in the same way, and shows it and locks btnHarvest when toClear is
     * true.
     */
    private void clearHarvestCard(boolean toClear)
    {
        if (toClear)
        {
            cardViewHarvest.setVisibility(View.VISIBLE);
            btnHarvest.setEnabled(false);
            btnHarvest.setBackgroundTintList(getResources().getColorStateList(R.color.inactive_red));
        }
        lstActivities.setVisibility(View.GONE);
        edtHarvestDateOfHarvest.setText("");
        edtHarvestYieldInUplPlotKg.setText("");
        edtHarvestYieldInUplPlotKg.setError(null);
        edtHarvestYieldInFarmerPlotKg.setText("");
        edtHarvestYieldInFarmerPlotKg.setError(null);
        edtHarvestFarmerTestimonials.setText("");
        ivHarvestSelectPhoto1.setImageResource(R.drawable.field_day_event_photo_active);
        ivHarvestSelectPhoto2.setImageResource(R.drawable.field_day_event_photo_active);
        ivHarvestSelectVideo.setImageResource(R.drawable.field_day_event_photo_active);
        edtHarvestHarvestDayCelebration.setText("");
        edtHarvestNoOfFarmerAttended.setText("");
        edtHarvestNoOfFarmerAttended.setError(null);
        edtHarvestPercentageYieldIncrease.setText("");
        edtHarvestPercentageYieldIncrease.setError(null);
        edtHarvestHowProductsWereSupplied.setText("");
        edtHarvestHowProductsWereSupplied.setError(null);
        // Locked until a harvest date is confirmed, and the harvest save stays locked until a
        // supply option is chosen.
        edtHarvestHowProductsWereSupplied.setEnabled(false);
        ivHarvestSelectPhoto1.setImageResource(R.drawable.field_day_event_photo_active);
        harvestImage1Uri = null;
        ivHarvestSelectPhoto2.setImageResource(R.drawable.field_day_event_photo_active);
        harvestImage2Uri = null;
        ivHarvestSelectVideo.setImageResource(R.drawable.field_day_event_photo_active);
        harvestVideoUrl = null;
        btnHarvestSave.setEnabled(false);
        btnHarvestSave.setBackgroundColor(getResources().getColor(R.color.inactive_red));
    }

	/**
	 * Returns the last segment of the Uri's path, for example /dir/img.jpg gives img.jpg, and an
	 * empty string for null. A path without a slash comes back whole, because lastIndexOf gives -1
	 * and the substring then starts at 0.
	 */
	public String extractMediaTitle(Uri mediaUri)
	{
		String imageTitle = "";

		if (mediaUri != null)
		{
			String mediaUrl = mediaUri.getPath();

			imageTitle = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
		}

		return imageTitle;
	}

	/**
	 * String overload with the same rule, used for the stored video paths.
	 */
	public String extractMediaTitle(String mediaUri)
	{
		String imageTitle = "";

		if (mediaUri != null)
		{
			String mediaUrl = mediaUri;

			imageTitle = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
		}

		return imageTitle;
	}

	@Override
    public void onLocationChanged(Location location)
    {
        // The client is disconnected on the first fix, so location holds one reading taken soon
        // after the screen opened and is never refreshed.
        googleApiClient.disconnect();
        this.location = location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        XLog.Log.i(TAG, "GoogleApiClient connection has failed");
        // After a failed connection, location stays null for every save.
        googleApiClient.disconnect();
        location = null;
    }


    @Override
    public void onConnected(Bundle bundle)
    {
        // Asks for balanced-power updates every GPS_MIN * MILLI = 1000 ms; onLocationChanged stops
        // them after the first fix.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(GPS_MIN * MILLI);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        XLog.Log.i(TAG, "GoogleApiClient connection has been suspend with code: " + cause);
        // Drops any earlier fix. The client is not disconnected here.
        location = null;
    }

    @Override
    protected void onDestroy()
    {
        // The client exists only if GPS was on when the screen started.
        if (googleApiClient != null)
        {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
	 * Video Duration check using MediaMetadataRetriever.
	 */
	private class VideoDurationTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Context used for the metadata read and the dialogs, the re-rooted video path, and the
		 * slot's ImageView that shows the result.
		 */
		private Context context;
		private String filePath;
		private ImageView imageView;

		public VideoDurationTask(Context context, String filePath, ImageView imageView)
		{
			this.context = context;
			this.filePath = filePath;
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			boolean success;
			// Reads the duration in milliseconds. Up to 31000 ms is accepted, so 31000 passes and
			// 31001 fails.
			MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
			try
			{
				File file = new File(filePath);
				metadataRetriever.setDataSource(context, Uri.fromFile(file));
				String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				long timeInMillisec = Long.parseLong(duration);

				success = timeInMillisec <= 31000L;
			}
			catch (Exception e)
			{
				// Any exception while reading, including a missing file or a duration that cannot
				// be parsed, counts as accepted.
				success = true;
			}
			finally
			{
				try
				{
					// release runs in finally, so the retriever is freed on both paths. A failure
					// there is only logged.
					metadataRetriever.release();
				}
				catch (Exception e)
				{
					XLog.Log.e(TAG, e.getMessage(), e);
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			// Skipped when the activity is finishing, so no dialog or image load targets a closing
			// screen.
			if (!isFinishing() && context != null)
			{
				if (!success)
				{
					new DialogGenerator(context, new DialogButtonInterface()
					{
						@Override
						public void onPositiveClick(Dialog dialog)
						{
							dialog.dismiss();
						}

						@Override
						public void onNegativeClick(Dialog dialog)
						{
							dialog.dismiss();
						}
					}).showAlertWarning("Video length should be less than 30 seconds.");
                    // A rejected video re-enables its slot, sets all three video path fields to
                    // null and puts the default icon back.
                    imageView.setEnabled(true);
                    imageView.setClickable(true);
                    applicationVideoUrl = null;
					activityVideoUrl = null;
					harvestVideoUrl = null;
					imageView.setImageResource(R.drawable.field_day_event_photo_active);
				}
				else
				{
					// An accepted video is loaded into the slot's ImageView with Glide from the
					// re-rooted file path.
					Glide.with(context).load(Uri.fromFile(new File(filePath))).into(imageView);
				}
			}
		}
	}



}
