/*
 * Pushes locally pending farmers, retailers, meetings, follow-ups and case records to a sync
 * endpoint, then uploads the related images and reports the result in a local broadcast. The work
 * runs as a chain of stages, farmers → retailers → meetings → follow-ups → cases → image uploads.
 * Each stage either queues one request and moves on from its success listener, or goes straight to
 * the next stage when it has nothing to send. Any error response, or a lost connection seen by the
 * registered receiver, ends the chain early. The worker thread blocks on a latch until an end path
 * counts it down.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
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
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.imageutils.Compressor;
import com.torrarex.fomobility.network.AuthHeaderJsonObjectRequest;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.utils.AuthTokenUtil;
import com.torrarex.fomobility.utils.WebEntityConvertorUtil;
import com.torrarex.fomobility.webentities.WeCropGrown;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeFarmer;
import com.torrarex.fomobility.webentities.WeFollowUp;
import com.torrarex.fomobility.webentities.WeMeeting;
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
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ResyncIntentService extends IntentService {

    private static final String LOG_TAG = ResyncIntentService.class.getSimpleName();
    /**
     * Action of the local broadcast sent when a run ends; SYNC_STATUS is its integer extra: -1
     * when no failure was recorded, 0 otherwise.
     */
    public static final String ACTION = "com.torrarex.fomobility.services.ResyncIntentService";
    public static final String SYNC_STATUS = "sync_status";

    /**
     * Mirrored into shared prefs by setSyncFlag: true is stored when an online run starts, false
     * on every end path.
     */
    private boolean syncFlag;
    /**
     * Decides the broadcast status; set true at the start of an online run and cleared by server
     * errors, connection loss or a failed meeting or follow-up image upload.
     */
    private boolean flag;
    private String employeeCode;
    private String syncRequestUrl;
    /**
     * These three lists are filled by the success listeners with the rows the server accepted, and
     * read later by SyncImagesInBackground to know whose images to upload.
     */
    private List<Farmer> listOfFarmers;
    private List<Meeting> listOfMeetings;
    private List<FollowUp> listOFollowUps;

    private NetworkController networkController;
    private FoMobSharedPrefs mobSharedPrefs;
    private WebEntityConvertorUtil webEntityConvertorUtil;
    private Gson gson;
    private BaseDAO baseDAO;
    private SyncService syncService;
    /**
     * Queue of per-type meeting requests built by syncMeetings; sendMeetings sends its head and
     * removes it when the response arrives, so requests go out one at a time.
     */
    private List<WeRequest> meetingRequest;
    /** Counted down when the sync ends: until then onHandleIntent waits, so the service and its receiver stay. */
    private final CountDownLatch syncEnded = new CountDownLatch(1);

    public ResyncIntentService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("ResyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Offline check comes first; without a connection, nothing is cleared or registered and
        // the run ends at once in the else branch.
        networkController = NetworkController.getInstance();
        if (networkController.isNetworkConnected()) {
            // Called before any stage runs, so it happens once per online run.
            SimplyReliableInfra.getInstance().clearDatabaseAndQueue();

            syncService = new SyncService();
            syncFlag = true;
            mobSharedPrefs = FoMobSharedPrefs.getInstance();
            webEntityConvertorUtil = new WebEntityConvertorUtil();
            employeeCode = FoMobilityApplication.getAppOwner().getCode();
            // Registered before the first request so that a disconnection at any later stage can
            // end the run through onNetworkStateChange; onDestroy undoes it.
            registerReceiver(networkServiceStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            gson = new Gson();
            // Stores true while the chain runs; each end path stores false again through
            // setSyncFlag.
            mobSharedPrefs.setReSyncStatus(syncFlag);

            baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
            meetingRequest = new ArrayList<>();
            syncRequestUrl = "https://fieldsync.example/UniPowerAppServWeb/api/FOMobilityAppWebService/v2/sync-request";
            // These lists must exist before syncFarmers, because the success listeners append to
            // them.
            listOfFarmers = new ArrayList<>();
            listOfMeetings = new ArrayList<>();
            listOFollowUps = new ArrayList<>();
            // Starts as "no failure"; any failure path or a failed image upload sets it false, and
            // sendLocalApplicationBroadCast turns it into -1 or 0.
            flag = true;
            // Only the first stage is called here; every later stage is reached from the previous
            // stage's listener or its empty case.
            this.syncFarmers();
            try {
                // IntentService stops once onHandleIntent returns, so the thread waits here until
                // sendLocalApplicationBroadCast counts the latch down. That keeps the service and
                // its receiver alive while asynchronous responses arrive. Later countDown calls
                // leave the latch at zero.
                syncEnded.await();
            } catch (InterruptedException e) {
                XLog.Log.e(LOG_TAG, e.getMessage(), e);
            }
        } else {
            // Offline: flag still has the boolean default false, so the broadcast carries
            // SYNC_STATUS 0, and the stored resync status becomes false.
            syncFlag = false;
            mobSharedPrefs = FoMobSharedPrefs.getInstance();
            setSyncFlag();
            this.sendLocalApplicationBroadCast();
        }
    }


    /**
     * Builds one FARMER request from the unsynced farmers that have a request token, then
     * continues in the response listener. A null or empty list, or no farmer with a token, skips
     * straight to retailers.
     */
    private void syncFarmers() {

        List<Farmer> orginalUnsyncedFarmers = syncService.getUnsyncedFarmers();
        ArrayList<WeFarmer> unsyncedFarmers = new ArrayList<>();
        List<Farmer> syncedFarmers = new ArrayList<>();
        if (orginalUnsyncedFarmers != null && !orginalUnsyncedFarmers.isEmpty()) {
            for (int i = 0; i < orginalUnsyncedFarmers.size(); i++) {

                Farmer originalFarmer = orginalUnsyncedFarmers.get(i);
                // Skips a farmer already added in this pass; contains relies on Farmer equality,
                // so an equal row listed twice is sent once.
                if (!syncedFarmers.contains(originalFarmer)) {

                    WeFarmer weFarmer = webEntityConvertorUtil.getWeByFarmer(originalFarmer);
                    String requestToken = syncService.getRequestTokenByIdAndType(originalFarmer.getId(),
                            SyncTableConstants.DATA_TYPE_FARMER);
                    // A farmer without a request token is left out of the request entirely.
                    if (requestToken != null) {
                        syncedFarmers.add(originalFarmer);
                        weFarmer.setRequestToken(requestToken);
                        unsyncedFarmers.add(weFarmer);
                    }
                }
            }
        } else {
            syncRetailers();
            return;
        }
        if (!unsyncedFarmers.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setFarmerList(unsyncedFarmers);
            weRequest.setType("FARMER");

            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    XLog.Log.i(LOG_TAG + "Response", response.toString());
                    // The server echoes each accepted farmer with the request token sent for it.
                    // That token, plus the farmer data type, finds the local sync record and from
                    // it the local row id.
                    WeRequest weRequestResponse = gson.fromJson(response.toString(), WeRequest.class);
                    List<WeFarmer> weFarmers = weRequestResponse.getFarmerList();
                    boolean removedAny = false;
                    if (weFarmers != null && !weFarmers.isEmpty()) {
                        for (int j = 0; j < weFarmers.size(); j++) {
                            WeFarmer conWeFarmer = weFarmers.get(j);
                            SyncData InfraSyncData = syncService
                                    .getSyncDataByRequestToken(conWeFarmer.getRequestToken(),
                                            SyncTableConstants.DATA_TYPE_FARMER);
                            if (InfraSyncData != null) {
                                try {
                                    // The local row gets the server id as its resource id and the
                                    // server version, is saved, is kept for the image upload, and
                                    // its sync record is removed so it no longer counts as
                                    // unsynced.
                                    Farmer farmer = baseDAO.getModelById(InfraSyncData.getDataId(), Farmer.class);
                                    farmer.setResourceId(conWeFarmer.getId());
                                    farmer.setVersion(conWeFarmer.getVersion());
                                    updateDatabaeOnResponse(farmer);
                                    listOfFarmers.add(farmer);
                                    syncService.removeSyncData(InfraSyncData);
                                    removedAny = true;
                                } catch (SQLException e) {
                                    XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                }
                            }
                        }
                    }
                    // Repeats only when this response cleared at least one record and some remain.
                    // Example: 5 unsynced, 3 echoed back, so 2 remain and another round sends
                    // those 2. If nothing was echoed, removedAny stays false and the chain moves
                    // to retailers.
                    if (removedAny && syncService.getCountOfUnsyncedFarmers() > 0) {
                        syncFarmers();
                    } else {
                        syncRetailers();
                    }
                }
            };
            // Like every stage's error listener, this ends the whole run with status 0 instead of
            // continuing to the next stage.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onErrorResponseFromServer(error);
                }
            };
            XLog.Log.i(LOG_TAG, " Farmer Request : " + new Gson().toJson(weRequest));
            syncData(weRequest, syncRequestUrl, successListener, errorListener);
        } else {
            this.syncRetailers();
        }
    }

    /**
     * Same pattern as syncFarmers for RETAILER records: a null or empty list, or no retailer with
     * a token, goes straight to meetings.
     */
    private void syncRetailers() {
        List<Retailer> orginalUnsyncedRetailers = syncService.getUnsyncedRetailers();
        ArrayList<WeRetailer> unsyncedRetailers = new ArrayList<>();
        List<Retailer> syncedRetailers = new ArrayList<>();
        if (orginalUnsyncedRetailers != null && !orginalUnsyncedRetailers.isEmpty()) {
            for (int i = 0; i < orginalUnsyncedRetailers.size(); i++) {

                Retailer originalRetailer = orginalUnsyncedRetailers.get(i);
                if (!syncedRetailers.contains(originalRetailer)) {

                    WeRetailer weRetailer = webEntityConvertorUtil.getWeByRetailer(originalRetailer);
                    String requestToken = syncService.getRequestTokenByIdAndType(originalRetailer.getId(),
                            SyncTableConstants.DATA_TYPE_RETAILER);
                    if (requestToken != null) {
                        syncedRetailers.add(originalRetailer);
                        weRetailer.setRequestToken(requestToken);
                        unsyncedRetailers.add(weRetailer);
                    }
                }
            }
        } else {
            syncMeetings();
            return;
        }


        if (!unsyncedRetailers.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setRetailers(unsyncedRetailers);
            weRequest.setType("RETAILER");
            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    XLog.Log.i(LOG_TAG + "Response", response.toString());
                    WeRequest weRequestResponse = gson.fromJson(response.toString(), WeRequest.class);
                    List<WeRetailer> weRetailers = weRequestResponse.getRetailers();
                    if (weRetailers != null && !weRetailers.isEmpty()) {
                        for (int j = 0; j < weRetailers.size(); j++) {
                            WeRetailer conWeRetailer = weRetailers.get(j);
                            SyncData InfraSyncData = syncService
                                    .getSyncDataByRequestToken(conWeRetailer.getRequestToken(),
                                            SyncTableConstants.DATA_TYPE_RETAILER);
                            if (InfraSyncData != null) {
                                try {
                                    // Server id and version are copied onto the local retailer
                                    // before its sync record is removed; retailers are not kept
                                    // for image upload.
                                    Retailer retailer = baseDAO.getModelById(InfraSyncData.getDataId(), Retailer.class);
                                    retailer.setResourceId(conWeRetailer.getId());
                                    retailer.setVersion(conWeRetailer.getVersion());
                                    updateDatabaeOnResponse(retailer);
                                    syncService.removeSyncData(InfraSyncData);
                                } catch (SQLException e) {
                                    XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                }
                            }
                        }
                    }
                    // Unlike farmers, this repeats whenever the unsynced retailer count is above
                    // zero, whether or not this response cleared any record.
                    if (syncService.getCountOfUnsyncedRetailers() > 0) {
                        syncRetailers();
                    } else {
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
            XLog.Log.i(LOG_TAG, " Retailer Request : " + new Gson().toJson(weRequest));
            syncData(weRequest, syncRequestUrl, successListener, errorListener);
        } else {
            syncMeetings();
        }
    }

    /**
     * Sorts the unsynced meetings into one list per meeting type, wraps each non-empty list in its
     * own request, and queues them for sendMeetings. A null or empty meeting list goes straight to
     * follow-ups.
     */
    private void syncMeetings() {

        ArrayList<WeMeeting> retailerVisitOneToOnes = new ArrayList<>();
        ArrayList<WeMeeting> weDemos = new ArrayList<>();
        ArrayList<WeMeeting> organisedMeetings = new ArrayList<>();
        ArrayList<WeMeeting> unOrganisedMeetings = new ArrayList<>();
        ArrayList<WeMeeting> fieldDays = new ArrayList<>();
        ArrayList<WeMeeting> farmerVisits = new ArrayList<>();
        FollowUpService followUpService = new FollowUpService((FoMobilityApplication) getApplicationContext());
        FollowUpDAO followUpDAO = followUpService.getFollowUpDAO();

        List<Meeting> meetings = syncService.getUnsyncedMeetings();
        // The current location is read once and passed to the converter for every meeting in this
        // pass.
        LocationProviderService locationProviderService = new LocationProviderService(getApplicationContext());
        Location location = locationProviderService.getCurrentLocation();
        if (meetings != null && !meetings.isEmpty()) {
            for (int i = 0; i < meetings.size(); i++) {
                Meeting meeting = meetings.get(i);
                String type = meeting.getMeetingType();
                WeMeeting weMeeting = webEntityConvertorUtil.getWeMeetingById(meeting.getId(), location, meeting);
                String requestToken = syncService.getRequestTokenByIdAndType(meeting.getId(),
                        SyncTableConstants.DATA_TYPE_MEETING);
                // A meeting without a request token is not sent in this pass.
                if (requestToken != null) {
                    weMeeting.setRequestToken(requestToken);
                    if (type.equals(BeatPlanType.ONE_TO_ONE.toString())) {
                        retailerVisitOneToOnes.add(weMeeting);
                    } else if (type.equals(BeatPlanType.DEMO.toString())) {
                        // A DEMO meeting is sent only when a follow-up for it is found. A lookup
                        // error is logged and treated like "no follow-up", so that demo is left
                        // out.
                        FollowUp followUp = null;
                        try {
                            followUp = followUpDAO.getFollowUpByMeetingId(meeting.getId());
                        } catch (SQLException e) {
                            XLog.Log.d(LOG_TAG, e.getMessage(), e);
                        }
                        if (followUp != null) {
                            Calendar cal = new GregorianCalendar();
                            cal.setTimeInMillis(followUp.getFollowUpTime());
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH is zero-based, so WeDate gets 0 to 11. Example: a
                            // follow-up time in March gives day, 2 and the year.
                            int month = cal.get(Calendar.MONTH);
                            int year = cal.get(Calendar.YEAR);
                            WeDate weDate = new WeDate(day, month, year);
                            weMeeting.setFirstFollowUpDate(weDate);
                            weDemos.add(weMeeting);
                        }
                    } else if (type.equals(BeatPlanType.ORGANISED_MEETING.toString())) {
                        organisedMeetings.add(weMeeting);
                    } else if (type.equals(BeatPlanType.UNORGANISED_MEETING.toString())) {
                        unOrganisedMeetings.add(weMeeting);
                    } else if (type.equals(BeatPlanType.FIELD_DAY.toString())) {
                        fieldDays.add(weMeeting);
                    } else if (type.equals(BeatPlanType.RETAILER_VISIT.toString())) {
                        farmerVisits.add(weMeeting);
                        weMeeting.setCropGrownVisitDatas(null);
                    }

                }
            }
        }else {
            syncFollowUps();
            return;
        }

        // Requests are queued in a fixed order: ONE_TO_ONE, DEMO, ORGANISED_MEETING,
        // UNORGANISED_MEETING, FIELD_DAY, RETAILER_VISIT.
        if (!retailerVisitOneToOnes.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setType("ONE_TO_ONE");
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setFarmerOneToOnes(retailerVisitOneToOnes);
            meetingRequest.add(weRequest);
        }
        if (!weDemos.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setType("DEMO");
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setDemos(weDemos);
            meetingRequest.add(weRequest);
        }
        if (!organisedMeetings.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setType("ORGANISED_MEETING");
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setOrganisedMeetings(organisedMeetings);
            meetingRequest.add(weRequest);
        }
        if (!unOrganisedMeetings.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setType("UNORGANISED_MEETING");
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setUnOrganisedMeetings(unOrganisedMeetings);
            meetingRequest.add(weRequest);
        }
        if (!fieldDays.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setType("FIELD_DAY");
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setFieldDays(fieldDays);
            meetingRequest.add(weRequest);
        }
        if (!farmerVisits.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setType("RETAILER_VISIT");
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setRetailerOneToOnes(farmerVisits);
            meetingRequest.add(weRequest);
        }

        // If every meeting was filtered out, for example demos without follow-ups, no request is
        // queued and follow-ups are next.
        if (!meetingRequest.isEmpty()) {
            sendMeetings(meetingRequest.get(0));
        } else {
            syncFollowUps();
        }
    }


    // Sends one meeting request at a time; each response triggers the next queued request.
    private void sendMeetings(final WeRequest meetingRequestParam) {
        // The response type chooses which list of the reply to read, so it must be one of the six
        // type strings used in syncMeetings; any other type leaves weMeetings null, and the loop
        // is skipped.
        MeetingDAO meetingDAO = new MeetingDAO(FoMobilityApplication.getDatabase());
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                XLog.Log.i(LOG_TAG + "Response", response.toString());
                WeRequest weRequestResponse = gson.fromJson(response.toString(), WeRequest.class);
                List<WeMeeting> weMeetings = null;
                String requestType = weRequestResponse.getType();
                if (requestType.equals("ONE_TO_ONE")) {
                    weMeetings = weRequestResponse.getFarmerOneToOnes();
                } else if (requestType.equals("DEMO")) {
                    weMeetings = weRequestResponse.getDemos();
                } else if (requestType.equals("ORGANISED_MEETING")) {
                    weMeetings = weRequestResponse.getOrganisedMeetings();
                } else if (requestType.equals("UNORGANISED_MEETING")) {
                    weMeetings = weRequestResponse.getUnOrganisedMeetings();
                } else if (requestType.equals("FIELD_DAY")) {
                    weMeetings = weRequestResponse.getFieldDays();
                } else if (requestType.equals("RETAILER_VISIT")) {
                    weMeetings = weRequestResponse.getRetailerOneToOnes();
                }


                if (weMeetings != null && !weMeetings.isEmpty()) {
                    for (int j = 0; j < weMeetings.size(); j++) {
                        WeMeeting conWeMeeting = weMeetings.get(j);
                        SyncData InfraSyncData = syncService
                                .getSyncDataByRequestToken(conWeMeeting.getRequestToken(),
                                        SyncTableConstants.DATA_TYPE_MEETING);
                        if (InfraSyncData != null) {
                            try {
                                // Only the server id is copied onto the meeting before it is
                                // saved; the meeting is then kept for image upload and its sync
                                // record removed.
                                Meeting meeting = baseDAO.getModelById(InfraSyncData.getDataId(), Meeting.class);
                                meeting.setResourceId(conWeMeeting.getId());
                                updateDatabaeOnResponse(meeting);
                                // For one-to-one visits, each crop returned by the server is
                                // matched to the local crop by server id, then to the relation
                                // between the visited entity and that crop. The relation takes the
                                // server id of the crop-grown entry.
                                if (meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.ONE_TO_ONE.toString())) {
                                    try {
                                        List<WeCropGrown> cropGrowns = conWeMeeting.getCropGrownVisitList();
                                        if (cropGrowns != null && !cropGrowns.isEmpty()) {
                                            for (WeCropGrown webGrown : cropGrowns) {
                                                Crop crop = baseDAO.getModelByResourceId(webGrown.getCrop().getId(), Crop.class);
                                                RelFarmerCrop relFarmerCrop = meetingDAO.getRelFarmerCrop(meeting.getEntityToMeet().getId(), crop.getId());
                                                if (relFarmerCrop != null) {
                                                    relFarmerCrop.setResourceId(webGrown.getId());
                                                }
                                                updateDatabaeOnResponse(relFarmerCrop);
                                            }
                                        }
                                    } catch (SQLException e) {
                                        XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                    }
                                }
                                listOfMeetings.add(meeting);
                                syncService.removeSyncData(InfraSyncData);
                            } catch (SQLException e) {
                                XLog.Log.e(LOG_TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
                // Removes the request that was just answered; it is the queue head that was passed
                // in. The next one is sent, or follow-ups start when the queue is empty.
                meetingRequest.remove(meetingRequestParam);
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
        XLog.Log.i(LOG_TAG, " Meeting Request : " + new Gson().toJson(meetingRequestParam));
        syncData(meetingRequestParam, syncRequestUrl, successListener, errorListener);
    }


    /**
     * Sends all unsynced follow-ups with a request token as one FOLLOW_UP request; there is no
     * repeat round, since the response always leads to the case stage.
     */
    private void syncFollowUps() {

        List<FollowUp> followUps = syncService.getUnsyncedFollowUps();
        ArrayList<WeFollowUp> weFollowUps = new ArrayList<>();
        FollowUpDAO followUpDAO = new FollowUpDAO(FoMobilityApplication.getDatabase());
        LocationProviderService locationProviderService = new LocationProviderService(getApplicationContext());
        Location location = locationProviderService.getCurrentLocation();
        if (followUps != null && !followUps.isEmpty()) {
            for (int i = 0; i < followUps.size(); i++) {
                FollowUp followUp = followUps.get(i);
                FollowUp nextFollowUp = null;

                try {
                    // Each follow-up is sent together with the one after it; a lookup error leaves
                    // nextFollowUp null for the converter.
                    nextFollowUp = followUpDAO.getNextFollowUp(followUp);
                } catch (SQLException e) {
                    XLog.Log.e(LOG_TAG, e.getMessage(), e);
                }
                WeFollowUp weFollowUp = webEntityConvertorUtil.getWeByFollowUp(followUp,
                        nextFollowUp, location);
                String requestToken = syncService.getRequestTokenByIdAndType(followUp.getId(),
                        SyncTableConstants.DATA_TYPE_FOLLOW_UP);
                if (requestToken != null) {
                    weFollowUp.setRequestToken(requestToken);
                    weFollowUps.add(weFollowUp);
                }
            }
        } else {
            syncSfdcIssues();
            return;
        }

        if (!weFollowUps.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setFollowUps(weFollowUps);
            weRequest.setType("FOLLOW_UP");
            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    XLog.Log.i(LOG_TAG + "Response", response.toString());
                    WeRequest weRequestResponse = gson.fromJson(response.toString(), WeRequest.class);
                    List<WeFollowUp> webFollowUps = weRequestResponse.getFollowUps();
                    if (webFollowUps != null && !webFollowUps.isEmpty()) {
                        for (int j = 0; j < webFollowUps.size(); j++) {
                            WeFollowUp conWeFollowUp = webFollowUps.get(j);
                            SyncData InfraSyncData = syncService
                                    .getSyncDataByRequestToken(conWeFollowUp.getRequestToken(),
                                            SyncTableConstants.DATA_TYPE_FOLLOW_UP);
                            if (InfraSyncData != null) {
                                try {
                                    // The server id is stored on the local follow-up, which is
                                    // kept for image upload before its sync record is removed.
                                    FollowUp followUp = baseDAO.getModelById(InfraSyncData.getDataId(), FollowUp.class);
                                    followUp.setResourceId(conWeFollowUp.getId());
                                    updateDatabaeOnResponse(followUp);
                                    listOFollowUps.add(followUp);
                                    syncService.removeSyncData(InfraSyncData);
                                } catch (SQLException e) {
                                    XLog.Log.e(LOG_TAG, e.getMessage(), e);
                                }
                            }
                        }
                    }
                    syncSfdcIssues();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onErrorResponseFromServer(error);
                }
            };
            XLog.Log.i(LOG_TAG, " Followup Request : " + new Gson().toJson(weRequest));
            syncData(weRequest, syncRequestUrl, successListener, errorListener);
        } else {
            syncSfdcIssues();
        }
    }

    /**
     * Sends unsynced case records with a request token as one CASES request; an empty or null
     * list, or no case with a token, goes straight to the image upload task.
     */
    private void syncSfdcIssues() {

        List<SfdcIssue> sfdcIssues = syncService.getUnsyncedCases();
        ArrayList<WeSfdcCase> weSfdcCases = new ArrayList<>();

        if (sfdcIssues != null && !sfdcIssues.isEmpty()) {
            for (int i = 0; i < sfdcIssues.size(); i++) {
                SfdcIssue sfdcIssue = sfdcIssues.get(i);
                WeSfdcCase weSfdcCase = webEntityConvertorUtil.getWeBySfdcIssue(sfdcIssue);
                String requestToken = syncService.getRequestTokenByIdAndType(sfdcIssue.getId(),
                        SyncTableConstants.DATA_TYPE_SFDCISSUE);
                if (requestToken != null) {
                    weSfdcCase.setRequestToken(requestToken);
                    weSfdcCases.add(weSfdcCase);
                }
            }
        }else {
            new SyncImagesInBackground().execute();
            return;
        }

        if (!weSfdcCases.isEmpty()) {
            WeRequest weRequest = new WeRequest();
            weRequest.setEmployeeCode(employeeCode);
            weRequest.setCases(weSfdcCases);
            weRequest.setType("CASES");
            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    XLog.Log.i(LOG_TAG + "Response", response.toString());
                    WeRequest weRequestResponse = gson.fromJson(response.toString(), WeRequest.class);
                    List<WeSfdcCase> weSfdcCases = weRequestResponse.getCases();
                    if (weSfdcCases != null && !weSfdcCases.isEmpty()) {
                        for (int j = 0; j < weSfdcCases.size(); j++) {
                            WeSfdcCase conWeSfdcCase = weSfdcCases.get(j);
                            SyncData InfraSyncData = syncService
                                    .getSyncDataByRequestToken(conWeSfdcCase.getRequestToken(),
                                            SyncTableConstants.DATA_TYPE_SFDCISSUE);
                            if (InfraSyncData != null) {
                                // For cases, only the sync record is removed; no local row is
                                // updated with a server id.
                                syncService.removeSyncData(InfraSyncData);
                            }
                        }
                    }
                    // The image stage runs in an AsyncTask because its uploads are blocking HTTP
                    // calls; it ends the run from onPostExecute.
                    new SyncImagesInBackground().execute();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onErrorResponseFromServer(error);
                }
            };

            XLog.Log.i(LOG_TAG, " Sfdc cases Request : " + new Gson().toJson(weRequest));

            syncData(weRequest, syncRequestUrl, successListener, errorListener);
        } else {
            new SyncImagesInBackground().execute();
        }
    }

    /**
     * Converts the request to JSON text with Gson, then to a JSONObject for the authenticated
     * Volley request, and queues it. The listeners run when the response or error arrives.
     */
    private void syncData(WeRequest weRequest, String url,
                          Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {

        String json = gson.toJson(weRequest);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            AuthHeaderJsonObjectRequest authHeaderJsonObjectRequest = new AuthHeaderJsonObjectRequest(url, jsonObject, successListener, errorListener);
            networkController.addToRequestQueue(authHeaderJsonObjectRequest);
        } catch (JSONException e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * End path for every run: sets the status extra from flag, stops the service, releases the
     * waiting worker thread, then broadcasts. Example: after an error response flag is false, so
     * listeners receive SYNC_STATUS 0.
     */
    private void sendLocalApplicationBroadCast() {
        Intent ReSyncServiceIntent = new Intent(ACTION);
        if (flag) {
            ReSyncServiceIntent.putExtra(SYNC_STATUS, -1);
        } else {
            ReSyncServiceIntent.putExtra(SYNC_STATUS, 0);
        }
        stopSelf();
        syncEnded.countDown();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(ReSyncServiceIntent);
    }

    /**
     * Writes the current syncFlag to shared prefs; callers set syncFlag first.
     */
    private void setSyncFlag() {
        mobSharedPrefs.setReSyncStatus(syncFlag);
    }

    /**
     * Uploads one farmer profile image to a media URL built from the farmer's server resource id.
     * It reads two media ids from the JSON reply into the image's actual and thumbnail URL fields
     * and saves the farmer. A reply that is not such JSON is logged and the farmer is left
     * unchanged. Results here never change flag.
     */
    private void sendFarmerProfileImage(String filePath, Long resourceId, Farmer farmer) {
        String url = "https://fieldsync.example/UniPowerAppServWeb/api/FOMobilityAppWebService/media/" + resourceId + "/true";
        XLog.Log.e(LOG_TAG, "url: " + url);
        SendImageService sendImageService = new SendImageService(url, filePath);
        String response = sendImageService.sendImage();
        try {
            JSONObject jsonObject = new JSONObject(response);
            Image image = farmer.getImage();
            // The ids are read as longs and stored as their decimal text, e.g. 1234 becomes
            // "1234".
            image.setActualURL(jsonObject.getLong("profilePicMediaId") + "");
            image.setThumbnailURL(jsonObject.getLong("thumbMediaId") + "");
            farmer.setImage(image);
            updateDatabaeOnResponse(farmer);
            XLog.Log.i(LOG_TAG, "Response : " + jsonObject.getLong("profilePicMediaId") + "   " + jsonObject.getLong("thumbMediaId"));
        } catch (JSONException e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
    }


    /**
     * Reacts to connectivity broadcasts while a run is active; only a change to "no connected
     * active network" ends the run.
     */
    private BroadcastReceiver networkServiceStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();

            onNetworkStateChange(isConnected);
        }
    };

    /**
     * Saves a changed model through the shared DAO; a SQLException is logged and the run
     * continues.
     */
    private void updateDatabaeOnResponse(Model model) {
        try {
            baseDAO.update(model);
        } catch (SQLException e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Shared by every stage's error listener: records failure in both flags, stores it, and ends
     * the run.
     */
    private void onErrorResponseFromServer(VolleyError error) {
        XLog.Log.e(LOG_TAG, error.getMessage(), error);
        syncFlag = false;
        flag = false;
        setSyncFlag();
        sendLocalApplicationBroadCast();
    }

    /**
     * Connection regained or still present is ignored; only loss of connection ends the run, with
     * status 0.
     */
    private void onNetworkStateChange(boolean isConnected) {
        if (!isConnected) {
            XLog.Log.e(LOG_TAG, "Network not avaliable");
            syncFlag = false;
            flag = false;
            setSyncFlag();
            sendLocalApplicationBroadCast();
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(networkServiceStateChangeReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver is only registered when a sync was started.
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Resolves stored image names against the app directory, then uses the two-image form when an
     * attendance image is given and the single-image form otherwise. A null reply from either one
     * clears flag, so the final broadcast reports 0.
     */
    public void sendMeetingImageToServer(String eventImagePath, String attenImagePath, String destinationUrl) {
        String eventImageUrl = FoMobilityApplication.getDirectoryUri().getPath() + "/" + eventImagePath;
        XLog.Log.e(LOG_TAG, "url: " + destinationUrl);
        if (attenImagePath != null) {
            String attenImageUrl = FoMobilityApplication.getDirectoryUri().getPath() + "/" + attenImagePath;
            if (sendOragnizedMeetingImage(destinationUrl, attenImageUrl, eventImageUrl) == null) {
                flag = false;
            }
        } else {
            if (sendImage(destinationUrl, eventImageUrl) == null) {
                flag = false;
            }
        }
    }

    /**
     * Posts one compressed image as the multipart part "image" with the auth header, and returns
     * the reply body. Any exception, including a compression or network failure, returns null.
     */
    public String sendImage(String url, String filePath) {

        XLog.Log.e(LOG_TAG, "url: " + url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost postRequest = new HttpPost(url);

            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Compressor compressor = new Compressor(FoMobilityApplication.getContext());
            // The compressed copy is uploaded, not the file at filePath.
            File compressedImage = compressor.compressToFile(new File(filePath));
            ContentBody cbFile = new FileBody(compressedImage);
            multipartEntity.addPart("image", cbFile);

            postRequest.setEntity(multipartEntity);
            AuthTokenUtil.addHeaderToHttpConn(postRequest);
            HttpResponse response = httpClient.execute(postRequest);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            String sResponse;
            StringBuilder s = new StringBuilder();

            // readLine drops line breaks, so a two-line body "a" and "b" comes back as "ab".
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();
            return s.toString();

        } catch (Exception e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
            return null;
        } finally {
            // Runs on success and on failure, so each call releases its own client's connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same as sendImage, but with two compressed files in one multipart request, under the parts
     * "attendenceSheetPhoto" and "eventPhoto"; it returns null on any exception.
     */
    public String sendOragnizedMeetingImage(String url, String attenImagePath, String eventImagePath) {

        XLog.Log.e(LOG_TAG, "url: " + url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost postRequest = new HttpPost(url);

            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            File attenCompImg = new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(attenImagePath));
            File eventCompImg = new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(eventImagePath));
            ContentBody attenImage = new FileBody(attenCompImg);
            ContentBody eventImage = new FileBody(eventCompImg);
            multipartEntity.addPart("attendenceSheetPhoto", attenImage);
            multipartEntity.addPart("eventPhoto", eventImage);

            postRequest.setEntity(multipartEntity);
            AuthTokenUtil.addHeaderToHttpConn(postRequest);
            HttpResponse response = httpClient.execute(postRequest);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            String sResponse;
            StringBuilder s = new StringBuilder();

            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();
            return s.toString();
        } catch (Exception e) {
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
            return null;

        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Last stage: uploads images for the rows accepted in this run, using the server resource ids
     * stored by the success listeners, then ends the run.
     */
    private class SyncImagesInBackground extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            if (!listOfFarmers.isEmpty()) {
                for (int i = 0; i < listOfFarmers.size(); i++) {
                    Farmer farmer = listOfFarmers.get(i);
                    // Farmers are uploaded only when an image with an actual URI exists; the path
                    // is that URI under the app directory.
                    if (farmer.getImage() != null && farmer.getImage().getActualURI() != null) {
                        String path = FoMobilityApplication.getDirectoryUri().getPath() + "/" + farmer.getImage().getActualURI();
                        sendFarmerProfileImage(path, farmer.getResourceId(), farmer);
                    }
                }
            }

            if (!listOfMeetings.isEmpty()) {
                for (int i = 0; i < listOfMeetings.size(); i++) {
                    Meeting meeting = listOfMeetings.get(i);
                    // Each meeting type has its own media endpoint; ONE_TO_ONE and
                    // UNORGANISED_MEETING meetings have no upload branch here.
                    if (meeting.getMeetingType().equals(BeatPlanType.DEMO.toString())) {
                        String destinationUrl = "http://fieldsync.example/UniPowerAppServWeb/api/FOMobilityAppWebService/demo-media/"
                                + meeting.getResourceId() + "/true";
                        if (meeting.getEventImage() != null && !meeting.getEventImage().isEmpty()) {
                            sendMeetingImageToServer(meeting.getEventImage(), null, destinationUrl);
                        }
                    } else if (meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString())) {
                        String destinationUrl = "http://fieldsync.example/UniPowerAppServWeb/api/FOMobilityAppWebService/organised-meeting-media/"
                                + meeting.getResourceId() + "/true";
                        // Organised meetings need both an event and an attendance image that are
                        // not null; unlike the other branches, empty strings are not filtered.
                        if (meeting.getEventImage() != null && (meeting.getAttendanceImage() != null)) {
                            sendMeetingImageToServer(meeting.getEventImage(), meeting.getAttendanceImage(), destinationUrl);
                        }
                    } else if (meeting.getMeetingType().equals(BeatPlanType.FIELD_DAY.toString())) {
                        String destinationUrl = "http://fieldsync.example/UniPowerAppServWeb/api/FOMobilityAppWebService/field-day-media/"
                                + meeting.getResourceId() + "/true";
                        if (meeting.getEventImage() != null && !meeting.getEventImage().isEmpty()) {
                            sendMeetingImageToServer(meeting.getEventImage(), null, destinationUrl);
                        }
                    } else if (meeting.getMeetingType().equals(BeatPlanType.RETAILER_VISIT.toString())) {
                        String destinationUrl = "http://fieldsync.example/UniPowerAppServWeb/api/FOMobilityAppWebService/retailer-visit-media/"
                                + meeting.getResourceId() + "/true";
                        if (meeting.getEventImage() != null && !meeting.getEventImage().isEmpty()) {
                            sendMeetingImageToServer(meeting.getEventImage(), null, destinationUrl);
                        }
                    }
                }
            }

            // Every accepted follow-up with a non-empty image URI is uploaded through the
            // single-image path.
            if (!listOFollowUps.isEmpty()) {
                for (int i = 0; i < listOFollowUps.size(); i++) {
                    FollowUp followUp = listOFollowUps.get(i);
                    String destinationUrl = "http://fieldsync.example/UniPowerAppServWeb/api/FOMobilityAppWebService/followup-media/"
                            + followUp.getResourceId() + "/true";
                    if (followUp.getImageURI() != null && !followUp.getImageURI().isEmpty()) {
                        sendMeetingImageToServer(followUp.getImageURI(), null, destinationUrl);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after all uploads; syncFlag becomes false while flag keeps any upload failure,
            // so the broadcast may still report 0 after every request succeeded.
            syncFlag = false;
            setSyncFlag();
            sendLocalApplicationBroadCast();
            super.onPostExecute(aVoid);
        }
    }
}
