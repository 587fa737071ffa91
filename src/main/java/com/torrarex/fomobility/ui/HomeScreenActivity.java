/*
 * Runs the main tabbed home screen and locks or unlocks it based on the sync status kept in shared
 * preferences. On creation it builds five tab fragments and blocks touch input with a gray overlay
 * and an indefinite snackbar while the status is "not_synced" or "syncing". It also registers
 * itself as the application's differential-sync listener. Sync callbacks and a local broadcast
 * from ResyncTask call unlockScreen, which reopens the screen only when the status is "synced" and
 * may then run a background retailer-to-village mapping. onResume asks for permissions, starts a
 * login sync when the status is "not_synced", and triggers a differential sync for a logged-in
 * user.
 */
package com.torrarex.fomobility.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elvishew.xlog.XLog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.aynctasks.ResyncTask;
import com.torrarex.fomobility.callback.ForceUpgradeDialogInterface;
import com.torrarex.fomobility.constant.FOMobilityConstants;
import com.torrarex.fomobility.constant.IntentConstants;
import com.torrarex.fomobility.customui.SlidingTabLayout;
import com.torrarex.fomobility.customuiadapter.ViewPagerAdapter;
import com.torrarex.fomobility.dao.AppVersionDAO;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.MultiVillageRetailerRelDAO;
import com.torrarex.fomobility.db.AppVersion;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.MultiVillageRetailerRel;
import com.torrarex.fomobility.db.PronutrivaCampaign;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.dialogs.AlertDialogAction;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.ForceUpdateDialog;
import com.torrarex.fomobility.dialogs.PermissionConstant;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.PermissionHandlerIntf;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.pestdetection.ui.PestDetectionActivity;
import com.torrarex.fomobility.pronutriva.PronutrivaFarmerActivity;
import com.torrarex.fomobility.services.DifferentialListener;
import com.torrarex.fomobility.services.SyncDataService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.services.jobs.JobHandler;
import com.torrarex.fomobility.utils.ActivityUtils;
import com.torrarex.fomobility.utils.ExceptionUtil;
import com.torrarex.fomobility.utils.FileManager;
import com.torrarex.fomobility.utils.FileUtils;
import com.torrarex.fomobility.utils.PermissionHandler;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements several listener interfaces so that the application's differential sync, the
 * permission helper, button clicks, the force-upgrade dialog and ResyncTask all report back to
 * this one instance.
 */
public class HomeScreenActivity extends AppCompatActivity implements DifferentialListener, PermissionHandlerIntf, View.OnClickListener, ForceUpgradeDialogInterface, ResyncTask.ResyncTaskListener {
    private static final String TAG = HomeScreenActivity.class.getSimpleName();
    public static final String NOT_SYNCED = "Database syncing";
    /**
     * Used by the no-argument onDifferentialFail when the network is connected, so the failure is
     * not blamed on connectivity.
     */
    public static final String SYNCED_FAIL = "Database sync failed, please contact the Admin";
    public static final String NO_CAMPAIGN = "Currently there is no active campaign!";
    public static final String DONE_ALERT_TITLE = "Alert";

    public SlidingTabLayout slidingTabLayout;

    protected ViewPagerAdapter viewPagerAdapter;
    protected ViewPager viewPager;
    /**
     * Passed to ViewPagerAdapter together with the five fragments and five icons built in
     * setupHomeScreen.
     */
    protected int numbOfTabs = 5;
    private FloatingActionButton fabMain;

