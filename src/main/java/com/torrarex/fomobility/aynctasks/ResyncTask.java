/*
 * Pushes locally pending records to the server through a fixed chain of stages: farmers,
 * retailers, meetings, follow-ups, SFDC cases, Pronutriva farmers, applications, activities,
 * harvests and media. After that it uploads images for the records the server confirmed. Each
 * stage takes the records SyncService reports as unsynced and that have a request token, and posts
 * them as one WeRequest. Its success callback maps the returned request tokens back to SyncData
 * rows, writes the server id onto the local model for most stages, and deletes the sync row before
 * repeating the stage or calling the next one. All stages share fields that doInBackground sets
 * up, so it must run first. An error response from any stage stops the chain and broadcasts
 * failure; otherwise the image task's completion reports the final status through a local
 * broadcast and the ResyncTaskListener.
 */
package com.torrarex.fomobility.aynctasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.annimon.stream.Stream;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Image;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.Model;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.exceptions.DataBackupException;
import com.torrarex.fomobility.imageutils.Compressor;
import com.torrarex.fomobility.network.AuthHeaderJsonObjectRequest;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.services.FollowUpService;
import com.torrarex.fomobility.services.LocationProviderService;
import com.torrarex.fomobility.services.PronutrivaCampaignService;
import com.torrarex.fomobility.services.SendImageService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.utils.AuthTokenUtil;
import com.torrarex.fomobility.utils.DatabaseBackUpUtil;
import com.torrarex.fomobility.utils.ExceptionUtil;
import com.torrarex.fomobility.utils.WebEntityConvertorUtil;
import com.torrarex.fomobility.webentities.WeCropGrown;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeFarmer;
import com.torrarex.fomobility.webentities.WeFollowUp;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WePronutrivaActivity;
import com.torrarex.fomobility.webentities.WePronutrivaFarmer;
import com.torrarex.fomobility.webentities.WeRequest;
import com.torrarex.fomobility.webentities.WeRetailer;
import com.torrarex.fomobility.webentities.WeSfdcCase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a raw AsyncTask whose parameters are ignored. doInBackground only starts the chain. Each
 * later stage is started from the previous stage's network callback, so the work runs on after
 * doInBackground has returned.
 */
public class ResyncTask extends AsyncTask {

    /**
     * TAG and LOG_TAG hold the same simple class name and are used interchangeably for logging.
     */
    private final static String TAG = ResyncTask.class.getSimpleName();
    /**
     * Action of the local broadcast sent when a resync finishes or fails. Receivers read the
     * outcome from the SYNC_STATUS extra.
     */
    public static final String ACTION = "com.torrarex.fomobility.services.ResyncIntentService";
    /**
     * Extra key whose int value is -1 when flag is true (success) and 0 otherwise.
     */
    public static final String SYNC_STATUS = "sync_status";
    private final static String LOG_TAG = ResyncTask.class.getSimpleName();

    /**
     * Assigned only in the connected branch of doInBackground.
     */
    private FoMobSharedPrefs mobSharedPrefs;

    private NetworkController networkController;
    /**
     * Each counter caps the extra rounds of one Pronutriva stage at three. The application,
     * activity and harvest counters go back to zero when their stage moves on.
     */
    private int trialCountApplication = 0;
    private int trialCountActivity = 0;
    private int trialCountHarvest = 0;
    /**
     * This counter is never reset, so over the whole life of this task the Pronutriva farmer stage
     * can repeat at most three times in total.
     */
    private int trialCountPronutrivaFarmer = 0;
    private String employeeCode;

    /**
     * Each round looks only at list positions 0 to 9 of the fetched records. With 25 unsynced
     * farmers, the first round considers the first ten. Later rounds reach the rest once the
     * acknowledged rows have been removed.
     */
    private int BATCH_SIZE = 10;
    private Context mContext;

    private WebEntityConvertorUtil webEntityConvertorUtil;
    private SyncService syncService;
    /**
     * Mirrored into preferences as the resync status. It is true from the start of the chain until
     * it ends, fails or loses connectivity.
     */
    private boolean syncFlag;
    /**
     * Outcome of the run. It is set true when the chain starts, and cleared by an error response,
     * by loss of connectivity, or by an image upload that returned no response. It selects the
     * broadcast value and the listener callback.
     */
    private boolean flag;
    private BaseDAO baseDAO;
    /**
     * These three lists collect records the server acknowledged in this run.
     * SyncImagesInBackground later reads them to upload their images.
     */
    private List<Farmer> listOfFarmers;
    private List<Meeting> listOfMeetings;
    private List<FollowUp> listOFollowUps;
    private Gson gson;
    /**
     * Every stage posts to this single endpoint. The type string set on each WeRequest tells the
     * payloads apart.
     */
    private String syncRequestUrl;
    private ResyncTaskListener resyncTaskListener;

    /**
     * Queue of per-type meeting requests. sendMeetings always sends the head and removes it on
     * success, so meeting requests go out strictly one at a time.
     */
    private List<WeRequest> meetingRequest;

