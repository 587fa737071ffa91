/*
 * Records demo follow-ups in the local database and queues them for upload. persistFollowUp stores
 * the first follow-up for a meeting and does not upload it. updateFollowUp reschedules a follow-up
 * by closing it and chaining a new one, and completeFollowUp closes it as done; both end in
 * sendFollowUpToServer. That method builds a WeFollowUp through createWeByFollowUp, wraps it in a
 * FOLLOW_UP sync request and posts it through SimplyReliableInfra. When a pending message for the
 * same meeting is found, the new message is made to depend on it. SQL errors are logged and the
 * flow goes on with whatever was saved.
 */
package com.torrarex.fomobility.services;

import android.content.Context;
import android.location.Location;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.callback.DemoCallBack;
import com.torrarex.fomobility.callback.FollowUpCallBack;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.dao.GeoDAO;
import com.torrarex.fomobility.db.Employee;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Geo;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.utils.CalendarUtils;
import com.torrarex.fomobility.webentities.WeAddress;
import com.torrarex.fomobility.webentities.WeDate;
import com.torrarex.fomobility.webentities.WeFollowUp;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WeRequest;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FollowUpService {
    private static final String TAG = FollowUpService.class.getSimpleName();
    private FollowUpDAO followUpDAO;
    /**
     * Overwritten by every createWeByFollowUp call with the device location at upload time.
     */
    private Location followupLocation;
    private Context context;



    /**
     * The context is kept only to build a LocationProviderService when a payload is created.
     */
    public FollowUpService(Context context) {
        followUpDAO = new FollowUpDAO(FoMobilityApplication.getDatabase());
        this.context = context;

    }

    /**
     * Builds the first follow-up for a meeting, timed at the given date. Its geo is the stored Geo
     * whose id equals the meeting's village id. The three numbers go to getMilliesFromDate in y,
     * m, d order.
     */
    public void persistFollowUp(Meeting meeting, int y, int m, int d) {
        FollowUp followUp = new FollowUp();
        followUp.setDemo(meeting);
        Geo geo=null;
        // If the lookup throws, geo stays null and the follow-up is still saved, without a geo.
        try {
            geo= new GeoDAO(FoMobilityApplication.getDatabase()).
                    getModelById(meeting.getVillage().getId(),Geo.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);

        }
        followUp.setGeo(geo);

        followUp.setFollowUpTime(CalendarUtils.getMilliesFromDate(y,m, d));
        try {
            followUpDAO.persist(followUp);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

    }
    /**
     * Closes the current follow-up as not complete and chains a new one dated day/month/year that points
     * back to it through prevFollowUp. The new one copies the demo and geo. Both are passed to the
     * upload, because the payload's next date is read from the new one.
     */
    public void updateFollowUp(FollowUp followUpToUpdate,int day,int month,int year, Boolean tmAttended){
        // A non-null false makes createWeByFollowUp read the next date from the new follow-up
        // rather than marking the demo completed.
        followUpToUpdate.setComplete(false);
        followUpToUpdate.setTmAttended(tmAttended);
        try {
            followUpDAO.update(followUpToUpdate);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        FollowUp followUp = new FollowUp();
        followUp.setDemo(followUpToUpdate.getDemo());
        followUp.setGeo(followUpToUpdate.getGeo());
        followUp.setPrevFollowUp(followUpToUpdate);
        // Here the date parts go to getMilliesFromDate in day, month, year order.
        followUp.setFollowUpTime(CalendarUtils.getMilliesFromDate(day, month, year));
        try {
            followUpDAO.persist(followUp);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        // Runs after both saves. If a save failed it still uploads, using the in-memory objects.
        sendFollowUpToServer(followUpToUpdate, followUp);
    }
    /**
     * Marks the follow-up done. Null is passed as the next follow-up because the true branch in
     * createWeByFollowUp never reads it.
     */
    public void completeFollowUp(FollowUp followUpToUpdate) {
        followUpToUpdate.setComplete(true);
        try {
            followUpDAO.update(followUpToUpdate);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        sendFollowUpToServer(followUpToUpdate, null);
    }
    /**
     * Needs followUp.getDemo() to be non-null; its id is used here and again in
     * createWeByFollowUp. The token from SyncService is attached to the payload so the request can
     * be matched to its local sync record.
     */
    public void sendFollowUpToServer(FollowUp followUp,FollowUp nxtFollowUp) {
        String requestToken = new SyncService().addFollowUp(followUp);
        SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
        Type responseType = new TypeToken<WeRequest>() {
        }.getType();
        Resource resource = new Resource("v2/sync-request", "");
        WeFollowUp weFollowUp = createWeByFollowUp(followUp, nxtFollowUp);
        weFollowUp.setRequestToken(requestToken);
        WeRequest weRequest = new WeRequest();
        ArrayList<WeFollowUp> weFollowUps = new ArrayList<>();
        weFollowUps.add(weFollowUp);
        weRequest.setFollowUps(weFollowUps);
        weRequest.setType("FOLLOW_UP");
        weRequest.setEmployeeCode(FoMobilityApplication.getAppOwner().getCode());
        XLog.Log.i("follow up req",new Gson().toJson(weRequest));
        Class cbClass = FollowUpCallBack.class;
        OutMessage followUpMessage = simplyReliableInfra.createPostOutMessage(resource, weRequest, responseType, new FollowUpCallBack(followUp.getId()));
        // Other queued follow-up messages, with the new message excluded.
        List<OutMessage> outMessageList = simplyReliableInfra.getExistingMessagesByCallbackTypeExcept(cbClass, followUpMessage);
        OutMessage existingMeetingMessage = null;
        if (outMessageList != null) {
            for (OutMessage message : outMessageList) {
                FollowUpCallBack followUpCallBack = (FollowUpCallBack) message.getBaseCallback();
                // The stored follow-up id is compared with the meeting id, not with followUp's own
                // id.
                if (followUpCallBack.getFollowUpId().longValue() == followUp.getDemo().getId()) {
                    existingMeetingMessage = message;
                    break;
                }
            }
        }
        // This scan runs even when the first loop found a match. A meeting message found here
        // replaces that match; otherwise the earlier match is kept.
        List<OutMessage> meetingMsgList = simplyReliableInfra.getExistingMessagesByCallbackType(DemoCallBack.class);
        if (meetingMsgList != null) {

            for (OutMessage message : meetingMsgList) {
                DemoCallBack demoCallBack = (DemoCallBack) message.getBaseCallback();
                // A demo message with no meeting id is logged and skipped.
                if (demoCallBack.getMeetinId() == null) {
                    XLog.e("Meeting id is null for follow up id: " + followUp.getId());
                } else if (demoCallBack.getMeetinId().longValue() == followUp.getDemo().getId()) {
                    existingMeetingMessage = message;
                    break;
                }
            }
            // Logged only when neither scan found anything and demo messages were listed. The
            // follow-up is still sent, with no dependency.
            if (existingMeetingMessage == null) {
                XLog.e("Unable to find meeting for the given follow up " + followUp.getId());
            }
        }
        if (existingMeetingMessage != null) {
            // Ties the follow-up message to the pending message for the same meeting before it is
            // handed to the queue.
            followUpMessage.addDependency(existingMeetingMessage);
        }
        simplyReliableInfra.sendMessage(followUpMessage);
    }
    /**
     * callStart is the follow-up's scheduled time and callClose is the moment the payload is
     * built. The meeting and geo are reloaded from the database by id.
     */
    private WeFollowUp createWeByFollowUp(FollowUp followUp, FollowUp nxtFollowUp) {
        BaseDAO baseDAO=new BaseDAO(FoMobilityApplication.getDatabase());
        Employee appOwner = FoMobilityApplication.getAppOwner();
        WeFollowUp weFollowUp = new WeFollowUp();
        weFollowUp.setCreatedBy(appOwner.getCode());
        weFollowUp.setEmployeeCode(appOwner.getCode());
        weFollowUp.setGeographyCode(appOwner.getGeo().getGeoCode());
        weFollowUp.setMeetingType(BeatPlanType.DEMO.toString());
        weFollowUp.setCallStart(followUp.getFollowUpTime());
        weFollowUp.setCallClose(System.currentTimeMillis());
        weFollowUp.setFeedback(followUp.getFeedback());
        weFollowUp.setTmAttended(followUp.getTmAttended());
        WeMeeting weMeeting = new WeMeeting();
        Meeting demo=null;
        Geo geo=null;
        try {
           // If this throws, demo and geo both stay null. The payload then carries a WeMeeting
           // without an id and no village code.
           demo=baseDAO.getModelById(followUp.getDemo().getId(), Meeting.class);
            if (followUp.getGeo() != null) {
                geo=baseDAO.getModelById(followUp.getGeo().getId(),Geo.class);
            }
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        if (demo != null) {
            weMeeting.setId(demo.getResourceId());
        }
        weFollowUp.setDemo(weMeeting);
        if (geo != null) {
            weFollowUp.setVillageCode(geo.getGeoCode());
        }
        // Three cases: true sets demoCompleted. False adds a next date read from nxtFollowUp,
        // which must then be non-null. Null leaves demoCompleted false and sends no next date.
        Boolean completeFollowup=followUp.getComplete();

        weFollowUp.setDemoCompleted(false);
        Calendar cal=new GregorianCalendar();
        cal.setTimeInMillis(followUp.getFollowUpTime());
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so a follow-up in March gives 2, and WeDate receives 2.
        // The day and year are taken as is.
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        weFollowUp.setActualFollowUpDate(new WeDate(day,month,year));
        if (completeFollowup!=null && completeFollowup) {
            weFollowUp.setDemoCompleted(true);
        }else if(completeFollowup!=null){
            // The same calendar is reused, and the three locals are overwritten with the next
            // follow-up's date.
            cal.setTimeInMillis(nxtFollowUp.getFollowUpTime());
            day = cal.get(Calendar.DAY_OF_MONTH);
            month = cal.get(Calendar.MONTH);
            year = cal.get(Calendar.YEAR);
            weFollowUp.setNextFollowUpDate(new WeDate(day,month,year));
        }

        WeAddress weAddress=new WeAddress();
        // When no location is available, an empty WeAddress is still attached.
        followupLocation= new LocationProviderService(context).getCurrentLocation();
        if(followupLocation!=null) {
            weAddress.setAltitude(followupLocation.getAltitude());
            weAddress.setLatitude(followupLocation.getLatitude());
            weAddress.setLongitude(followupLocation.getLongitude());
        }
        weFollowUp.setAddress(weAddress);
        return weFollowUp;
    }

    public FollowUpDAO getFollowUpDAO() {
        return followUpDAO;
    }
}