    /**
     * Read by dispatchTouchEvent: while false, every touch on the activity is consumed and never
     * reaches a view.
     */
    private boolean screenEnabled = true;
    private FoMobSharedPrefs foMobSharedPrefs;
    private List<Fragment> fragmentList;
    private FortnightFragment fortnightFragment;
    private ReportFragment reportFragment;
    private Snackbar snackbar;
    private FoMobilityApplication appContext;
    private SyncService syncService;
    private ResyncTask resyncTask;
    /**
     * The last login status read from shared preferences; the checks compare it with the literals
     * "not_synced", "syncing" and "synced".
     */
    private String lock;
    private ForceUpdateDialog forceUpdateDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout lnrGrayScreen;
    /**
     * Set only by onDifferentialFail(Exception); once true, checkAndLockScreen locks the screen
     * whatever the login status says.
     */
    private boolean noVillages = false;
    /**
     * Makes showUpgradeDialog open the force-update dialog at most once per activity instance,
     * after a version mismatch is found.
     */
    private boolean upgradeCheckDone = false;
    /**
     * Keeps deleteExternalFolder from deleting again once a call has reported success.
     */
    private boolean isDeleted = false;
    /**
     * Holds the first active campaign found by the last floating-button click.
     */
    private PronutrivaCampaign campaign = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_layout);
        appContext = (FoMobilityApplication) getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.appContext);
        // Views must be bound before checkAndLockScreen, which uses the gray overlay and the
        // snackbar container found there.
        setupHomeScreen();
        checkAndLockScreen("Database syncing");
        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
        // From here on the application reports differential sync results to this activity;
        // onDestroy clears the listener again.
        appContext.setDifferentialListener(this);
        // Runs with whatever version record is already stored; onDifferentialSuccess calls it
        // again after fresh data arrives, and upgradeCheckDone prevents a second dialog.
        showUpgradeDialog();

        try {
            // A failed transfer is only logged, so startup continues.
            FileUtils.transferFiles();
        } catch (IOException e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }

        deleteExternalFolder();
    }

    /**
     * Asks the application to run a sync tagged "differential_sync", whose outcome arrives through
     * the DifferentialListener callbacks below. A database error is passed to ExceptionUtil with
     * the refresh-error string and does not propagate.
     */
    public void executeDifferential() {
        try {
            ((FoMobilityApplication) getApplication()).executeDifferential("differential_sync");
        } catch (SQLException e) {
            ExceptionUtil.logException(e, true, HomeScreenActivity.class, getString(R.string.some_error_occurred_while_refreshing_data));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning true marks the event as handled, so a locked screen swallows taps, scrolls and
        // swipes before any child view sees them.
        if (!this.isScreenEnabled()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void setupHomeScreen() {

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        slidingTabLayout.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        setBackgroundSlidingTabLayout();

        fabMain = (FloatingActionButton) findViewById(R.id.btn_fab);
        fabMain.setOnClickListener(this);
        findViewById(R.id.btn_pest).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        lnrGrayScreen = (LinearLayout) findViewById(R.id.lnr_gray_screen);

        // The fortnight fragment is also kept in its own field because unlockScreen and onResume
        // refresh it directly; the icon array below lists one icon per fragment in the same order.
        fragmentList = new ArrayList<>();
        fortnightFragment = new FortnightFragment();
        reportFragment = new ReportFragment();

        fragmentList.add(fortnightFragment);
        fragmentList.add(reportFragment);
        fragmentList.add(new InvitationFieldDay_());
        fragmentList.add(new CalendarFragment());
        fragmentList.add(new SettingsFragment());

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), numbOfTabs, fragmentList,
                new int[]{R.drawable.ic_home, R.drawable.ic_reports, R.drawable.ic_invite, R.drawable.ic_reminders, R.drawable.ic_settings});


        viewPager.setAdapter(viewPagerAdapter);

        slidingTabLayout.setViewPager(viewPager, FOMobilityConstants.HOMESCREENTABS);
    }

    /**
     * onResume calls this each time, so the tab strip takes whatever color the application reports
     * at that moment.
     */
    public void setBackgroundSlidingTabLayout() {
        slidingTabLayout.setSelectedIndicatorColors(FoMobilityApplication.getAppColor());
        slidingTabLayout.setBackgroundColor(FoMobilityApplication.getAppColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with result 1 clears stored data, forgets the last village and closes the
        // home screen.
        if(requestCode == 0 && resultCode == 1){
            FoMobilityApplication.clearData(this);
            FoMobilityApplication.setLastVillage(null);
            finish();
        } else if (requestCode == IntentConstants.PLANTIX_MODULE_CODE && resultCode == IntentConstants.CHANGED_VILLAGE_CODE) {
            startPestActivity();
        } else if (requestCode == IntentConstants.PRONUTRIVA_CODE && resultCode == IntentConstants.CHANGED_VILLAGE_CODE) {
            startPronutrivaActivity();
        }
    }

    /**
     * Locks only when the status is "not_synced" or "syncing", or when noVillages is set;
     * otherwise it does nothing. It also assigns foMobSharedPrefs, which unlockScreen, onResume
     * and onDestroy read, so it must run before them, as it does in onCreate.
     */
    public void checkAndLockScreen(String message) {
        foMobSharedPrefs = FoMobSharedPrefs.getInstance();
        this.lock = foMobSharedPrefs.getLoginStatus();
        XLog.Log.e(TAG, lock + " lock val");
        if (lock.equals("not_synced") || lock.equals("syncing") || noVillages == true) {
            setScreenEnabled(false);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snack_sync_status);
            // The snackbar is indefinite, so its message stays until unlockScreen dismisses it.
            snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            lnrGrayScreen.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Undoes checkAndLockScreen only when the status is exactly "synced"; for "not_synced" or
     * "syncing" the screen stays locked. noVillages is not checked here.
     */
    public void unlockScreen() {
        lock = foMobSharedPrefs.getLoginStatus();
        XLog.Log.e(TAG, lock + " lock val in unlock screen");
        if (lock.equals("synced")) {
            setScreenEnabled(true);
            // Calls setBeatPlan(0) on the fortnight tab now that synced data is present.
            fortnightFragment.setBeatPlan(0);
            if (snackbar != null)
                snackbar.dismiss();
            lnrGrayScreen.setVisibility(View.GONE);
            // Runs after every unlock, but the mapping task starts only while its preference flag
            // is set, and the task clears that flag when it finishes.
            checkUpgradeHandlingForMultiVillageRetailer();
        }
    }

    /**
     * Starts MultiVillageRetailerMapping only when the stored multi-village flag is true and the
     * stored database version equals FOMobilityConstants.DB_CHECK. For example, a true flag with
     * any other version skips the mapping and leaves the flag set.
     */
    private void checkUpgradeHandlingForMultiVillageRetailer() {
        boolean isUpdated = foMobSharedPrefs.getMultiVillageRetailerStatus();
        int dbVersion = foMobSharedPrefs.getDbVersion();
        XLog.Log.e(TAG, "isUpdated = " +isUpdated + " dbVersion = " +dbVersion);
        if (isUpdated && dbVersion == FOMobilityConstants.DB_CHECK) {
            new MultiVillageRetailerMapping().execute();
        }
    }

    public void setScreenEnabled(boolean screenEnabled) {
        this.screenEnabled = screenEnabled;
    }

    public boolean isScreenEnabled() {
        return this.screenEnabled;
    }

    /**
     * Does nothing; the lock state changes only in the success and failure callbacks.
     */
    @Override
    public void onDifferentialParseStart() {

    }

    @Override
    public void onDifferentialSuccess() {
        XLog.Log.i(TAG, " in diff success ");
        // Callbacks can arrive off the main thread, so the view work is posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unlockScreen();
                showUpgradeDialog();
            }
        });

        // Runs on the calling thread right after the UI work is posted, without waiting for the
        // unlock.
        runSchedular();
    }

    @Override
    public void onDifferentialFail() {
        XLog.Log.i(TAG, " in diff fail ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Picks the lock text: a connectivity message when offline, otherwise SYNCED_FAIL.
                // The lock only appears if the status is still "not_synced" or "syncing", or
                // noVillages is set.
                if (!NetworkController.getInstance().isNetworkConnected())
                    checkAndLockScreen("No internet connection");
                else
                    checkAndLockScreen(SYNCED_FAIL);

                // This Handler is created inside the runOnUiThread block, so it posts to the main
                // thread; after 5000 ms the application clears stored data.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        FoMobilityApplication.clearData(HomeScreenActivity.this);
                    }
                }, 5000);
            }
        });

    }

    @Override
    public void onDifferentialFail(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the caller's message as the lock text, followed by the same five-second
                // data clear as the no-argument failure.
                checkAndLockScreen(msg);
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        FoMobilityApplication.clearData(HomeScreenActivity.this);
                    }
                }, 5000);
            }
        });
    }

    @Override
    public void onDifferentialFail(final Exception e) {
        // Set before posting and never reset in this class, so every later checkAndLockScreen call
        // locks the screen.
        noVillages = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loginStatus = foMobSharedPrefs.getLoginStatus();
                // Locks only on a parse error during a first, unsynced load; the data clear below
                // is scheduled in every case.
                if (loginStatus.equals("not_synced"))
                    checkAndLockScreen("Some error occurred while parsing data");
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        FoMobilityApplication.clearData(HomeScreenActivity.this);
                    }
                }, 5000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a sync is pending or running, so the user cannot leave the locked
        // screen this way.
        String loginStatus = FoMobSharedPrefs.getInstance().getLoginStatus();
        if (loginStatus.equals("syncing") || loginStatus.equals("not_synced") ) {
            return;
        }
        showCancelDialog();
    }

    private void showCancelDialog() {
        DialogGenerator dialogGenerator = new DialogGenerator(this, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                // finishAffinity closes the activities in this task, and exit then runs the
                // default back handling.
                finishAffinity();
                exit();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        String title = "Are you sure?";
        String msg = "You want to exit";
        dialogGenerator.showAlertDialog(title, msg, R.layout.dialog_logout);
    }

    @Override
    protected void onDestroy() {
        appContext.setDifferentialListener(null);
        // A sync interrupted by destroying the activity is marked "not_synced", so the next
        // onResume starts the login sync service again.
        if (foMobSharedPrefs.getLoginStatus().equals("syncing")) {
            foMobSharedPrefs.setLoginStatus("not_synced");
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions();

        // Registered in onResume and unregistered in onPause, so ResyncTask broadcasts unlock the
        // screen only while the activity is in the foreground.
        IntentFilter intentFilter = new IntentFilter(ResyncTask.ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        String loginStatus = foMobSharedPrefs.getLoginStatus();
        XLog.Log.e(TAG, loginStatus);

        // A "not_synced" status starts SyncDataService with sync_type "login_sync".
        if(!loginStatus.isEmpty() && loginStatus.equals("not_synced")){
            XLog.Log.e(TAG, "In if");
            Intent differentialSyncIntent = new Intent(this, SyncDataService.class);
            differentialSyncIntent.putExtra("sync_type", "login_sync");
            startService(differentialSyncIntent);
        }

        // Refreshes the beat plan only when the fortnight tab is on screen.
        if (fortnightFragment != null && fortnightFragment.isVisible()) {
            fortnightFragment.setBeatPlan(0);
        }
        setBackgroundSlidingTabLayout();
        slidingTabLayout.setAllChildOpaque();

        // A differential sync runs on every resume for a logged-in user, alongside any login sync
        // started above.
        if (foMobSharedPrefs.isUserLoggedIn())
            executeDifferential();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Calls the default back behaviour, bypassing this class's override, which shows the exit
     * dialog instead.
     */
    protected void exit() {
        super.onBackPressed();
    }

    /**
     * Any broadcast with ResyncTask.ACTION triggers unlockScreen; the intent's contents are not
     * read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unlockScreen();
        }
    };


    /**
     * Requests all six runtime permissions in one batch under PermissionConstant.ALL_PERMISSIONS,
     * passing this activity in three roles, including as the result listener.
     */
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        PermissionHandler.onPermissionRequest(this, this, this, permissions, PermissionConstant.ALL_PERMISSIONS);
    }

    @Override
    public void onPermissionGranted() {
        ActivityUtils.turnGPSOn(this);
    }

    @Override
    public void onPermissionRejected() {
        // Requests the full list again each time a rejection is reported.
        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // FileManager is initialized only when the helper reports the batch as granted; an
        // initialization error is logged and ignored.
        boolean isPermissionsgranted = PermissionHandler.handlePermissionResponse(PermissionConstant.ALL_PERMISSIONS, requestCode, results, this);
        if (isPermissionsgranted) {

            try {
                FileManager.initialize(getApplicationContext());
            } catch (Exception e) {
                XLog.e("Some error occurred " + e.getMessage(), e);
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_fab:
                // Cleared on every click, so a stale campaign from an earlier click is never
                // reused.
                campaign = null;
                try {
                    BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
                    // The campaign field is reset to null before each query. An empty or failed
                    // query leaves it null, so the no-campaign message is shown.
                    List<PronutrivaCampaign> activeCampaigns = baseDAO.getActiveModelList(PronutrivaCampaign.class);
                    if (activeCampaigns.size() > 0)
                        campaign = activeCampaigns.get(0);
                } catch (SQLException e) {
                    XLog.e("Some error occurred " + e.getMessage(), e);
                }
                // The dialog offers the last village. The positive button opens the campaign
                // screen directly, and the negative one sends the user to the village picker,
                // whose result onActivityResult handles under PRONUTRIVA_CODE.
                if (campaign != null && campaign.isActive()) {
                    DialogButtonInterface dialogButtonInterface = new DialogButtonInterface() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            closeAnimation();
                            startPronutrivaActivity();
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                            Intent intent2 = new Intent(HomeScreenActivity.this, SelectLocationActivity.class);
                            closeAnimation();
                            startActivityForResult(intent2, IntentConstants.PRONUTRIVA_CODE);
                        }
                    };

                    DialogGenerator dialogGenerator = new DialogGenerator(this, dialogButtonInterface);
                    dialogGenerator.locationDialog(FoMobilityApplication.getLastVillage());
                } else {
                    // Also reached when the first campaign returned reports isActive() as false.
                    AlertDialogAction alertDialogAction = new AlertDialogAction();
                    DialogGenerator dialog = new DialogGenerator(HomeScreenActivity.this, alertDialogAction);
                    dialog.showSingleAlertDialog(DONE_ALERT_TITLE, NO_CAMPAIGN, R.layout.dialog_message);
                }


                break;

            case R.id.btn_pest:
                // Pest detection needs a village: onActivityResult opens it on the picker's result 1.
                startActivityForResult(new Intent(HomeScreenActivity.this, SelectLocationActivity.class), IntentConstants.PLANTIX_MODULE_CODE);
                break;
        }
    }

    private void closeAnimation() {
    }

    private void startPestActivity() {
        Intent intent = new Intent(HomeScreenActivity.this, PestDetectionActivity.class);
        startActivity(intent);
    }

    private void startPronutrivaActivity() {
        Intent intent = new Intent(HomeScreenActivity.this, PronutrivaFarmerActivity.class);
        startActivity(intent);
    }

    /**
     * Schedules the unsync and resync jobs through JobHandler after each successful differential
     * sync.
     */
    private void runSchedular() {
        JobHandler.scheduleUnsyncJob(this);
        JobHandler.scheduleResyncJob(this);
    }

    /**
     * Compares the stored "FO" version record with the installed versionName, ignoring everything
     * from the first underscore. For example, an installed "2.4_debug" becomes "2.4". If the
     * record says "2.5" and requires an update, the force-update dialog is shown and
     * upgradeCheckDone is set, so later calls return early. A null record, a null update flag or a
     * false flag shows nothing.
     */
    private void showUpgradeDialog() {

        AppVersionDAO appVersionDAO = new AppVersionDAO(FoMobilityApplication.getDatabase());
        AppVersion newAppVersionDetails = appVersionDAO.getAppVersionDetails("FO");

        if (upgradeCheckDone || newAppVersionDetails == null || newAppVersionDetails.getUpdateRequired() == null) {
            return;
        }
        if (newAppVersionDetails.getUpdateRequired()) {
            try {
                PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                String currentVersion = pInfo.versionName;
                if (currentVersion.contains("_")) {
                    String version[] = currentVersion.split("_");
                    currentVersion = version[0];
                }
                if (!currentVersion.equalsIgnoreCase(newAppVersionDetails.getAppVersion())) {
                    forceUpdateDialog = new ForceUpdateDialog(HomeScreenActivity.this, newAppVersionDetails, this);
                    // Showing the dialog is posted to the UI thread, while the flag below is set
                    // at once, before the dialog appears.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            forceUpdateDialog.show();
                        }
                    });
                    upgradeCheckDone = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                XLog.e("Some error occurred " + e.getMessage(), e);
            }
        }
    }

    private void deleteExternalFolder() {
        // Deletes the Fomobility folder under external storage. isDeleted keeps the result, so a
        // failed delete can be tried again on a later call, but a successful one is not repeated.
        File exportDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Fomobility");
        if (!isDeleted) {
            isDeleted = FileUtils.deleteDirectory(exportDir);
            XLog.Log.e(TAG, "IS FoMobility Folder deleted - " +isDeleted);
        }
    }

    @Override
    public void onSyncButtonClick() {
        syncData();
    }

    /**
     * With a network connection, ResyncTask runs and reports to onSyncSuccess or onSyncFailure.
     * Offline, a local check for unsynced data decides the result: with nothing pending the user
     * sees "Already synced" and the dialog's sync button is refreshed; with pending data the
     * network-unavailable toast is shown.
     */
    private void syncData() {
        SyncService syncService = new SyncService();
        if (NetworkController.getInstance().isNetworkConnected()) {
            resyncTask = new ResyncTask(getApplicationContext(), this);
            resyncTask.execute();
        } else if (syncService.isDataUnSynced() == false) {
            Toast.makeText(HomeScreenActivity.this, "Already synced with server.", Toast.LENGTH_SHORT).show();
            if (forceUpdateDialog != null) {
                forceUpdateDialog.updateSyncButtonVisibility();
            }
        } else {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(HomeScreenActivity.this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    @Override
    public void onSyncSuccess() {
        // Hides the dialog's syncing message and refreshes its sync button; nothing happens if no
        // force-update dialog was created.
        if (forceUpdateDialog != null) {
            forceUpdateDialog.showSyncingMessage(false);
            forceUpdateDialog.updateSyncButtonVisibility();
        }
    }

    @Override
    public void onSyncFailure() {
        // Shows a retry toast, then resets the dialog the same way as onSyncSuccess.
        Toast.makeText(HomeScreenActivity.this, "Sync failed, please try again.", Toast.LENGTH_SHORT).show();
        if (forceUpdateDialog != null) {
            forceUpdateDialog.showSyncingMessage(false);
            forceUpdateDialog.updateSyncButtonVisibility();
        }
    }

    /**
     * Creates or updates one retailer-to-village link for each active retailer whose location has
     * a geo, behind a progress dialog that cannot be cancelled.
     */
    private class MultiVillageRetailerMapping extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(HomeScreenActivity.this);
            dialog.setMessage("Data updating please wait...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Retailer> retailerList;
            BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
            MultiVillageRetailerRelDAO multiVillageRetailerRelDAO = new MultiVillageRetailerRelDAO(FoMobilityApplication.getDatabase());
            try {
                retailerList = baseDAO.getActiveModelList(Retailer.class);
                XLog.Log.e(TAG,"List size - " +retailerList.size());
                MultiVillageRetailerRel multiVillageRetailerRel;
                for (Retailer retailer : retailerList) {
                    if (retailer.getLocation() != null) {
                        Geo geo = retailer.getLocation().getGeo();
                        if (geo != null) {
                            XLog.Log.d(TAG, "Village code: " + geo.getGeoCode());
                            multiVillageRetailerRel = multiVillageRetailerRelDAO.
                                    getVillageRetailerRel(retailer.getId(), geo.getId());
                            if (multiVillageRetailerRel == null) {
                                multiVillageRetailerRel = new MultiVillageRetailerRel();
                            }
                            multiVillageRetailerRel.setRetailer(retailer);
                            multiVillageRetailerRel.setGeo(geo);

                            baseDAO.persistOrUpdate(multiVillageRetailerRel);
                        }
                    }
                }
            } catch (SQLException e) {
                XLog.Log.e(TAG, "Error - " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The flag is cleared even if doInBackground hit an SQLException, so the mapping does
            // not run again on a later unlock.
            foMobSharedPrefs.setMultiVillageRetailerStatus(false);
            dialog.dismiss();
            super.onPostExecute(aVoid);
        }
    }
}
