/*
 * Extends Application to set up, once per process start, logging, the database, shared
 * preferences, networking, crash reporting and the upload service, then loads the logged-in
 * employee, the chosen village and progress data into static fields. Other code reads this shared
 * state through the static getters. The order in onCreate matters: the context comes first,
 * FileManager before log setup, and the database and preferences before findAppOwner and
 * getSelectedVillage. Static helpers also schedule a daily task-popup alarm and a next-day reset
 * alarm. Reset helpers wipe data and relaunch the splash screen through an alarm that fires 200 ms
 * later.
 */
package com.torrarex.fomobility.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.DialogConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.BeatPlan;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.FoMobilityDatabase;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.dialogs.FoDialogFragments;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.OTPInterface;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.services.DifferentialListener;
import com.torrarex.fomobility.services.HardResetService;
import com.torrarex.fomobility.services.LogoutService;
import com.torrarex.fomobility.services.SyncDataService;
import com.torrarex.fomobility.services.TaskPopupService;
import com.torrarex.fomobility.ui.SplashScreenActivity;
import com.torrarex.fomobility.utils.AuthTokenUtil;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.utils.DeviceUtils;
import com.torrarex.fomobility.utils.FileManager;
import com.torrarex.fomobility.utils.ToastMaker;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

/**
 * Static fields hold state for the whole process. Instance fields (listener, OTP interface, photo
 * list, call start time) live on the Application object and are reached through it. Static helpers
 * that use context only work after onCreate has run.
 */
public class FoMobilityApplication extends Application {

    private static final String TAG = FoMobilityApplication.class.getSimpleName();

    /**
     * Set first in onCreate. setTaskPopupAlarm, setHardResetAlarm and sendMediaProgressBroadcast
     * read it, so calling them before onCreate would pass null to Android.
     */
    private static Context context;

    /**
     * Read as index 0 for the current month and index 1 for the previous cycle.
     * getProgressBeatPlans and clearData call clear() on it, so it must be non-null; onCreate
     * ensures that through createProgressBeatPlans.
     */
    private static ArrayList<BeatPlan> progressBeatPlans;
    private static FoMobilityDatabase database;
    public static int appColor;
    private static boolean screenActive;
    private static FoMobSharedPrefs sharedPrefs;
    private static Geo lastVillage;
    private static Employee appOwner;
    private static File DIRECTORY_URI;
    /**
     * Together with SET_MIN and SET_SEC this gives 08:00:00 local time, the first trigger of the
     * task popup alarm.
     */
    private static final int SET_HOUR = 8;
    private static final int SET_MIN = 0;
    private static final int SET_SEC = 0;
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day, which is well below the int limit of about 2.1
     * billion.
     */
    private static final int TASK_DIALOG_INTERVAL = (24 * 60 * 60 * 1000);
    private static Activity previousActivity;
    private DifferentialListener differentialListener;
    private OTPInterface otpInterface;
    private List<String> photoUriList;
    private Long callStartTime;

    /**
     * Android treats a PendingIntent with the same request code and intent as the same one, so
     * each call to setHardResetAlarm replaces the earlier alarm rather than adding another.
     */
    private static final int HARD_RESET_REQUEST_CODE = 732;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else because FileManager.initialize and the static helpers below
        // depend on it.
        context = getApplicationContext();

        // A failure in file or log setup is caught so the rest of startup still runs.
        try {
            FileManager.initialize(context);
            saveLogFile();
        } catch (Exception ex) {
            XLog.e("Some error occurred " + ex.getMessage(), ex);
        }

        if (database == null) {
            setDatabase(this);
        }
        // Cached in the static appColor so code without a Resources object can read the primary
        // color.
        appColor = getResources().getColor(R.color.colorPrimary);

        // Header values for SimplyReliableInfra.init; the tenant id is put in further down.
        HashMap<String, String> map = new HashMap<>();

        // Must run before findAppOwner, which reads the employee id through
        // FoMobSharedPrefs.getInstance().
        FoMobSharedPrefs.initialize(this);
        NetworkController.initialize(this);
        ToastMaker.initialize(this);
        Fabric.with(this, new Crashlytics());

        // Load details of app owner from the database
        findAppOwner();

        sharedPrefs = FoMobSharedPrefs.getInstance();
        boolean isUserLoggedIn = sharedPrefs.isUserLoggedIn();
        XLog.i("isUserLoggedIn = " + isUserLoggedIn);
        // With no user logged in, the folders FileManager manages are emptied so files from an
        // earlier session do not stay around.
        if (!isUserLoggedIn) {
            FileManager.clearFolders();
        }