    /**
     * Only stores its arguments. All other state is built in doInBackground. The listener may be
     * null, which sendLocalApplicationBroadCast checks.
     */
    public ResyncTask(Context context, ResyncTaskListener resyncTaskListener) {
        this.mContext = context;
        this.resyncTaskListener = resyncTaskListener;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        networkController = NetworkController.getInstance();
        // Without a connection nothing is sent, and the run is reported as failed straight away.
        if (networkController.isNetworkConnected()) {
            // Clears SimplyReliableInfra's database and queue before any record is pushed.
            SimplyReliableInfra.getInstance().clearDatabaseAndQueue();
            try {
                // The backup is taken before any local record is changed. A failed backup is only
                // logged, and the sync goes ahead anyway.
                DatabaseBackUpUtil.backupDatabase(mContext);
            } catch (DataBackupException e) {
                ExceptionUtil.logIntoCrashlytics(e);
                ExceptionUtil.logException(e, false, RuntimeException.class, "");
            }

            syncService = new SyncService();
            syncFlag = true;
            mobSharedPrefs = FoMobSharedPrefs.getInstance();
            webEntityConvertorUtil = new WebEntityConvertorUtil();
            // This employee code is stamped on every request of the run.
            employeeCode = FoMobilityApplication.getAppOwner().getCode();
            // The receiver is registered here and nowhere else. onDestroy must be called later to
            // unregister it.
            mContext.registerReceiver(networkServiceStateChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            gson = new Gson();
            // Stores true as the resync status before the first request is queued.
            mobSharedPrefs.setReSyncStatus(syncFlag);
            baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
            meetingRequest = new ArrayList<>();
            syncRequestUrl = "https://app-server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/v2/sync-request";
            listOfFarmers = new ArrayList<>();
            listOfMeetings = new ArrayList<>();
            listOFollowUps = new ArrayList<>();
            // Success is assumed until an error, a lost connection or a failed image upload clears
            // flag.
            flag = true;

            // Returns right after the first stage queues its request or hands over to the next
            // stage. Completion is reported through the broadcast and the listener, not through
            // this method's return value.
            syncFarmers();
        } else {
            // flag still holds its default false here, so the broadcast carries 0 and the listener
            // receives onSyncFailure.
            syncFlag = false;
            setSyncFlag();
            sendLocalApplicationBroadCast();
        }
        return null;
    }

    /**
     * First stage of the chain. It sends up to one batch of farmers, and the response either
     * repeats this stage or moves on to retailers. Every path that sends nothing also calls
     * syncRetailers, so the chain always continues.
     */
    private void syncFarmers() {
        List<Farmer> unsyncedFarmers = syncService.getUnsyncedFarmers();

        ArrayList<WeFarmer> farmerList = new ArrayList<>();
        List<Farmer> addedFarmerList = new ArrayList<>();
        if (unsyncedFarmers != null && !unsyncedFarmers.isEmpty()) {

            for (int i = 0; i < unsyncedFarmers.size(); i++) {
                if (i < BATCH_SIZE) {
                    Farmer farmer = unsyncedFarmers.get(i);
                    // Uses Farmer equality to keep a farmer that appears twice in the fetched list
                    // from being sent twice in one batch.
                    if (!addedFarmerList.contains(farmer)) {
                        WeFarmer weFarmer = webEntityConvertorUtil.getWeByFarmer(farmer);
                        String requestToken = syncService.getRequestTokenByIdAndType(farmer.getId(),
                                SyncTableConstants.DATA_TYPE_FARMER);
                        // A farmer without a request token has no SyncData row that a response
                        // could be matched to, so it is left out. The batch can therefore be
                        // smaller than ten or even empty. When it is empty, the stage falls
                        // through to retailers.
                        if (requestToken != null) {
                            addedFarmerList.add(farmer);
                            weFarmer.setRequestToken(requestToken);
                            farmerList.add(weFarmer);
                        }
                    }
                }
            }

            if (farmerList != null && !farmerList.isEmpty()) {
                // send farmers here
                WeRequest request = new WeRequest();
                request.setEmployeeCode(employeeCode);
                request.setFarmerList(farmerList);
                request.setType("FARMER");

                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());

                        // Only the farmer list of the parsed response is read. Each returned
                        // request token locates the SyncData row that was created for the local
                        // farmer.
                        WeRequest weRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WeFarmer> resWeFarmers = weRequest.getFarmerList();
                        boolean removedAny = false;
                        if (resWeFarmers != null && !resWeFarmers.isEmpty()) {
                            for (int i = 0; i < resWeFarmers.size(); i++) {
                                WeFarmer weFarmer = resWeFarmers.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(weFarmer.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_FARMER);
                                if (syncData != null) {
                                    try {
                                        // The local farmer is loaded through the SyncData data id
                                        // and gets the server id and version. It is then added to
                                        // listOfFarmers so that its profile image is uploaded at
                                        // the end.
                                        Farmer farmer = baseDAO.getModelById(syncData.getDataId(),
                                                Farmer.class);
                                        farmer.setResourceId(weFarmer.getId());
                                        farmer.setVersion(weFarmer.getVersion());
                                        updateDatabaeOnResponse(farmer);
                                        listOfFarmers.add(farmer);

                                        // Now remove this sync data from sync data table
                                        syncService.removeSyncData(syncData);
                                        // Records that at least one row was acknowledged. This
                                        // decides whether repeating the stage can make progress.
                                        removedAny = true;
                                    } catch (SQLException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                    }
                                }
                            }

                        }

                        // Repeats only while rows remain and this round removed something.
                        // Example: 25 pending farmers, 10 acknowledged per round, gives counts of
                        // 15, then 5, then 0, and the third response moves on to retailers. If a
                        // response acknowledges nothing, the stage moves on instead of resending
                        // the same batch forever.
                        long count = syncService.getCountOfUnsyncedFarmers();
                        if (removedAny && count > 0) {
                            // some synced and more left, then call it again
                            syncFarmers();
                        } else {
                            syncRetailers();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);
                    }
                };
                // Logs the whole request as JSON before it is queued.
                XLog.Log.i(LOG_TAG, " Farmer Request : " + new Gson().toJson(request));
                syncData(request, syncRequestUrl, successListener,
                        errorListener);
            } else {
                syncRetailers();
            }
        } else {
            syncRetailers();
        }
    }

    /**
     * Same batching, token filter, duplicate check and repeat rule as syncFarmers, applied to
     * retailers. Acknowledged retailers are updated in place but are not collected for image
     * upload.
     */
    private void syncRetailers() {
        List<Retailer> unsyncedRetailers = syncService.getUnsyncedRetailers();
        ArrayList<WeRetailer> weRetailers = new ArrayList<>();
        List<Retailer> addedRetailers = new ArrayList<>();
        if (unsyncedRetailers != null && !unsyncedRetailers.isEmpty()) {


            for (int i = 0; i < unsyncedRetailers.size(); i++) {
                if (i < BATCH_SIZE) {
                    Retailer retailer = unsyncedRetailers.get(i);
                    if (!addedRetailers.contains(retailer)) {
                        WeRetailer weRetailer = webEntityConvertorUtil.getWeByRetailer(retailer);
                        String requestToken = syncService.getRequestTokenByIdAndType(retailer.getId(),
                                SyncTableConstants.DATA_TYPE_RETAILER);
                        if (requestToken != null) {
                            addedRetailers.add(retailer);
                            weRetailer.setRequestToken(requestToken);
                            weRetailers.add(weRetailer);
                        }
                    }
                }
            }

            if (weRetailers != null && !weRetailers.isEmpty()) {
                // send retailer data here

                WeRequest retailerRequest = new WeRequest();
                retailerRequest.setEmployeeCode(employeeCode);
                retailerRequest.setRetailers(weRetailers);
                retailerRequest.setType("RETAILER");

                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());

                        WeRequest retailerRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WeRetailer> resWeRetailers = retailerRequest.getRetailers();
                        boolean removedAny = false;
                        if (resWeRetailers != null && !resWeRetailers.isEmpty()) {
                            for (int i = 0; i < resWeRetailers.size(); i++) {
                                WeRetailer weRetailer = resWeRetailers.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(weRetailer.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_RETAILER);
                                if (syncData != null) {
                                    try {
                                        Retailer updRetailer =
                                                baseDAO.getModelById(syncData.getDataId(),
                                                        Retailer.class);
                                        updRetailer.setResourceId(weRetailer.getId());
                                        // Copying the version is wrapped on its own. If it throws,
                                        // the error is logged, and the resource id is still saved
                                        // and the sync row still removed.
                                        try {
                                            updRetailer.setVersion(weRetailer.getVersion());
                                        } catch (Exception e) {
                                            XLog.Log.e(TAG, "Retailer version null, error: " + e.getMessage());
                                        }
                                        updateDatabaeOnResponse(updRetailer);
                                        // Now remove this sync data from sync data table
                                        syncService.removeSyncData(syncData);
                                        removedAny = true;
                                    } catch (SQLException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }

                        long count = syncService.getCountOfUnsyncedRetailers();
                        if (removedAny && count > 0) {
                            // some synced and more left, then call it again
                            syncRetailers();
                        } else {
                            // Retailers hand over to meetings on every path, whether or not
                            // anything was sent.
                            syncMeetings();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);
                    }
                };
                XLog.Log.i(LOG_TAG, " Retailer Request : " + new Gson().toJson(retailerRequest));
                syncData(retailerRequest, syncRequestUrl, successListener, errorListener);
            } else {
                syncMeetings();
            }
        } else {
            syncMeetings();
        }
    }

    /**
     * Unlike the other stages this one has no batch limit. Every unsynced meeting that has a
     * request token is sorted by type into up to six requests. These are queued in meetingRequest
     * and sent by sendMeetings one after another.
     */
    private void syncMeetings() {
        List<WeMeeting> oneToOneMeetings = new ArrayList<>();
        List<WeMeeting> retailerOneToOneMeetings = new ArrayList<>();
        List<WeMeeting> demos = new ArrayList<>();
        List<WeMeeting> organisedMeetings = new ArrayList<>();
        List<WeMeeting> unOrganisedMeetings = new ArrayList<>();
        List<WeMeeting> fieldDays = new ArrayList<>();
        FollowUpDAO followUpDAO = new FollowUpService(mContext).getFollowUpDAO();
        List<Meeting> unsyncedMeetings = syncService.getUnsyncedMeetings();
        LocationProviderService locationProviderService = new LocationProviderService(mContext);
        // The current location is read once and passed to the converter for every meeting in this
        // run.
        Location mLocation = locationProviderService.getCurrentLocation();
        if (unsyncedMeetings != null && !unsyncedMeetings.isEmpty()) {
            for (int i = 0; i < unsyncedMeetings.size(); i++) {
                Meeting meeting = unsyncedMeetings.get(i);
                String meetingType = meeting.getMeetingType();
                // Conversion happens before the token check, so meetings without a token are
                // converted and then dropped.
                WeMeeting weMeeting = webEntityConvertorUtil.getWeMeetingById(meeting.getId(), mLocation, meeting);
                String requestToken = syncService.getRequestTokenByIdAndType(meeting.getId(),
                        SyncTableConstants.DATA_TYPE_MEETING);
                if (requestToken != null) {
                    weMeeting.setRequestToken(requestToken);
                    // The type string is compared with each BeatPlanType's toString value. A
                    // meeting whose type matches none of the six branches is converted but not
                    // sent in this run.
                    if (meetingType.equals(BeatPlanType.ONE_TO_ONE.toString())) {
                        oneToOneMeetings.add(weMeeting);
                    } else if (meetingType.equals(BeatPlanType.DEMO.toString())) {
                        FollowUp followUp = null;
                        try {
                            // A demo is sent only when it has a follow-up. If the lookup fails or
                            // finds none, the demo stays unsynced for a later resync.
                            followUp = followUpDAO.getFollowUpByMeetingId(meeting.getId());
                        } catch (SQLException e) {
                            ExceptionUtil.logIntoCrashlytics(e);
                            XLog.Log.e(LOG_TAG, e.getMessage(), e);
                        }
                        if (followUp != null) {
                            Calendar calendar = new GregorianCalendar();
                            calendar.setTimeInMillis(followUp.getFollowUpTime());
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH is zero-based. A March follow-up therefore gives
                            // month 2, and WeDate receives that value unchanged. The day, month
                            // and year come from the device's default time zone.
                            int month = calendar.get(Calendar.MONTH);
                            int year = calendar.get(Calendar.YEAR);

                            weMeeting.setFirstFollowUpDate(new WeDate(day, month, year));
                            demos.add(weMeeting);
                        }
                    } else if (meetingType.equals(BeatPlanType.ORGANISED_MEETING.toString())) {
                        organisedMeetings.add(weMeeting);
                    } else if (meetingType.equals(BeatPlanType.UNORGANISED_MEETING.toString())) {
                        unOrganisedMeetings.add(weMeeting);
                    } else if (meetingType.equals(BeatPlanType.FIELD_DAY.toString())) {
                        fieldDays.add(weMeeting);
                    } else if (meetingType.equals(BeatPlanType.RETAILER_VISIT.toString())) {
                        retailerOneToOneMeetings.add(weMeeting);
                        // Retailer visits are sent without crop-grown visit data.
                        weMeeting.setCropGrownVisitDatas(null);
                    }
                }
            }

            // Requests are queued in a fixed order: one-to-one, demo, organised, unorganised,
            // field day, retailer visit. The server receives them in that order.
            if (oneToOneMeetings != null && !oneToOneMeetings.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setType("ONE_TO_ONE");
                request.setEmployeeCode(employeeCode);
                request.setFarmerOneToOnes(oneToOneMeetings);

                meetingRequest.add(request);
            }
            if (demos != null && !demos.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setType("DEMO");
                request.setEmployeeCode(employeeCode);
                request.setDemos(demos);

                meetingRequest.add(request);
            }
            if (organisedMeetings != null && !organisedMeetings.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setType("ORGANISED_MEETING");
                request.setEmployeeCode(employeeCode);
                request.setOrganisedMeetings(organisedMeetings);

                meetingRequest.add(request);
            }
            if (unOrganisedMeetings != null && !unOrganisedMeetings.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setType("UNORGANISED_MEETING");
                request.setEmployeeCode(employeeCode);
                request.setUnOrganisedMeetings(unOrganisedMeetings);

                meetingRequest.add(request);
            }
            if (fieldDays != null && !fieldDays.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setType("FIELD_DAY");
                request.setEmployeeCode(employeeCode);
                request.setFieldDays(fieldDays);

                meetingRequest.add(request);
            }
            if (retailerOneToOneMeetings != null && !retailerOneToOneMeetings.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setType("RETAILER_VISIT");
                request.setEmployeeCode(employeeCode);
                request.setRetailerOneToOnes(retailerOneToOneMeetings);

                meetingRequest.add(request);
            }

            // send requests to server
            if (!meetingRequest.isEmpty()) {
                sendMeetings(meetingRequest.get(0));
            } else {
                syncFollowUps();
            }
        } else {
            syncFollowUps();
        }
    }

    /**
     * Sends one meeting request. Its success callback writes server ids back, then sends the next
     * queued request or moves on to follow-ups. Meetings get no repeat rounds: any meeting the
     * server does not acknowledge waits for a later resync.
     */
    private void sendMeetings(final WeRequest request) {
        // Used only to find an existing farmer-crop relation for one-to-one meetings.
        final MeetingDAO dao = new MeetingDAO(FoMobilityApplication.getDatabase());
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                XLog.Log.i(LOG_TAG + "Response", response.toString());

                WeRequest weRequest = gson.fromJson(response.toString(), WeRequest.class);
                List<WeMeeting> resWeMeetings = null;
                // The list to read is chosen by the type echoed back in the response, using the
                // same six strings the requests were built with.
                String meetingType = weRequest.getType();
                if (meetingType.equals("ONE_TO_ONE")) {
                    resWeMeetings = weRequest.getFarmerOneToOnes();
                } else if (meetingType.equals("DEMO")) {
                    resWeMeetings = weRequest.getDemos();
                } else if (meetingType.equals("ORGANISED_MEETING")) {
                    resWeMeetings = weRequest.getOrganisedMeetings();
                } else if (meetingType.equals("UNORGANISED_MEETING")) {
                    resWeMeetings = weRequest.getUnOrganisedMeetings();
                } else if (meetingType.equals("FIELD_DAY")) {
                    resWeMeetings = weRequest.getFieldDays();
                } else if (meetingType.equals("RETAILER_VISIT")) {
                    resWeMeetings = weRequest.getRetailerOneToOnes();
                }
                if (resWeMeetings != null && !resWeMeetings.isEmpty()) {
                    for (int i = 0; i < resWeMeetings.size(); i++) {
                        WeMeeting weMeeting = resWeMeetings.get(i);
                        SyncData syncData = syncService.getSyncDataByRequestToken(weMeeting.getRequestToken(),
                                SyncTableConstants.DATA_TYPE_MEETING);
                        if (syncData != null) {
                            try {
                                // Only the resource id is copied back for meetings; no version is
                                // stored.
                                Meeting meeting = baseDAO.getModelById(syncData.getDataId(), Meeting.class);
                                meeting.setResourceId(weMeeting.getId());
                                updateDatabaeOnResponse(meeting);
                                // Crop bookkeeping is done only for one-to-one meetings. The other
                                // meeting types go straight to being collected and having their
                                // sync row removed.
                                if (meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.ONE_TO_ONE.toString())) {
                                    try {
                                        List<WeCropGrown> cropGrowns = weMeeting.getCropGrownVisitList();
                                        if (cropGrowns != null && !cropGrowns.isEmpty()) {
                                            for (WeCropGrown weCropGrown : cropGrowns) {
                                                // The local crop is found by the server crop id from
                                                // the response. The farmer is the meeting's entity
                                                // to meet.
                                                Crop crop = baseDAO.getModelByResourceId(
                                                        weCropGrown.getCrop().getId(), Crop.class);
                                                RelFarmerCrop unsynRelFarmerCrop = dao.getRelFarmerCrop(
                                                        meeting.getEntityToMeet().getId(), crop.getId());
                                                // If the farmer already has a relation to this crop,
                                                // it just receives the server id of the crop-grown
                                                // record.
                                                if (unsynRelFarmerCrop != null) {
                                                    unsynRelFarmerCrop.setResourceId(weCropGrown.getId());
                                                    updateDatabaeOnResponse(unsynRelFarmerCrop);
                                                } else {
                                                    // If there is no such relation, the meeting's crop
                                                    // rows are looked up by the id_meeting and id_crop
                                                    // columns. One new RelFarmerCrop is persisted per
                                                    // matching row, each with the same server id. No
                                                    // matching rows means nothing is created.
                                                    QueryBuilder<RelMeetingCrop, ?> queryBuilder =
                                                            baseDAO.getDbHelper().
                                                                    getDao(RelMeetingCrop.class).queryBuilder();
                                                    queryBuilder.where().eq("id_meeting", meeting.getId()).and()
                                                            .eq("id_crop", crop.getId());
                                                    List<RelMeetingCrop> relMeetingCrops = queryBuilder.query();
                                                    Farmer farmer =
                                                            baseDAO.getModelById(meeting.getEntityToMeet().getId(), Farmer.class);
                                                    if (relMeetingCrops != null && !relMeetingCrops.isEmpty()) {
                                                        for (RelMeetingCrop relMeetingCrop : relMeetingCrops) {
                                                            RelFarmerCrop relFarmerCrop = new RelFarmerCrop();
                                                            relFarmerCrop.setFarmer(farmer);
                                                            relFarmerCrop.setRelCrop(relMeetingCrop);
                                                            relFarmerCrop.setResourceId(weCropGrown.getId());
                                                            baseDAO.persist(relFarmerCrop);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (SQLException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                    }
                                }
                                // Collected so SyncImagesInBackground can upload the meeting's
                                // images under its new resource id.
                                listOfMeetings.add(meeting);
                                //Now remove this sync data from sync data table
                                syncService.removeSyncData(syncData);
                            } catch (SQLException e) {
                                ExceptionUtil.logIntoCrashlytics(e);
                                XLog.Log.e(LOG_TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
                // The request that was just answered is removed from the head, so the next call
                // sends the following type. When the queue is empty, follow-ups start.
                meetingRequest.remove(request);
                if (!meetingRequest.isEmpty()) {
                    sendMeetings(meetingRequest.get(0));
                } else {
                    syncFollowUps();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorResponseFromServer(error);
            }
        };
        XLog.Log.i(LOG_TAG, " Meeting Request : " + new Gson().toJson(request));
        syncData(request, syncRequestUrl, successListener, errorListener);
    }

    /**
     * Same batching and repeat rule as farmers, without the duplicate check. Each follow-up is
     * sent together with the follow-up that comes after it and the current location.
     */
    private void syncFollowUps() {
        List<FollowUp> unsyncedFollowUps = syncService.getUnsyncedFollowUps();
        ArrayList<WeFollowUp> followUps = new ArrayList<>();
        final FollowUpDAO dao = new FollowUpDAO(FoMobilityApplication.getDatabase());
        LocationProviderService locationProviderService = new LocationProviderService(mContext);
        Location mLocation = locationProviderService.getCurrentLocation();
        if (unsyncedFollowUps != null && !unsyncedFollowUps.isEmpty()) {
            for (int i = 0; i < unsyncedFollowUps.size(); i++) {
                if (i < BATCH_SIZE) {
                    FollowUp currentFollowUp = unsyncedFollowUps.get(i);
                    FollowUp nextFollowUp = null;
                    try {
                        // If the next follow-up cannot be loaded, null is passed to the converter
                        // and the follow-up is still sent.
                        nextFollowUp = dao.getNextFollowUp(currentFollowUp);
                    } catch (SQLException e) {
                        ExceptionUtil.logIntoCrashlytics(e);
                        XLog.Log.e(LOG_TAG, e.getMessage(), e);
                    }
                    WeFollowUp weFollowUp = webEntityConvertorUtil.getWeByFollowUp(currentFollowUp,
                            nextFollowUp, mLocation);
                    String requestToken = syncService.getRequestTokenByIdAndType(currentFollowUp.getId(),
                            SyncTableConstants.DATA_TYPE_FOLLOW_UP);
                    if (requestToken != null) {
                        weFollowUp.setRequestToken(requestToken);
                        followUps.add(weFollowUp);
                    }
                }
            }

            if (followUps != null && !followUps.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setEmployeeCode(employeeCode);
                request.setFollowUps(followUps);
                request.setType("FOLLOW_UP");

                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());

                        WeRequest weRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WeFollowUp> resFollowUps = weRequest.getFollowUps();
                        boolean removedAny = false;
                        if (resFollowUps != null && !resFollowUps.isEmpty()) {
                            for (int i = 0; i < resFollowUps.size(); i++) {
                                WeFollowUp weFollowUp = resFollowUps.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(weFollowUp.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_FOLLOW_UP);
                                if (syncData != null) {
                                    try {
                                        FollowUp followUp = baseDAO.getModelById(syncData.getDataId(), FollowUp.class);
                                        followUp.setResourceId(weFollowUp.getId());
                                        // Acknowledged follow-ups get the server id and are
                                        // collected so their image can be uploaded at the end.
                                        updateDatabaeOnResponse(followUp);

                                        listOFollowUps.add(followUp);
                                        //Now remove this sync data from sync data table
                                        syncService.removeSyncData(syncData);
                                        removedAny = true;

                                    } catch (SQLException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }

                        // Repeats only when this round removed something and more remain;
                        // otherwise moves on to SFDC cases.
                        long countOfUnsyncedFollowUps = syncService.getCountOfUnsyncedFollowUps();
                        if (removedAny && countOfUnsyncedFollowUps > 0) {
                            syncFollowUps();
                        } else {
                            syncSfdcIssues();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);

                    }
                };
                XLog.Log.i(LOG_TAG, " Followup Request : " + new Gson().toJson(request));
                syncData(request, syncRequestUrl, successListener, errorListener);
            } else {
                syncSfdcIssues();
            }
        } else {
            syncSfdcIssues();
        }
    }

    /**
     * Sends up to one batch of cases. The response only deletes the matching sync rows and writes
     * nothing back to the local SfdcIssue. The repeat rule is the same as for farmers.
     */
    private void syncSfdcIssues() {
        List<SfdcIssue> unsyncedCases = syncService.getUnsyncedCases();
        ArrayList<WeSfdcCase> cases = new ArrayList<>();
        if (unsyncedCases != null && !unsyncedCases.isEmpty()) {

            for (int i = 0; i < unsyncedCases.size(); i++) {
                if (i < BATCH_SIZE) {
                    SfdcIssue sfdcIssue = unsyncedCases.get(i);
                    WeSfdcCase weSfdcCase = webEntityConvertorUtil.getWeBySfdcIssue(sfdcIssue);
                    String requestToken = syncService.getRequestTokenByIdAndType(sfdcIssue.getId(),
                            SyncTableConstants.DATA_TYPE_SFDCISSUE);
                    if (requestToken != null) {
                        weSfdcCase.setRequestToken(requestToken);
                        cases.add(weSfdcCase);
                    }
                }
            }

            if (cases != null && !cases.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setEmployeeCode(employeeCode);
                request.setCases(cases);
                request.setType("CASES");

                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());

                        WeRequest weRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WeSfdcCase> resCases = weRequest.getCases();
                        boolean removedAny = false;
                        if (resCases != null && !resCases.isEmpty()) {
                            for (int i = 0; i < resCases.size(); i++) {
                                WeSfdcCase weSfdcCase = resCases.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(weSfdcCase.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_SFDCISSUE);
                                if (syncData != null) {
                                    //Now remove this sync data from sync data table
                                    syncService.removeSyncData(syncData);
                                    removedAny = true;
                                }
                            }
                        }

                        long countOfUnsyncedSfdcIssues = syncService.getCountOfUnsyncedSfdcIssues();
                        if (removedAny && countOfUnsyncedSfdcIssues > 0) {
                            syncSfdcIssues();
                        } else {
                            syncPronutrivaFarmers();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);
                    }
                };
                XLog.Log.i(LOG_TAG, " Sfdc cases Request : " + new Gson().toJson(request));
                syncData(request, syncRequestUrl, successListener, errorListener);
            } else {
                syncPronutrivaFarmers();
            }
        } else {
            syncPronutrivaFarmers();
        }
    }

    /**
     * A Pronutriva farmer is sent only when its linked farmer already has a server id greater than
     * 0. This is why the farmers stage runs first. Records that fail this check still use up
     * positions among the first ten.
     */
    private void syncPronutrivaFarmers() {
        List<PronutrivaFarmer> unsyncedPronutrivaFarmers = syncService.getUnsyncedPronutrivaFarmers();
        ArrayList<WePronutrivaFarmer> pronutrivaFarmers = new ArrayList<>();
        List<PronutrivaFarmer> addedFarmers = new ArrayList<>();
        if (unsyncedPronutrivaFarmers != null && !unsyncedPronutrivaFarmers.isEmpty()) {
            for (int i = 0; i < unsyncedPronutrivaFarmers.size(); i++) {
                if (i < BATCH_SIZE) {
                    PronutrivaFarmer pronutrivaFarmer = unsyncedPronutrivaFarmers.get(i);
                    if (pronutrivaFarmer.getFarmer().getResourceId() > 0) {
                        if (!addedFarmers.contains(pronutrivaFarmer)) {
                            WePronutrivaFarmer wePronutrivaFarmer =
                                    webEntityConvertorUtil.getWeByPronutrivaFarmer(pronutrivaFarmer);
                            String requestToken = syncService.getRequestTokenByIdAndType(pronutrivaFarmer.getId(),
                                    SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER);
                            if (requestToken != null) {
                                addedFarmers.add(pronutrivaFarmer);
                                wePronutrivaFarmer.setRequestToken(requestToken);
                                pronutrivaFarmers.add(wePronutrivaFarmer);
                            }
                        }
                    }
                }
            }

            if (pronutrivaFarmers != null && !pronutrivaFarmers.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setEmployeeCode(employeeCode);
                request.setPronutrivaFarmer(pronutrivaFarmers);
                request.setType("PRONUTRIVA_FARMER");

                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());
                        WeRequest weRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WePronutrivaFarmer> resPronutrivaFarmer = weRequest.getPronutrivaFarmer();
                        if (resPronutrivaFarmer != null && !resPronutrivaFarmer.isEmpty()) {
                            for (int i = 0; i < resPronutrivaFarmer.size(); i++) {
                                WePronutrivaFarmer pronutrivaFarmer = resPronutrivaFarmer.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(pronutrivaFarmer.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER);
                                if (syncData != null) {
                                    try {
                                        PronutrivaFarmer pFarmer = baseDAO.
                                                getModelById(syncData.getDataId(), PronutrivaFarmer.class);
                                        pFarmer.setResourceId(pronutrivaFarmer.getId());
                                        updateDatabaeOnResponse(pFarmer);
                                        //Now remove this sync data from sync data table
                                        syncService.removeSyncData(syncData);
                                    } catch (SQLException | NullPointerException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }

                        // Unlike the earlier stages, the repeat does not depend on whether
                        // anything was removed. Example: if four records can never be sent, the
                        // stage runs once plus three repeats and then moves on. Because this
                        // counter is never reset, that allowance is shared by the whole run.
                        long count = syncService.getCountOfUnsyncedPronutrivaFarmers();
                        if (count > 0 && trialCountPronutrivaFarmer < 3) {
                            // some more left, then call it again
                            trialCountPronutrivaFarmer++;
                            syncPronutrivaFarmers();
                        } else {
                            syncPronutrivaApplications();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);
                    }
                };
                XLog.Log.i(LOG_TAG, " Pronutriva Farmers Request : " + new Gson().toJson(request));
                syncData(request, syncRequestUrl, successListener, errorListener);
            } else {
                syncPronutrivaApplications();
            }
        } else {
            syncPronutrivaApplications();
        }
    }

    /**
     * Applications, activities and harvests all draw from the same unsynced activity list and
     * share one sync data type. Each stage keeps only records of its own type (compared without
     * case) whose farmer has a server id. Batching counts positions in the shared list, so if the
     * first ten positions are activities or harvests, no application is sent and the stage falls
     * through.
     */
    private void syncPronutrivaApplications() {
        List<PronutrivaActivity> unsyncedActivities = syncService.getUnsyncedPronutrivaActivities();
        ArrayList<WePronutrivaActivity> pronutrivaActivities = new ArrayList<>();
        if (unsyncedActivities != null && !unsyncedActivities.isEmpty()) {

            for (int i = 0; i < unsyncedActivities.size(); i++) {
                if (i < BATCH_SIZE) {
                    PronutrivaActivity pronutrivaActivity = unsyncedActivities.get(i);
                    if (pronutrivaActivity.getFarmerDetails().getResourceId() != 0) {
                        if (pronutrivaActivity.getType().equalsIgnoreCase("APPLICATION")) {
                            WePronutrivaActivity wePronutrivaActivity =
                                    webEntityConvertorUtil.getWeByPronutrivaActivity(pronutrivaActivity);
                            String requestToken = syncService.getRequestTokenByIdAndType(pronutrivaActivity.getId(),
                                    SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
                            if (requestToken != null) {
                                wePronutrivaActivity.setRequestToken(requestToken);
                                pronutrivaActivities.add(wePronutrivaActivity);
                            }
                        }
                    }
                }
            }
            if (pronutrivaActivities != null && !pronutrivaActivities.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setEmployeeCode(employeeCode);
                request.setPronutrivaApplications(pronutrivaActivities);
                request.setType("PRONUTRIVA_APPLICATION");
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());
                        WeRequest adoptionRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WePronutrivaActivity> applications = adoptionRequest.getPronutrivaApplications();
                        if (applications != null && !applications.isEmpty()) {
                            for (int i = 0; i < applications.size(); i++) {
                                WePronutrivaActivity application = applications.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(application.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
                                if (syncData != null) {
                                    try {
                                        PronutrivaActivity pActivity = baseDAO.
                                                getModelById(syncData.getDataId(), PronutrivaActivity.class);
                                        pActivity.setResourceId(application.getId());
                                        updateDatabaeOnResponse(pActivity);
                                        //Now remove this sync data from sync data table
                                        syncService.removeSyncData(syncData);
                                    } catch (SQLException | NullPointerException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }
                        // The unsynced list is read again and narrowed to applications. API 24 and
                        // up use java.util.stream, older releases the annimon backport, and both
                        // give the same list.
                        List<PronutrivaActivity> unsyncedActivities = syncService.getUnsyncedPronutrivaActivities();
                        if (unsyncedActivities != null && unsyncedActivities.size() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                unsyncedActivities = unsyncedActivities.stream().
                                        filter(pronutrivaActivity -> pronutrivaActivity.getType().
                                                equalsIgnoreCase("APPLICATION")).collect(Collectors.toList());
                            } else {
                                unsyncedActivities = Stream.of(unsyncedActivities).
                                        filter(pronutrivaActivity -> pronutrivaActivity.getType().
                                                equalsIgnoreCase("APPLICATION")).collect(com.annimon.stream.Collectors.toList());
                            }
                        }
                        // Repeats up to three times while any application remains, including ones
                        // that cannot be sent yet. The counter is reset when the stage moves on.
                        if ((unsyncedActivities != null && unsyncedActivities.size() > 0) &&
                                trialCountApplication < 3) {
                            trialCountApplication++;
                            syncPronutrivaApplications();
                        } else {
                            trialCountApplication = 0;
                            syncPronutrivaActivities();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);
                    }
                };
                XLog.Log.i(LOG_TAG, " Pronutriva Applications Request : " + new Gson().toJson(request));
                syncData(request, syncRequestUrl, successListener, errorListener);
            } else {
                syncPronutrivaActivities();
            }
        } else {
            syncPronutrivaActivities();
        }
    }

    /**
     * Same as syncPronutrivaApplications but for records of type ACTIVITY. They travel in the
     * request's activities list, and the response is read from the same list.
     */
    private void syncPronutrivaActivities() {
        List<PronutrivaActivity> unsyncedActivities = syncService.getUnsyncedPronutrivaActivities();
        ArrayList<WePronutrivaActivity> pronutrivaActivities = new ArrayList<>();
        if (unsyncedActivities != null && !unsyncedActivities.isEmpty()) {


            for (int i = 0; i < unsyncedActivities.size(); i++) {
                if (i < BATCH_SIZE) {
                    PronutrivaActivity pronutrivaActivity = unsyncedActivities.get(i);
                    if (pronutrivaActivity.getFarmerDetails().getResourceId() != 0) {
                        if (pronutrivaActivity.getType().equalsIgnoreCase("ACTIVITY")) {
                            WePronutrivaActivity wePronutrivaActivity =
                                    webEntityConvertorUtil.getWeByPronutrivaActivity(pronutrivaActivity);
                            String requestToken = syncService.getRequestTokenByIdAndType(pronutrivaActivity.getId(),
                                    SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
                            if (requestToken != null) {
                                wePronutrivaActivity.setRequestToken(requestToken);
                                pronutrivaActivities.add(wePronutrivaActivity);
                            }
                        }
                    }
                }
            }
            if (pronutrivaActivities != null && !pronutrivaActivities.isEmpty()) {
                WeRequest request = new WeRequest();
                request.setEmployeeCode(employeeCode);
                request.setPronutrivaActivities(pronutrivaActivities);
                request.setType("PRONUTRIVA_ACTIVITY");
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());
                        WeRequest adoptionRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WePronutrivaActivity> activities = adoptionRequest.getPronutrivaActivities();
                        if (activities != null && !activities.isEmpty()) {
                            for (int i = 0; i < activities.size(); i++) {
                                WePronutrivaActivity pronutrivaActivity = activities.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(pronutrivaActivity.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
                                if (syncData != null) {
                                    try {
                                        PronutrivaActivity pActivity = baseDAO.
                                                getModelById(syncData.getDataId(), PronutrivaActivity.class);
                                        pActivity.setResourceId(pronutrivaActivity.getId());
                                        updateDatabaeOnResponse(pActivity);
                                        //Now remove this sync data from sync data table
                                        syncService.removeSyncData(syncData);
                                    } catch (SQLException | NullPointerException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }

                        List<PronutrivaActivity> unsyncedActivities = syncService.getUnsyncedPronutrivaActivities();
                        if (unsyncedActivities != null && unsyncedActivities.size() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                unsyncedActivities = unsyncedActivities.stream().
                                        filter(pronutrivaActivity -> pronutrivaActivity.getType().
                                                equalsIgnoreCase("ACTIVITY")).collect(Collectors.toList());
                            } else {
                                unsyncedActivities = Stream.of(unsyncedActivities).
                                        filter(pronutrivaActivity -> pronutrivaActivity.getType().
                                                equalsIgnoreCase("ACTIVITY")).collect(com.annimon.stream.Collectors.toList());
                            }
                        }
                        // Up to three repeats while ACTIVITY records remain, then the counter is
                        // reset and harvests start.
                        if ((unsyncedActivities != null && unsyncedActivities.size() > 0) &&
                                trialCountActivity < 3) {
                            trialCountActivity++;
                            syncPronutrivaActivities();
                        } else {
                            trialCountActivity = 0;
                            syncPronutrivaHarvest();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);
                    }
                };
                XLog.Log.i(LOG_TAG, " Pronutriva Activities Request : " + new Gson().toJson(request));
                syncData(request, syncRequestUrl, successListener, errorListener);
            } else {
                syncPronutrivaHarvest();
            }
        } else {
            syncPronutrivaHarvest();
        }
    }

    /**
     * Same as the other two Pronutriva activity stages but for HARVEST records. It adds a
     * duplicate check based on PronutrivaActivity equality.
     */
    private void syncPronutrivaHarvest() {
        List<PronutrivaActivity> unsyncedActivities = syncService.getUnsyncedPronutrivaActivities();
        ArrayList<WePronutrivaActivity> pronutrivaHarvest = new ArrayList<>();
        List<PronutrivaActivity> addedFarmers = new ArrayList<>();
        if (unsyncedActivities != null && !unsyncedActivities.isEmpty()) {
            for (int i = 0; i < unsyncedActivities.size(); i++) {
                if (i < BATCH_SIZE) {
                    PronutrivaActivity pronutrivaActivity = unsyncedActivities.get(i);
                    if (pronutrivaActivity.getFarmerDetails().getResourceId() != 0) {
                        if (pronutrivaActivity.getType().equalsIgnoreCase("HARVEST")) {
                            if (!addedFarmers.contains(pronutrivaActivity)) {
                                WePronutrivaActivity wePronutrivaActivity =
                                        webEntityConvertorUtil.getWeByPronutrivaActivity(pronutrivaActivity);
                                String requestToken = syncService.getRequestTokenByIdAndType(pronutrivaActivity.getId(),
                                        SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
                                if (requestToken != null) {
                                    addedFarmers.add(pronutrivaActivity);
                                    wePronutrivaActivity.setRequestToken(requestToken);
                                    pronutrivaHarvest.add(wePronutrivaActivity);
                                }
                            }
                        }
                    }
                }
            }
            if (pronutrivaHarvest != null && !pronutrivaHarvest.isEmpty()) {

                WeRequest request = new WeRequest();

                request.setEmployeeCode(employeeCode);
                request.setPronutrivaHarvests(pronutrivaHarvest);
                request.setType("PRONUTRIVA_HARVEST");


                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        XLog.Log.i(LOG_TAG + "Response", response.toString());

                        WeRequest adoptionRequest = gson.fromJson(response.toString(), WeRequest.class);
                        List<WePronutrivaActivity> harvests = adoptionRequest.getPronutrivaHarvests();
                        if (harvests != null && !harvests.isEmpty()) {
                            for (int i = 0; i < harvests.size(); i++) {
                                WePronutrivaActivity pronutrivaActivity = harvests.get(i);
                                SyncData syncData = syncService.getSyncDataByRequestToken(pronutrivaActivity.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
                                if (syncData != null) {
                                    try {
                                        PronutrivaActivity pActivity = baseDAO.
                                                getModelById(syncData.getDataId(), PronutrivaActivity.class);
                                        pActivity.setResourceId(pronutrivaActivity.getId());
                                        updateDatabaeOnResponse(pActivity);
                                        //Now remove this sync data from sync data table
                                        syncService.removeSyncData(syncData);
                                    } catch (SQLException | NullPointerException e) {
                                        ExceptionUtil.logIntoCrashlytics(e);
                                        XLog.Log.e(TAG, e.getMessage(), e);
                                    }
                                }
                            }
                        }
                        List<PronutrivaActivity> unsyncedActivities = syncService.getUnsyncedPronutrivaActivities();
                        if (unsyncedActivities != null && unsyncedActivities.size() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                unsyncedActivities = unsyncedActivities.stream().
                                        filter(pronutrivaActivity -> pronutrivaActivity.getType().
                                                equalsIgnoreCase("HARVEST")).collect(Collectors.toList());
                            } else {
                                unsyncedActivities = Stream.of(unsyncedActivities).
                                        filter(pronutrivaActivity -> pronutrivaActivity.getType().
                                                equalsIgnoreCase("HARVEST")).collect(com.annimon.stream.Collectors.toList());
                            }

                        }
                        // Up to three repeats while HARVEST records remain, then the counter is
                        // reset and media upload follows.
                        if ((unsyncedActivities != null && unsyncedActivities.size() > 0) &&
                                trialCountHarvest < 3) {
                            trialCountHarvest++;
                            syncPronutrivaHarvest();
                        } else {
                            trialCountHarvest = 0;
                            syncPronutrivaMedia();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onErrorResponseFromServer(error);
                    }
                };
                XLog.Log.i(LOG_TAG, " Pronutriva Harvest Request : " + new Gson().toJson(request));
                syncData(request, syncRequestUrl, successListener, errorListener);
            } else {
                syncPronutrivaMedia();
            }
        } else {
            syncPronutrivaMedia();
        }
    }

    /**
     * Last stage that pushes records. Each pending media item is handed to a new
     * PronutrivaCampaignService, and no result is checked here. The image task is then started in
     * every case, including when the list is null.
     */
    private void syncPronutrivaMedia() {
        List<PronutrivaMedia> unsyncedPronutrivaMedia = syncService.getUnsyncedPronutrivaMedia();
        if (unsyncedPronutrivaMedia != null) {
            for (PronutrivaMedia media : unsyncedPronutrivaMedia) {
                PronutrivaCampaignService pronutrivaService = new PronutrivaCampaignService(mContext);
                pronutrivaService.compressMediaAndSendToServer(media);
            }
        }
        // Image uploads run in a separate AsyncTask, and its onPostExecute sends the final status
        // of the run.
        new SyncImagesInBackground().execute();
    }

    /**
     * Serialises the request with Gson and then parses it into the JSONObject that the Volley
     * request takes. If parsing fails, the exception is only logged and neither listener runs, so
     * no later stage starts from this call and no status is broadcast from here.
     */
    private void syncData(WeRequest request, String url,
                          Response.Listener<JSONObject> successListener,
                          Response.ErrorListener errorListener) {
        String json = gson.toJson(request);
        XLog.Log.d(TAG, "syncData: data sent: " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);

            AuthHeaderJsonObjectRequest jsonObjReq = new AuthHeaderJsonObjectRequest(url, jsonObject, successListener, errorListener);
            networkController.addToRequestQueue(jsonObjReq);
        } catch (JSONException e) {
            ExceptionUtil.logIntoCrashlytics(e);
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Broadcasts -1 when flag is true and 0 when it is false, then calls the matching listener
     * method. It can be called more than once per run, for example after an error and again after
     * a lost connection.
     */
    private void sendLocalApplicationBroadCast() {
        Intent intent = new Intent(ACTION);
        intent.putExtra(SYNC_STATUS, flag ? -1 : 0);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        if (resyncTaskListener != null) {
            if (flag) {
                resyncTaskListener.onSyncSuccess();
            } else {
                resyncTaskListener.onSyncFailure();
            }
        }
    }

    /**
     * Writes syncFlag as the resync status in preferences. It is true only while the chain is
     * running.
     */
    private void setSyncFlag() {
        mobSharedPrefs.setReSyncStatus(syncFlag);
    }

    /**
     * Uploads one farmer's profile image under the farmer's server id. The two media ids returned
     * by the server are stored on the farmer's image and saved. Any failure, such as a null
     * response or a missing key, is logged and leaves flag unchanged.
     */
    private void sendFarmerProfileImage(String filePath, Long resourceId, Farmer farmer) {
        String url = "https://app-server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/media/" + resourceId + "/true";
        XLog.Log.e(LOG_TAG, "url: " + url);
        SendImageService sendImageService = new SendImageService(url, filePath);
        String result = sendImageService.sendImage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Image image = farmer.getImage();
            // The numeric media ids are stored as decimal strings in the URL fields, for example
            // 42 becomes "42".
            image.setActualURL(jsonObject.getLong("profilePicMediaId")+"");
            image.setThumbnailURL(jsonObject.getLong("thumbMediaId")+"");
            farmer.setImage(image);
            updateDatabaeOnResponse(farmer);
            XLog.Log.i(LOG_TAG, "Response : " + jsonObject.getLong("profilePicMediaId") + "   " + jsonObject.getLong("thumbMediaId"));
        } catch (Exception e) {
            ExceptionUtil.logIntoCrashlytics(e);
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Saves a changed model. SQL errors are logged and not rethrown, so callers go on to remove
     * the sync row whatever the outcome.
     */
    private void updateDatabaeOnResponse(Model model) {
        try {
            baseDAO.update(model);
        } catch (SQLException e) {
            ExceptionUtil.logIntoCrashlytics(e);
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Shared by every stage's error listener. It does not call the next stage, so the chain stops
     * here. Records acknowledged in earlier stages keep their updates, and the run is reported as
     * failed.
     */
    private void onErrorResponseFromServer(VolleyError error) {
        XLog.Log.e(LOG_TAG, error.getMessage(), error);
        syncFlag = false;
        flag = false;
        setSyncFlag();
        sendLocalApplicationBroadCast();
    }

    /**
     * Registered for connectivity changes while a run is active. It reduces each event to
     * connected or not connected.
     */
    private BroadcastReceiver networkServiceStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean isNetworkAvailable = false;

            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            // No active network counts as offline.
            if (networkInfo != null) {
                isNetworkAvailable = networkInfo.isConnected();
            }

            onNetworkStateChange(isNetworkAvailable);
        }
    };

    /**
     * Only reacts to a loss of connectivity; regaining it does nothing. Requests already queued
     * are not cancelled here, so their callbacks still run.
     */
    private void onNetworkStateChange(boolean isNetworkAvailable) {
        if (!isNetworkAvailable) {
            XLog.Log.e(LOG_TAG, "Network not avaliable");
            syncFlag = false;
            flag = false;
            setSyncFlag();
            sendLocalApplicationBroadCast();
        }
    }

    /**
     * Must be called only after doInBackground took the connected branch, because the receiver is
     * registered only there. Context.unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void onDestroy() {
        mContext.unregisterReceiver(networkServiceStateChangeReceiver);
    }

    /**
     * Receives the outcome of a run. onSyncSuccess is called when flag is true at broadcast time,
     * onSyncFailure otherwise.
     */
    public interface ResyncTaskListener {

        public void onSyncSuccess();

        public void onSyncFailure();
    }

    /**
     * Uploads the images of the farmers, meetings and follow-ups acknowledged in this run, then
     * reports the final status. It reads the outer task's lists, which no stage writes once this
     * task has started.
     */
    private class SyncImagesInBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!listOfFarmers.isEmpty()) {
                for (int i = 0; i < listOfFarmers.size(); i++) {
                    Farmer farmer = listOfFarmers.get(i);
                    if (farmer.getImage() != null && farmer.getImage().getActualURI() != null) {
                        // Stored image paths are relative to the app directory, which is prepended
                        // here. Only farmers whose image has an actual URI are sent.
                        String url = FoMobilityApplication.getDirectoryUri().getPath() + "/" + farmer.getImage().getActualURI();
                        sendFarmerProfileImage(url, farmer.getResourceId(), farmer);
                    }
                }
            }
            //meeting images
            if (!listOfMeetings.isEmpty()) {
                for (int i = 0; i < listOfMeetings.size(); i++) {
                    Meeting meeting = listOfMeetings.get(i);
                    // Demo, field day and retailer visit send the event image alone when it is
                    // non-empty. Organised meetings send two images. One-to-one and unorganised
                    // meetings have no upload.
                    if (meeting.getMeetingType().equals(BeatPlanType.DEMO.toString())) {
                        String url = "http://app-server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/demo-media/" + meeting.getResourceId() + "/true";
                        if (meeting.getEventImage() != null && !meeting.getEventImage().isEmpty())
                            sendMeetingImageToServer(meeting.getEventImage(), null, url);
                    } else if (meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString())) {
                        String url = "http://app-server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/organised-meeting-media/" + meeting.getResourceId() + "/true";
                        // Organised meetings upload only when both paths are non-null. Empty
                        // strings are not checked here.
                        if ((meeting.getEventImage() != null) && (meeting.getAttendanceImage() != null))
                            sendMeetingImageToServer(meeting.getEventImage(), meeting.getAttendanceImage(), url);
                    } else if (meeting.getMeetingType().equals(BeatPlanType.FIELD_DAY.toString())) {
                        String url = "http://app-server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/field-day-media/" + meeting.getResourceId() + "/true";
                        if (meeting.getEventImage() != null && !meeting.getEventImage().isEmpty())
                            sendMeetingImageToServer(meeting.getEventImage(), null, url);
                    } else if (meeting.getMeetingType().equals(BeatPlanType.RETAILER_VISIT.toString())) {
                        String url = "http://app-server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/retailer-visit-media/" + meeting.getResourceId() + "/true";
                        if (meeting.getEventImage() != null && !meeting.getEventImage().isEmpty())
                            sendMeetingImageToServer(meeting.getEventImage(), null, url);
                    }
                }
            }

            //followup images
            if (!listOFollowUps.isEmpty()) {
                for (int i = 0; i < listOFollowUps.size(); i++) {
                    FollowUp followUp = listOFollowUps.get(i);
                    // Follow-ups upload their single image when the URI is non-empty.
                    String url = "http://app-server.example/UniPowerAppServWeb/api/FOMobilityAppWebService/followup-media/" + followUp.getResourceId() + "/true";
                    if (followUp.getImageURI() != null && !followUp.getImageURI().isEmpty())
                        sendMeetingImageToServer(followUp.getImageURI(), null, url);
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            syncFlag = false;
            setSyncFlag();
            sendLocalApplicationBroadCast();
            super.onPostExecute(result);
        }
    }

    /**
     * Makes both paths absolute against the app directory. A null response from either upload
     * clears flag, so the final broadcast reports failure. Farmer profile uploads do not affect
     * flag.
     */
    public void sendMeetingImageToServer(String eventImageUrl, String attendanceSheetUrl, String url) {

        eventImageUrl = FoMobilityApplication.getDirectoryUri().getPath() + "/" + eventImageUrl;

        XLog.Log.e(LOG_TAG, "url: " + url);
        if (attendanceSheetUrl != null) {
            attendanceSheetUrl = FoMobilityApplication.getDirectoryUri().getPath() + "/" + attendanceSheetUrl;

            if (sendOragnizedMeetingImage(url, attendanceSheetUrl, eventImageUrl) == null) {
                flag = false;
            }
        } else {
            if (sendImage(url, eventImageUrl) == null) {
                flag = false;
            }
        }
    }

    /**
     * Posts one compressed image as a multipart part named "image" and returns the response body.
     * It returns null when any step throws.
     */
    public String sendImage(String url, String filePath) {
        String serverResponse = null;
        XLog.Log.e(LOG_TAG, "url: " + url);
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(url);
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            String fileName = "image";
            // The file is compressed by Compressor first. The compressed result is what gets
            // uploaded.
            FileBody fileBody = new FileBody(new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(filePath)));
            reqEntity.addPart(fileName, fileBody);
            httppost.setEntity(reqEntity);
            AuthTokenUtil.addHeaderToHttpConn(httppost);
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators, so a multi-line body arrives as one line.
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            serverResponse = builder.toString();
        } catch (Exception e) {
            ExceptionUtil.logIntoCrashlytics(e);
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // The client is shut down and the file at filePath is deleted whether or not the
            // upload succeeded.
            httpclient.getConnectionManager().shutdown();
            File file = new File(filePath);
            if (file != null) {
                file.delete();
            }
        }
        return serverResponse;
    }

    /**
     * Posts the attendance sheet and event photos as two parts of one multipart request. It
     * returns the response body, or null when any step throws.
     */
    public String sendOragnizedMeetingImage(String url, String attendancePath, String eventPath) {
        String serverResponse = null;
        XLog.Log.e(LOG_TAG, "url: " + url);
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(url);
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            String attendanceFileName = "attendenceSheetPhoto";
            String eventFileName = "eventPhoto";
            FileBody attendanceFileBody = new FileBody(new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(attendancePath)));
            FileBody eventFileBody = new FileBody(new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(eventPath)));
            reqEntity.addPart(attendanceFileName, attendanceFileBody);
            reqEntity.addPart(eventFileName, eventFileBody);
            httppost.setEntity(reqEntity);
            AuthTokenUtil.addHeaderToHttpConn(httppost);
            HttpResponse response = httpclient.execute(httppost);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            serverResponse = builder.toString();
        } catch (Exception e) {
            ExceptionUtil.logIntoCrashlytics(e);
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // Both source files are deleted whether or not the upload succeeded.
            httpclient.getConnectionManager().shutdown();
            File file = new File(attendancePath);
            if (file != null) {
                file.delete();
            }
            file = new File(eventPath);
            file.delete();
        }
        return serverResponse;
    }

    /**
     * Runs as soon as doInBackground returns, which is when the chain has been started, not
     * finished. The final status comes from SyncImagesInBackground or from the error path.
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }
}
