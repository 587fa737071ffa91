/*
 * Turns a locally saved meeting, or a farmer's removed crop, into queued server requests. Each
 * intent carries a meeting id and/or a JSON farmer-crop relation; both are added to instance
 * lists, and the times around the call are noted. With GPS requested, a Play services location
 * client connects, and the first fix, a failure, a suspension or a one-minute timeout leads to
 * createMeeting; otherwise createMeeting runs at once. createMeeting reads each queued meeting
 * from the database and builds a WeMeeting. It picks a sender by meeting type, which posts through
 * SimplyReliableInfra, often depending on a queued farmer or retailer message. Crop removals are
 * queued after the meetings.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.callback.DeleteCropCallBack;
import com.torrarex.fomobility.callback.DemoCallBack;
import com.torrarex.fomobility.callback.FarmerCallBack;
import com.torrarex.fomobility.callback.FarmerCallCallBack;
import com.torrarex.fomobility.callback.FieldDayCallBack;
import com.torrarex.fomobility.callback.OrganizedMeetingCallback;
import com.torrarex.fomobility.callback.RetailerCallBack;
import com.torrarex.fomobility.callback.RetailerCallCallBack;
import com.torrarex.fomobility.callback.UnorganizedMeetingCallback;
import com.torrarex.fomobility.callback.UpdateFarmerCropCallBack;
import com.torrarex.fomobility.callback.UpdateMeetingCallBack;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.gsonutil.CampaignListExclusionStrategy;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.webentities.WeAddress;
import com.torrarex.fomobility.webentities.WeCrop;
import com.torrarex.fomobility.webentities.WeCropGrown;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeEntity;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WeProduct;
import com.torrarex.fomobility.webentities.WeRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SendMeetingToServerService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Passed to the IntentService constructor as the worker thread's name and used as the log tag.
     */
    private static final String TAG = SendMeetingToServerService.class.getSimpleName();
    private static final int MIN=1;
    /**
     * Milliseconds in a second: the location update interval (1000 ms) and the unit in the GPS
     * timeout.
     */
    private static final int MILLI=1000;
    /**
     * Minutes to wait for a fix before sending without one; with MILLI this gives 1 * 60 * 1000 =
     * 60000 ms.
     */
    private static final int GPS_MIN=1;

    private LocationRequest locationRequest;
    /**
     * Recreated on every createMeeting call from the application database.
     */
    private BaseDAO baseDAO=null;
    /**
     * Replaced on each GPS-enabled intent; the previous client is disconnected first, which ends
     * its location request.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Meeting ids waiting to be sent, cleared by createMeeting; it can hold 0 when an intent
     * carried only a crop relation.
     */
    private List<Long> meetingIdList;
    private Long callStart;
    /**
     * Time the location wait ended; every meeting built in one createMeeting pass gets this same
     * call close value.
     */
    private Long callClose;
    /**
     * Farmer-crop relations whose removal must be posted; null until the first one arrives.
     */
    private List<RelFarmerCrop> relFarmerCrops=null;
    /**
     * Recreated per intent; supplies the request token attached to each meeting.
     */
    private SyncService syncService;

    public SendMeetingToServerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, which the code treats as "no meeting".
        Long meetingId=intent.getLongExtra("meeting_id",0);
        Boolean isMeetGpsEnable=intent.getBooleanExtra("meeting_gps",false);
        String relDetail=intent.getStringExtra("rel farmer crop string");
        syncService= new SyncService();

        // The intent is dropped only when it has neither a relation string nor a meeting id. With
        // a relation but id 0, the 0 is still queued below and later skipped in createMeeting.
        if (relDetail==null || relDetail.isEmpty()){
            if (meetingId==0){
                return;
            }
        }else {
            // The relation JSON is parsed with CampaignListExclusionStrategy applied, the way the
            // sender's string is read back into a RelFarmerCrop.
            RelFarmerCrop relFarmerCrop=new GsonBuilder().setExclusionStrategies(new CampaignListExclusionStrategy()).create().fromJson(relDetail,RelFarmerCrop.class);
            // createMeeting is synchronized on this same instance and can run on the main looper
            // from the timeout Runnable, so adds made here on the worker thread take the same
            // lock.
            synchronized (this) {
                if (this.relFarmerCrops==null){
                    this.relFarmerCrops=new ArrayList<>();
                }
                relFarmerCrops.add(relFarmerCrop);
            }
        }
        // Both lists are instance fields. createMeeting walks them and then empties them, so each
        // id and crop relation is sent once.
        synchronized (this) {
            if (meetingIdList==null){
                meetingIdList=new ArrayList<>();
            }
            meetingIdList.add(meetingId);
        }

        // Noted when the intent is handled, before any location wait.
        callStart=System.currentTimeMillis();
        // GPS path: nothing is sent in this call; the meeting is built later from one of the
        // client callbacks or the timeout.
        if (isMeetGpsEnable) {
            // Drops an earlier client still waiting, so its timeout sees it disconnected and does
            // nothing; the ids it was waiting on are sent by the new client's pass.
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            // connect() is asynchronous; onConnected or onConnectionFailed follows once it
            // completes.
            googleApiClient.connect();
        }else{
            // Without GPS the call closes right away and the meeting is built on the worker thread
            // with no address.
            callClose=System.currentTimeMillis();
            createMeeting(null);
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Disconnecting ends the update request, so one fix is used for every meeting queued so
        // far.
        this.callClose=System.currentTimeMillis();
        googleApiClient.disconnect();
        createMeeting(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){
        // On failure the queued meetings are still sent, only without an address; callClose is not
        // refreshed on this path.
        XLog.Log.i(TAG, "GoogleApiClient connection has failed");
        googleApiClient.disconnect();
        createMeeting(null);
    }

    @Override
    public void onConnected(Bundle bundle){
        // A fresh request for each connection: balanced power accuracy, updates every MILLI ms,
        // delivered to this service's onLocationChanged.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(MILLI); // Update location every second
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,locationRequest,this);
        // Without a fix within GPS_MIN minute(s) the meeting is sent without a location, as when
        // the connection fails. A client already let go (a fix came, or a newer meeting took over)
        // is connected no more.
        final GoogleApiClient client = googleApiClient;
        // The Runnable runs on the main looper after GPS_MIN * 60 * MILLI ms; the isConnected
        // check below makes it a no-op once a fix, failure or newer intent has disconnected the
        // client.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (client.isConnected()) {
                    callClose = System.currentTimeMillis();
                    client.disconnect();
                    createMeeting(null);
                }
            }
        }, GPS_MIN * 60 * MILLI);
    }

    @Override
    public void onConnectionSuspended(int i){
        // A suspended connection is handled like a failure: disconnect and send without a
        // location.
        XLog.Log.i(TAG, "GoogleApiClient connection has been suspend with code: "+i);
        googleApiClient.disconnect();
        createMeeting(null);
    }

    /**
     * Sends every id queued since the last pass, so one callback can send several meetings, all
     * with the same location and callClose. Meetings are queued before crop removals, so the
     * farmer meeting messages exist when sendDeletedCropToServer looks for a dependency.
     */
    private synchronized void createMeeting(Location loc){
        MeetingDAO meetingDAO=new MeetingDAO(FoMobilityApplication.getDatabase());
        baseDAO=new BaseDAO(FoMobilityApplication.getDatabase());
        for (Long id: meetingIdList) {
            // Skips the 0 placeholder added for intents that carried only a crop relation.
            if (id == 0) {
                continue;
            }
            Meeting meeting = null;
            try {
                meeting = meetingDAO.getMeetingById(id);
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
                // A failed read skips this meeting; it is still cleared from the list at the end
                // of the pass.
                continue;
            }
            // Null means a database lookup for the village, the entity met or the crop relations
            // failed; that meeting is not sent.
            WeMeeting weMeeting = getWeMeetingById(baseDAO, meetingDAO, id, loc,meeting);
            if (weMeeting == null) {
                continue;
            }
            // The token is looked up by meeting id under the meeting data type, tying the request
            // to its sync row.
            weMeeting.setRequestToken(syncService.getRequestTokenByIdAndType(id, SyncTableConstants.DATA_TYPE_MEETING));
            sendMeetingToServer(meeting, weMeeting, id);
        }
        if (relFarmerCrops!=null){
            for (RelFarmerCrop relFarmerCrop: relFarmerCrops) {
                sendDeletedCropToServer(relFarmerCrop);
            }
            // Cleared under the same lock the adders use, so a relation added later waits for the
            // next pass.
            relFarmerCrops.clear();
        }
        meetingIdList.clear();
    }

    /**
     * Wraps the one WeMeeting in a list and puts it in the WeRequest field matching the meeting
     * type (compared ignoring case), with the type string set. A type matching none of the six
     * branches is not sent. Organised meetings pass only the id, as their sender needs no
     * dependency lookup.
     */
    private void sendMeetingToServer(Meeting meeting, WeMeeting weMeeting, Long id) {
        List<WeMeeting> weMeetingList=new ArrayList<>();
        weMeetingList.add(weMeeting);
        WeRequest weRequest=new WeRequest();
        weRequest.setEmployeeCode(FoMobilityApplication.getAppOwner().getCode());
        if(meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.ONE_TO_ONE.toString())){
            weRequest.setFarmerOneToOnes(weMeetingList);
            weRequest.setType("ONE_TO_ONE");
            sendFarmerMeet(meeting,weRequest);
        } else if(meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.RETAILER_VISIT.toString())){
            weRequest.setRetailerOneToOnes(weMeetingList);
            weRequest.setType("RETAILER_VISIT");
            sendRetailerMeet(meeting,weRequest);
        } else if(meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.FIELD_DAY.toString())){
            weRequest.setFieldDays(weMeetingList);
            weRequest.setType("FIELD_DAY");
            sendFieldDayMeeting(meeting,weRequest);
        } else if(meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.UNORGANISED_MEETING.toString())){
            weRequest.setUnOrganisedMeetings(weMeetingList);
            weRequest.setType("UNORGANISED_MEETING");
            sendUnorganizedMeeting(meeting,weRequest);
        } else if(meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.ORGANISED_MEETING.toString())){
            weRequest.setOrganisedMeetings(weMeetingList);
            weRequest.setType("ORGANISED_MEETING");
            sendOrganizedMeeting(id,weRequest);
        } else if(meeting.getMeetingType().equalsIgnoreCase(BeatPlanType.DEMO.toString())){
            weRequest.setDemos(weMeetingList);
            weRequest.setType("DEMO");
            sendDemoMeeting(meeting, weRequest);
        }
    }


    /**
     * Posts an empty WeCropGrown to "remove-crop-grown" with the path farmer resource id,
     * separator, crop resource id; for example, farmer 12 and crop 7 give "12/7" on Android. The
     * request is sent in every case, depending on a matching queued farmer meeting message if one
     * is found.
     */
    private void sendDeletedCropToServer(RelFarmerCrop relFarmerCrop) {
        SimplyReliableInfra simplyReliableInfra=SimplyReliableInfra.getInstance();
        Type type=new TypeToken<WeCropGrown>(){}.getType();
        Resource resource = new Resource("remove-crop-grown", relFarmerCrop.getFarmer().getResourceId() + File.separator + relFarmerCrop.getRelCrop().getCrop().getResourceId());

        DeleteCropCallBack dataCallback = new DeleteCropCallBack();

        // let's send crop delete request only after farmerMeeting request response has returned success
        XLog.Log.i(TAG, "resource " + resource.toString());
        OutMessage outMessage=simplyReliableInfra.createPostOutMessage(resource,new WeCropGrown(),type,dataCallback);
        // Messages whose callback is FarmerCallCallBack are the farmer meeting posts made by
        // sendFarmerMeet, including ones queued earlier in this pass.
        List<OutMessage> msgList = simplyReliableInfra.getExistingMessagesByCallbackType(FarmerCallCallBack.class);
        if (msgList != null && !msgList.isEmpty()) {
            for (OutMessage msg : msgList) {
                XLog.Log.i(TAG, "dependent");
                FarmerCallCallBack fcb = (FarmerCallCallBack) msg.getBaseCallback();
                Meeting meeting = null;
                try {
                    meeting = new MeetingDAO(FoMobilityApplication.getDatabase()).getMeetingById(fcb.getMeetingId());
                } catch (SQLException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                    // A meeting that cannot be read is skipped; the other queued messages are
                    // still checked.
                    continue;
                }
                if (meeting != null) {
                    // Organised and unorganised meetings are never used as the dependency; this
                    // comparison is case-sensitive, unlike the dispatch in sendMeetingToServer.
                    if (meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString()) ||
                            meeting.getMeetingType().equals(BeatPlanType.UNORGANISED_MEETING.toString())) {
                        continue;
                    }
                    // Matches only when the relation's farmer is the entity met in that meeting.
                    if (meeting.getEntityToMeet() != null && relFarmerCrop.getFarmer().getId() == meeting.getEntityToMeet().getId()) {
                        XLog.Log.i(TAG, "farmer meeting dependency " + meeting.getEntityToMeet().getId());
                        // update farmer only on getting success response of meeting sent
                        UpdateFarmerCropCallBack updateFarmerCropCallBack = new UpdateFarmerCropCallBack(relFarmerCrop.getId());
                        // The first match wins and the loop stops, so the removal depends on at
                        // most one meeting message.
                        outMessage.addDependency(msg);
                        outMessage.setUpdateMsgComponentsIntf(updateFarmerCropCallBack);
                        break;
                    }
                }
            }
        }
        simplyReliableInfra.sendMessage(outMessage);
    }

    /**
     * Builds the server form of one meeting: employee and geography codes, village code, the
     * entity met as a resource id, the optional address and crop visit data. Returns null on any
     * SQLException from the village, entity or crop relation lookups.
     */
    private WeMeeting getWeMeetingById(final BaseDAO baseDAO, final MeetingDAO meetingDAO, Long id, Location loc, Meeting meeting) {
        // The call start sent is rebuilt from the meeting's stored year, month, day, hour, minute
        // and second; the service-level callStart field is not what gets sent.
        Long callStart= CalendarUtils.getTimeInMillisFromComponents(meeting.getYear(),meeting.getMonth(),meeting.getDay(),meeting.getHr(),
                                                            meeting.getMinute(),meeting.getSecond());
        WeMeeting weMeeting = new WeMeeting();
        Employee employee = FoMobilityApplication.getAppOwner();
        weMeeting.setEmployeeCode(employee.getCode());
        // Created by and geography code both take the owner's geo code.
        weMeeting.setCreatedBy(employee.getGeo().getGeoCode());
        weMeeting.setGeographyCode(employee.getGeo().getGeoCode());
        weMeeting.setAvVan(meeting.getAvVan());
        weMeeting.setCallClose(callClose);
        weMeeting.setCallStart(callStart);
        weMeeting.setFarmerCount(meeting.getFarmerCount());
        weMeeting.setTmAttended(meeting.getTmAttended());
        Geo villageGeo = null;
        WeEntity entity;
        try {
            villageGeo = new GeoDAO(FoMobilityApplication.getDatabase()).getModelById(meeting.getVillage().getId(), Geo.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return null;
        }
        // villageGeo is read straight after the lookup; only an SQLException is caught above.
        weMeeting.setVillageCode(villageGeo.getGeoCode());
        XLog.Log.e(TAG, new Gson().toJson(meeting).toString());
        XLog.Log.e(TAG, "village code= "+weMeeting.getVillageCode());
        try {
            if (meeting.getEntityToMeet() != null) {
                entity = new WeEntity();
                // Retailer visits resolve the entity as a Retailer; every other type resolves it
                // as a Farmer. The server gets that model's resource id, not the local id.
                if (BeatPlanType.RETAILER_VISIT.toString().equals(meeting.getMeetingType())) {
                    entity.setId(baseDAO.getModelById(meeting.getEntityToMeet().getId(), Retailer.class).getResourceId());
                } else {
                    entity.setId(baseDAO.getModelById(meeting.getEntityToMeet().getId(), Farmer.class).getResourceId());
                }
                weMeeting.setEntityTO(entity);
            }
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return null;
        }
        // Only set when a fix arrived; the no-GPS, failure, suspension and timeout paths leave the
        // address unset.
        if(loc != null){
            WeAddress weAddress = new WeAddress();
            weAddress.setAltitude(loc.getAltitude());
            weAddress.setLatitude(loc.getLatitude());
            weAddress.setLongitude(loc.getLongitude());
            weMeeting.setAddress(weAddress);
        }
        List<RelMeetingCrop> relMeetingCrops = null;
        try {
            relMeetingCrops = meetingDAO.getRelCropsByMeetingId(id);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return null;
        }
        if(relMeetingCrops != null){
            // getCropGrowns also sets the meeting's material groups and crops on weMeeting as a
            // side effect.
            weMeeting.setCropGrownVisitDatas(getCropGrowns(weMeeting, relMeetingCrops, meetingDAO, baseDAO));
        }

        return weMeeting;
    }

    /**
     * Makes one WeCropGrown per meeting-crop relation, in order, and also gathers across all
     * relations every product into the meeting's material groups and every crop into its crop
     * list. For example, two crops with 2 and 1 products give 2 WeCropGrown entries, 3 meeting
     * material groups and 2 crops.
     */
    private List<WeCropGrown> getCropGrowns(WeMeeting weMeeting, List<RelMeetingCrop> relMeetingCrops, MeetingDAO meetingDAO,
                                            BaseDAO baseDAO) {
        WeCropGrown weCropGrown;
        List<WeCropGrown> weCropGrowns = new ArrayList<>();
        List<WeProduct> weMaterialGroups = new ArrayList<>();
        List<WeCrop> weCropList = new ArrayList<>();
        for(RelMeetingCrop relMeetingCrop : relMeetingCrops){
            weCropGrown = new WeCropGrown();
            WeCrop weCrop;
            List<RelMeetingCropProduct> relMeetingCropProducts = null;
            if(relMeetingCrop.getCrop() != null){
                weCrop = new WeCrop();
                Long resourceId = null;
                try {
                    // If the lookup fails, resourceId stays null and the crop is still added with
                    // a null id.
                    resourceId = baseDAO.getModelById(relMeetingCrop.getCrop().getId(), Crop.class).getResourceId();
                } catch (SQLException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                }
                weCrop.setId(resourceId);
                weCropList.add(weCrop);
                weCropGrown.setCrop(weCrop);
                weCropGrown.setAcres(relMeetingCrop.getAcre());
            }

            try {
                // A failed product read leaves the list null, so this crop gets neither material
                // groups nor created by.
                relMeetingCropProducts = meetingDAO.getRelProductByRelCrop(relMeetingCrop.getId());
            } catch (SQLException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
            if(relMeetingCropProducts != null){
                WeProduct product;
                List<WeProduct> weProductList = new ArrayList<>();
                for(RelMeetingCropProduct relMeetingCropProduct : relMeetingCropProducts){
                    product = new WeProduct();
                    // Only the product code is sent; the same WeProduct object goes in both the
                    // crop's list and the meeting-wide list.
                    product.setMaterialCode(relMeetingCropProduct.getProduct().getCode());
                    weProductList.add(product);
                    weMaterialGroups.add(product);
                }
                weCropGrown.setMaterialGrps(weProductList);
                weCropGrown.setCreatedBy(FoMobilityApplication.getAppOwner().getGeo().getGeoCode());
            }
            weCropGrowns.add(weCropGrown);
        }
        // Set even when empty, while crops below are set only if there is at least one.
        weMeeting.setMaterialGrps(weMaterialGroups);
        if(!weCropList.isEmpty()){
            weMeeting.setCrops(weCropList);
        }
        return weCropGrowns;
    }

    /**
     * Posts the one-to-one request to v2/sync-request with FarmerCallCallBack carrying the meeting
     * id. If a queued farmer message (FarmerCallBack) is for the farmer met, the post depends on
     * it, and UpdateMeetingCallBack with true is set as its update hook. Otherwise it is sent with
     * no dependency.
     */
    private void sendFarmerMeet(final Meeting meeting, final WeRequest weRequest){
        SimplyReliableInfra simplyReliableInfra=SimplyReliableInfra.getInstance();
        Type type=new TypeToken<WeRequest>(){}.getType();
        XLog.Log.i("farmer meeting request", new Gson().toJson(weRequest));
        OutMessage outMessage=simplyReliableInfra.createPostOutMessage(new Resource("v2/sync-request", ""), weRequest, type, new FarmerCallCallBack(meeting.getId()));
        List<OutMessage> msgList = simplyReliableInfra.getExistingMessagesByCallbackType(FarmerCallBack.class);
        if (msgList != null && !msgList.isEmpty()) {
            for (OutMessage msg : msgList) {
                XLog.Log.i(TAG, "dependent");
                FarmerCallBack fcb = (FarmerCallBack) msg.getBaseCallback();
                // For these two types every queued message is skipped, leaving the post with no
                // dependency.
                if(meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString()) || meeting.getMeetingType().equals(BeatPlanType.UNORGANISED_MEETING.toString())){
                    continue;
                }
                if (meeting.getEntityToMeet() != null && fcb != null) {
                    if (fcb.getFarmerId() == null) {
                        XLog.Log.e(TAG, "Farmer id is null for farmer meeting id: " + meeting.getId());
                        continue;
                    }
                    // Compares the queued message's farmer id with the local id of the entity met.
                    if (fcb.getFarmerId().longValue()==meeting.getEntityToMeet().getId()) {
                        XLog.Log.i(TAG, "newly created farmer dependency " + meeting.getEntityToMeet().getId());
                        UpdateMeetingCallBack updateMeetingCallBack = new UpdateMeetingCallBack(meeting.getEntityToMeet().getId(), true);
                        outMessage.addDependency(msg);
                        outMessage.setUpdateMsgComponentsIntf(updateMeetingCallBack);
                        break;
                    }
                }
            }
            // Only logged; the post is still sent below without a dependency.
            if(outMessage.getDependsOnMessageList() == null || outMessage.getDependsOnMessageList().isEmpty()){
                XLog.Log.e(TAG, "Unable to find farmer for the given farmer meeting " + meeting.getId());
            }
        }
        simplyReliableInfra.sendMessage(outMessage);
    }

    /**
     * Retailer visits carry no crop data: crop visit data is nulled on the single WeMeeting before
     * the request is serialized. A queued retailer message (RetailerCallBack) for the same
     * retailer becomes the dependency, with UpdateMeetingCallBack built with false.
     */
    private void sendRetailerMeet(Meeting meeting, final WeRequest weRequest){
        WeMeeting weMeeting = weRequest.getRetailerOneToOnes().get(0);
        weMeeting.setCropGrownVisitDatas(null);
        SimplyReliableInfra simplyReliableInfra=SimplyReliableInfra.getInstance();
        Type type=new TypeToken<WeRequest>(){}.getType();
        XLog.Log.i("retailer meeting request", new Gson().toJson(weRequest));
        OutMessage outMessage=simplyReliableInfra.createPostOutMessage(new Resource("v2/sync-request", ""), weRequest, type, new RetailerCallCallBack(meeting.getId()));
        List<OutMessage> msgList = simplyReliableInfra.getExistingMessagesByCallbackType(RetailerCallBack.class);
        // Only null is checked here, so an empty list runs no iterations and the "unable to find"
        // line is logged.
        if(msgList != null){
            for (OutMessage msg : msgList) {
                RetailerCallBack rcb = (RetailerCallBack) msg.getBaseCallback();
                if(meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString()) || meeting.getMeetingType().equals(BeatPlanType.UNORGANISED_MEETING.toString())){
                    continue;
                }

                if (meeting.getEntityToMeet() != null && rcb != null) {
                    if (rcb.getRetailerId() == null) {
                        XLog.e("Retailer id is null for retailer meeting id: " + meeting.getId());
                        continue;
                    }
                    if (rcb.getRetailerId().longValue()==meeting.getEntityToMeet().getId()) {
                        UpdateMeetingCallBack updateMeetingCallBack = new UpdateMeetingCallBack(meeting.getEntityToMeet().getId(),false);
                        outMessage.addDependency(msg);
                        outMessage.setUpdateMsgComponentsIntf(updateMeetingCallBack);
                        break;
                    }
                }
            }
            if(outMessage.getDependsOnMessageList() == null || outMessage.getDependsOnMessageList().isEmpty()){
                XLog.e("Unable to find retailer for the given retailer meeting " + meeting.getId());
            }
        }
        simplyReliableInfra.sendMessage(outMessage);
    }

    /**
     * Same flow as sendFarmerMeet but posted with FieldDayCallBack; a queued farmer message for
     * the farmer met becomes the dependency.
     */
    private void sendFieldDayMeeting(final Meeting meeting, final WeRequest weRequest){
        SimplyReliableInfra simplyReliableInfra=SimplyReliableInfra.getInstance();
        Type type=new TypeToken<WeRequest>(){}.getType();
        XLog.Log.i("field day request", new Gson().toJson(weRequest));
        OutMessage outMessage=simplyReliableInfra.createPostOutMessage(new Resource("v2/sync-request", ""), weRequest, type, new FieldDayCallBack(meeting.getId()));
        List<OutMessage> msgList = simplyReliableInfra.getExistingMessagesByCallbackType(FarmerCallBack.class);
        if (msgList != null ) {
            for (OutMessage msg : msgList) {
                XLog.Log.i(TAG, "dependent");
                FarmerCallBack fcb = (FarmerCallBack) msg.getBaseCallback();
                if(meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString()) || meeting.getMeetingType().equals(BeatPlanType.UNORGANISED_MEETING.toString())){
                    continue;
                }
                if (meeting.getEntityToMeet() != null && fcb != null) {
                    if (fcb.getFarmerId() == null) {
                        XLog.e("Farmer id is null for field day meeting id: " + meeting.getId());
                        continue;
                    }
                    if (fcb.getFarmerId().longValue()==meeting.getEntityToMeet().getId()) {
                        XLog.i("newly created farmer dependency " + meeting.getEntityToMeet().getId());
                        UpdateMeetingCallBack updateMeetingCallBack = new UpdateMeetingCallBack(meeting.getEntityToMeet().getId(),true);
                        outMessage.addDependency(msg);
                        outMessage.setUpdateMsgComponentsIntf(updateMeetingCallBack);
                        break;
                    }
                }
            }
            if(outMessage.getDependsOnMessageList() == null || outMessage.getDependsOnMessageList().isEmpty()){
                XLog.e("Unable to find farmer for the given field day meeting " + meeting.getId());
            }
        }
        simplyReliableInfra.sendMessage(outMessage);
    }

    private void sendUnorganizedMeeting(final Meeting meeting, final WeRequest weRequest){
        SimplyReliableInfra simplyReliableInfra=SimplyReliableInfra.getInstance();
        Type type=new TypeToken<WeRequest>(){}.getType();
        XLog.Log.i("unorganized request", new Gson().toJson(weRequest));
        // Unorganised meetings are posted with UnorganizedMeetingCallback. A new farmer's queued
        // message becomes a dependency, as for farmer meetings.
        OutMessage outMessage=simplyReliableInfra.createPostOutMessage(new Resource("v2/sync-request", ""), weRequest, type, new UnorganizedMeetingCallback(meeting.getId()));
        List<OutMessage> msgList = simplyReliableInfra.getExistingMessagesByCallbackType(FarmerCallBack.class);
        if (msgList != null ) {
            for (OutMessage msg : msgList) {
                FarmerCallBack fcb = (FarmerCallBack) msg.getBaseCallback();
                // Unlike the other senders, this loop has no meeting-type skip before the farmer
                // match.
                if (meeting.getEntityToMeet() != null && fcb != null) {
                    if (fcb.getFarmerId() == null) {
                        XLog.Log.e(TAG, "Farmer id is null for unorganized meeting id: " + meeting.getId());
                        continue;
                    }
                    if (fcb.getFarmerId().longValue()==meeting.getEntityToMeet().getId()) {
                        UpdateMeetingCallBack updateMeetingCallBack = new UpdateMeetingCallBack(meeting.getEntityToMeet().getId(),true);
                        outMessage.addDependency(msg);
                        outMessage.setUpdateMsgComponentsIntf(updateMeetingCallBack);
                        break;
                    }
                }
            }
            if(outMessage.getDependsOnMessageList() == null || outMessage.getDependsOnMessageList().isEmpty()){
                XLog.Log.e(TAG, "Unable to find farmer for the given unorganized meeting " + meeting.getId());
            }
        }
        simplyReliableInfra.sendMessage(outMessage);
    }

    /**
     * Organised meetings have no entity to wait for, so the post goes out with no dependency
     * lookup, keyed by the meeting id.
     */
    private void  sendOrganizedMeeting(final Long id, final WeRequest weRequest){
        SimplyReliableInfra simplyReliableInfra=SimplyReliableInfra.getInstance();
        Type type=new TypeToken<WeRequest>(){}.getType();
        XLog.Log.i("organized request", new Gson().toJson(weRequest));
        OutMessage outMessage=simplyReliableInfra.createPostOutMessage(new Resource("v2/sync-request", ""), weRequest, type, new OrganizedMeetingCallback(id));
        simplyReliableInfra.sendMessage(outMessage);

    }

    /**
     * Demo meetings must carry the first follow-up date, read from the follow-up saved for this
     * meeting. Once it is found, the post follows the same farmer dependency rule as farmer
     * meetings, with DemoCallBack.
     */
    private void sendDemoMeeting(Meeting meeting, final WeRequest weRequest){
        FollowUpService followUpService=new FollowUpService((FoMobilityApplication)getApplicationContext());
        FollowUpDAO followUpDAO=followUpService.getFollowUpDAO();
        FollowUp followUp=null;
        try {
            followUp=followUpDAO.getFollowUpByMeetingId(meeting.getId());
        } catch (SQLException e) {
            // A failed read is logged at debug level and leaves followUp null, which stops the
            // send below.
            XLog.Log.d(TAG,e.getMessage(),e);
        }
        if (followUp==null) {
            // Not sent without its first follow-up date; the sync row stays for the resync.
            return;
        }
        // The follow-up time is split into date fields in the device's default time zone.
        Calendar calendar=new GregorianCalendar();
        calendar.setTimeInMillis(followUp.getFollowUpTime());
        int date=calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based and passed on as is: a follow-up on 5 March gives date 5,
        // month 2.
        int month=calendar.get(Calendar.MONTH);
        int year=calendar.get(Calendar.YEAR);
        WeDate weDate=new WeDate(date,month,year);

        WeMeeting weMeeting = weRequest.getDemos().get(0);
        // Set on the single demo WeMeeting already in the request, before it is serialized.
        weMeeting.setFirstFollowUpDate(weDate);
        SimplyReliableInfra simplyReliableInfra=SimplyReliableInfra.getInstance();
        Type type=new TypeToken<WeRequest>(){}.getType();
        Resource resource=new Resource("v2/sync-request", "");
        DemoCallBack demoCallBack=new DemoCallBack(meeting.getId());
        XLog.Log.i("demo request", new Gson().toJson(weRequest));
        OutMessage outMessage=simplyReliableInfra.createPostOutMessage(resource, weRequest , type, demoCallBack);
        List<OutMessage> msgList = simplyReliableInfra.getExistingMessagesByCallbackType(FarmerCallBack.class);
        if (msgList != null ) {
            for (OutMessage msg : msgList) {
                FarmerCallBack fcb = (FarmerCallBack) msg.getBaseCallback();
                if(meeting.getMeetingType().equals(BeatPlanType.ORGANISED_MEETING.toString()) || meeting.getMeetingType().equals(BeatPlanType.UNORGANISED_MEETING.toString())){
                    continue;
                }
                if (meeting.getEntityToMeet() != null && fcb != null) {
                    if (fcb.getFarmerId() == null) {
                        XLog.e("Farmer id is null for demo meeting id: " + meeting.getId());
                        continue;
                    }
                    if (fcb.getFarmerId().longValue()==meeting.getEntityToMeet().getId()) {
                        UpdateMeetingCallBack updateFarmerCropCallBack = new UpdateMeetingCallBack(meeting.getEntityToMeet().getId(),true);
                        outMessage.addDependency(msg);
                        outMessage.setUpdateMsgComponentsIntf(updateFarmerCropCallBack);
                        break;
                    }
                }
            }
            // Logged only; the demo is sent below whether or not a dependency was found.
            if (outMessage.getDependsOnMessageList() == null || outMessage.getDependsOnMessageList().isEmpty()) {
                XLog.e("Unable to find farmer for the given demo meeting " + meeting.getId());
            }
        }
        simplyReliableInfra.sendMessage(outMessage);
    }
}