        photoUriList = new ArrayList<>();

        map.put("tenantId", "tenant.fieldsales.example");

        sharedPrefs.setHeaderTenantId("tenant.fieldsales.example");
        // The same base URL is stored in prefs and passed to SimplyReliableInfra. AuthTokenUtil
        // adds its header only after init has run.
        sharedPrefs.setRootURL("https://tenant.fieldsales.example/AppServWeb/api/FOMobilityAppWebService");
        SimplyReliableInfra.init("https://tenant.fieldsales.example/AppServWeb/api/FOMobilityAppWebService", map, this);
        AuthTokenUtil.addHeaderToSimplyReliable();
        // Needs both sharedPrefs and database, which are assigned above.
        getSelectedVillage();
        // getExternalFilesDir returns null when external storage is not available, so
        // getDirectoryUri can return null.
        DIRECTORY_URI = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createProgressBeatPlans sets the two-entry default first. getFortNightData then replaces
        // it only when stored JSON exists.
        createProgressBeatPlans();
        getFortNightData();
        initializeUploadService();
    }

    /**
     * Configures XLog to print both to logcat and to date-named files in FileManager's log folder.
     * Files are never backed up, and files not modified within getXlogClearStrategy() milliseconds
     * are deleted.
     */
    private void saveLogFile() {

        try {

            // Age limit in ms for deleting log files.
            Long clearStrategy = getXlogClearStrategy();
            FileLastModifiedCleanStrategy fileLastModifiedCleanStrategy = new FileLastModifiedCleanStrategy(clearStrategy);
            AndroidPrinter androidPrinter = new AndroidPrinter();         // Printer that print the log to android console
            FilePrinter filePrinter = new FilePrinter
                    .Builder(FileManager.getLogStorageFile().getAbsolutePath())           // Specify the path to save log file
                    .fileNameGenerator(new DateFileNameGenerator())
                    .backupStrategy(new NeverBackupStrategy())
                    .cleanStrategy(fileLastModifiedCleanStrategy)
                    .logFlattener(new Flattener() {
                        @Override
                        public CharSequence flatten(int logLevel, String tag, String message) {
                            // logLevel and tag are dropped, so each file line is only a humanized
                            // timestamp, a tab and the message.
                            return CalendarUtils.getCurrentTimeInNameHumanized()
                                    + "\t" + message;
                        }
                    })
                    .build();
            LogConfiguration logConfiguration = new LogConfiguration.Builder()
                    .logLevel(LogLevel.ALL)             // Set log level
                    .tag("XLog")                   // Specify TAG
                    .build();
            XLog.init(
                    logConfiguration,
                    androidPrinter,
                    filePrinter);

            XLog.d("Xlog setup finished");

            // Build and device details are logged at each start, so file logs carry the device
            // context next to later entries.
            String str = "VERSION_CODE 42" +
                    "\nVERSION_NAME 1.21.4" +
                    "\nCOMPANY_DOMAIN tenant.fieldsales.example" +
                    "\nOS_SDK " + Build.VERSION.SDK_INT +
                    "\nOS_VERSION " + Build.VERSION.RELEASE +
                    "\nMANUFACTURER " + Build.MANUFACTURER +
                    "\nBRAND " + Build.BRAND +
                    "\nMODEL " + Build.MODEL +
                    "\nFLAVOR production" +
                    "\nDEBUG false";
            XLog.i(str);
            XLog.e("Xlog testing", new Exception("DontWorryExcpetion"));

        } catch (IOException e) {
            // Reported through the Android Log class directly instead of XLog.
            Log.e(TAG, "Error in reading log file " + e.getMessage(), e);
        }
    }

    public Long getXlogClearStrategy() {
        // 30*24*60*60*1000 = 2,592,000,000, which is above the int maximum, so long literals are
        // needed to avoid overflow.
        return 30L * 24L * 60L * 60L * 1000L;       // 30 days
    }

    /**
     * Reads JSON from the "fortnight_data" pref. With the empty default nothing changes. Otherwise
     * the list is replaced by what Gson parses, and its size is whatever the JSON holds. TypeToken
     * keeps the generic List<BeatPlan> type for Gson.
     */
    public void getFortNightData() {
        String progressDataJson = (String) FoMobSharedPrefs.getInstance().get("fortnight_data", "");
        if (progressDataJson != null && !progressDataJson.isEmpty() && !progressDataJson.equals("")) {
            Type type = new TypeToken<List<BeatPlan>>() {
            }.getType();
            progressBeatPlans = new Gson().fromJson(progressDataJson, type);
        }
    }

    /**
     * Resets the progress list to two empty plans and then asks MeetingDAO to count meetings.
     */
    private void updateProgressBasedOnCycle() {
        createProgressBeatPlans();
        MeetingDAO meetingDAO = new MeetingDAO(getDatabase());
        meetingDAO.countMeetings();
    }

    public static FoMobilityDatabase getDatabase() {
        return database;
    }

    /**
     * Creates the database only once. Later calls return the existing instance whatever context
     * they pass.
     */
    public static FoMobilityDatabase setDatabase(Context context) {
        if (database == null)
            database = new FoMobilityDatabase(context);

        return database;
    }

    /**
     * Two empty placeholders, matching the current-month and previous-cycle slots that
     * getProgressBeatPlans fills.
     */
    public static void createProgressBeatPlans() {
        progressBeatPlans = new ArrayList<>();
        progressBeatPlans.add(new BeatPlan());
        progressBeatPlans.add(new BeatPlan());
    }

    /**
     * Clears the in-memory state, resets the database and preferences, then relaunches the splash
     * screen through an alarm. setLastVillage(null) writes nothing to prefs because of its null
     * check; the prefs reset covers that.
     */
    public static void clearData(Context context) {
        progressBeatPlans.clear();

        setLastVillage(null);
        setAppOwner(null);

        FoMobilityDatabase.resetDatabase();
        FoMobSharedPrefs.getInstance().resetSharedPrefsValue();

        Intent mStartActivity = new Intent(context, SplashScreenActivity.class);
        // NEW_TASK lets a non-Activity context start it, CLEAR_TASK drops the existing task's
        // activities, and NO_HISTORY keeps the splash screen off the back stack.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int mPendingIntentId = 0;
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 for this
        // intent, so only the latest launch fires.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even if the device sleeps, 200 ms after now.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200, mPendingIntent);
        // Only an Activity context gets its loading dialog dismissed and is finished; for any
        // other context only the alarm relaunch happens.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_LOADING, activity);
            activity.finish();
        }
    }

    /**
     * Does the same delayed splash relaunch as clearData but leaves the database, prefs and static
     * fields untouched.
     */
    public static void clearDataForLogout(Context context) {

        Intent mStartActivity = new Intent(context, SplashScreenActivity.class);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200, mPendingIntent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_LOADING, activity);
            activity.finish();
        }
    }

    /**
     * Shows a confirmation dialog. On confirm, LogoutService is started before clearAllData wipes
     * app data; cancel only closes the dialog.
     */
    public static void onLogout(Activity callingActivity) {

        DialogGenerator dialogGenerator = new DialogGenerator(callingActivity, new DialogButtonInterface() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                FoDialogFragments.showDialogFragment(DialogConstants.DIALOG_LOADING, callingActivity);
                Intent intent = new Intent(callingActivity, LogoutService.class);
                callingActivity.getApplicationContext().startService(intent);
                clearAllData(callingActivity);
                FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_LOADING, callingActivity);
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });

        dialogGenerator.showAlertDialog("Are you sure?", "You want to logout", R.layout.dialog_logout);
    }

    /**
     * Generates and stores a device id only when none is stored yet, so the id stays stable across
     * starts.
     */
    private void setDeviceId() {
        if (FoMobSharedPrefs.getInstance().getUniqueId() == null) {
            String uniqueId = DeviceUtils.generateUniqueId(this);
            XLog.Log.d(TAG, "Mac Address of Device = " + uniqueId);
            FoMobSharedPrefs.getInstance().setUniqueId(uniqueId);
        }
    }

    /**
     * Rebuilds the shared list in place on each call, with index 0 for the current month and year
     * and index 1 for the previous cycle. Any caller holding the returned list sees it change on
     * the next call.
     */
    public static List<BeatPlan> getProgressBeatPlans() {
        progressBeatPlans.clear();
        progressBeatPlans.add(fetchBeatPlanWithUpdatedCount(CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentYear()));
        progressBeatPlans.add(fetchBeatPlanWithUpdatedCount(CalendarUtils.getPreviousCycleMonth(), CalendarUtils.getPreviousCycleYear()));
        return progressBeatPlans;
    }

    /**
     * Counts the month's meetings by comparing each type string with the BeatPlanType names; other
     * types are ignored. For example, DEMO, DEMO, FIELD_DAY gives a demo count of 2 and a field
     * day count of 1. If the query throws, the plan is returned with zero counts.
     */
    private static BeatPlan fetchBeatPlanWithUpdatedCount(int month, int year) {
        MeetingDAO mDao = new MeetingDAO(getDatabase());
        BeatPlan beatPlan = new BeatPlan();
        try {

            List<Meeting> meetings = mDao.getMeetings(month, year); // Get all meetings of month

            for (Meeting meeting : meetings) {
                if (meeting.getMeetingType().equals(BeatPlanType.ONE_TO_ONE.toString())) {
                    beatPlan.increaseOneToOneFarmerCountByOne();
                } else if (meeting.getMeetingType().equals(BeatPlanType.DEMO.toString())) {
                    beatPlan.increaseDemoCountByOne();
                } else if (meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString())) {
                    beatPlan.increaseOrganizedCountByOne();
                } else if (meeting.getMeetingType().equals(BeatPlanType.UNORGANISED_MEETING.toString())) {
                    beatPlan.increaseUnorganizedCountByOne();
                } else if (meeting.getMeetingType().equals(BeatPlanType.FIELD_DAY.toString())) {
                    beatPlan.increaseFieldDayCountByOne();
                } else if (meeting.getMeetingType().equals(BeatPlanType.RETAILER_VISIT.toString())) {
                    beatPlan.increaseOneToOneRetailerCountByOne();
                }
            }
        } catch (SQLException ex) {
            XLog.Log.e(TAG, "populateBeatPlanData: ", ex);
        }
        return beatPlan;
    }

    public static void setProgressBeatPlans(List<BeatPlan> progressBeatPlans) {
        // The argument must be an ArrayList, or the cast throws ClassCastException.
        FoMobilityApplication.progressBeatPlans = (ArrayList<BeatPlan>) progressBeatPlans;
    }

    public static int getAppColor() {
        return appColor;
    }

    public static void setAppColor(int appColor) {
        FoMobilityApplication.appColor = appColor;
    }

    public static void setScreenActive(boolean screenActive) {
        FoMobilityApplication.screenActive = screenActive;
    }

    public static boolean isScreenActive() {
        return screenActive;
    }

    /**
     * Reads the "selected_geo" id, where 0 means none is stored, and loads that Geo. On a database
     * error lastVillage keeps its earlier value.
     */
    private void getSelectedVillage() {

        // The default is a boxed Long, so the cast holds when the key is missing.
        long geoId = (Long) sharedPrefs.get("selected_geo", 0L);

        if (geoId != 0L) {
            try {
                BaseDAO dao = new BaseDAO(database);
                lastVillage = dao.getModelById(geoId, Geo.class);
            } catch (SQLException ex) {
                XLog.Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Null only clears the in-memory value; the stored id stays until prefs are reset.
     */
    public static void setLastVillage(Geo lastVillage) {
        FoMobilityApplication.lastVillage = lastVillage;

        if (lastVillage != null) {
            sharedPrefs.add("selected_geo", lastVillage.getId());
        }
    }

    // Get app owner and store it in static field
    private static void findAppOwner() {

        // 0 means no employee id is stored, so appOwner stays as it is.
        long employeeId = FoMobSharedPrefs.getInstance().getEmployeeId();
        if (employeeId != 0L) {
            BaseDAO employeeBaseDAO = new BaseDAO(database);
            try {
                appOwner = employeeBaseDAO.getModelById(employeeId, Employee.class);
            } catch (SQLException ex) {
                XLog.Log.d(TAG, ex.getMessage(), ex);
            }
        }
    }

    public static Geo getLastVillage() {
        return lastVillage;
    }

    public static File getDirectoryUri() {
        return DIRECTORY_URI;
    }

    public static void setDirectoryUri(File directoryUri) {
        DIRECTORY_URI = directoryUri;
    }

    public DifferentialListener getDifferentialListener() {
        return differentialListener;
    }

    public void setDifferentialListener(DifferentialListener differentialListener) {
        this.differentialListener = differentialListener;
    }

    /**
     * Reloads from the database when null, for example after clearData. It still returns null if
     * no id is stored or the lookup failed.
     */
    public static Employee getAppOwner() {

        if (appOwner == null)
            findAppOwner();

        return appOwner;
    }

    public static void setAppOwner(Employee appOwner) {
        FoMobilityApplication.appOwner = appOwner;
    }

    public OTPInterface getOtpInterface() {
        return otpInterface;
    }

    public void setOtpInterface(OTPInterface otpInterface) {
        this.otpInterface = otpInterface;
    }

    public static Activity getPreviousActivity() {
        return previousActivity;
    }

    public static void setPreviousActivity(Activity previousActivity) {
        FoMobilityApplication.previousActivity = previousActivity;
    }

    /**
     * Starts SyncDataService with the sync type as the "sync_type" extra.
     */
    public void executeDifferential(String syncType) throws SQLException {
        Intent intent = new Intent(this, SyncDataService.class);
        intent.putExtra("sync_type", syncType);
        startService(intent);
    }

    /**
     * Builds base URL, then "sync-data", then the owner's resource id, then the query string.
     * File.separator is "/" on Android. It needs a non-null app owner and sync time, or it throws
     * NullPointerException.
     */
    public static String getDifferentialUrl() throws UnsupportedEncodingException {

        Employee appOwner = getAppOwner();

        LinkedHashMap<String, String> uriParams = new LinkedHashMap<>();
        uriParams.put("lastSyncTime", sharedPrefs.getSyncTime().toString());
        // The LinkedHashMap keeps the parameter order as inserted.
        String queryParams = NetworkController.getQueryParams(uriParams);

        return "https://tenant.fieldsales.example/AppServWeb/api/FOMobilityAppWebService" + File.separator + "sync-data" + File.separator
                + appOwner.getResourceId() + File.separator + queryParams;
    }

    /**
     * First trigger at the next 08:00:00, then every 24 hours. At 09:30 it starts tomorrow at
     * 08:00; at 07:00 it starts today at 08:00. Request code 0 and flags 0 reuse the same
     * PendingIntent, so a repeat call replaces the earlier alarm.
     */
    public static void setTaskPopupAlarm() {

        Intent intent = new Intent(context, TaskPopupService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, SET_HOUR);
        calendar.set(Calendar.MINUTE, SET_MIN);
        calendar.set(Calendar.SECOND, SET_SEC);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Repeat the task popup once a day from the set time
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), TASK_DIALOG_INTERVAL, pendingIntent);
    }

    public static void setHardResetAlarm() {

        Intent intent = new Intent(context, HardResetService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long toTrigger = CalendarUtils.getNextDayStartDay();
        PendingIntent pendingIntent = PendingIntent.getService(context, HARD_RESET_REQUEST_CODE, intent, 0);

        // From KitKat on, set() may be delivered inexactly, so setExact keeps the trigger at the
        // start of the next day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, toTrigger, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, toTrigger, pendingIntent);
        }
    }

    /**
     * Filled during the process lifetime through addPhotoUriList; the list is created empty in
     * onCreate.
     */
    public List<String> getPhotoUriList() {
        return photoUriList;
    }

    public void addPhotoUriList(String photoUri) {
        this.photoUriList.add(photoUri);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The first read without a prior set stores the current time, so later reads return that same
     * moment until setCallStartTime changes it.
     */
    public Long getCallStartTime() {
        if (callStartTime == null)
            callStartTime = System.currentTimeMillis();

        return callStartTime;
    }

    public void setCallStartTime(Long callStartTime) {
        this.callStartTime = callStartTime;
    }

    /**
     * On KitKat and later, uses ActivityManager.clearApplicationUserData; on older versions, runs
     * the "pm clear" shell command for this package. Failures are only logged.
     */
    public static void clearAllData(Context context) {

        try {
            // clearing app data
            if (android.os.Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = context.getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }
        } catch (Exception e) {
            XLog.Log.e(TAG, "clearAllData: " + e);
        }
    }

    private void initializeUploadService() {
        // call this before any other UploadService code
        UploadService.NAMESPACE = "com.torrarex.fomobility";

        // A default OkHttpClient with no custom timeouts or interceptors serves all uploads.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        UploadService.HTTP_STACK = new OkHttpStack(client);
    }

    // Notify local listeners that a media task is running
    public static void sendMediaProgressBroadcast() {
        // Sends the action "media_task_running" with no extras; only receivers registered with
        // LocalBroadcastManager in this process get it.
        Intent intent = new Intent();
        intent.setAction("media_task_running");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }
}
