/*
 * Handles the reply to a field day upload. It takes the first fieldDays entry, removes the pending
 * meeting sync record with the same request token, and updates the local meeting identified by
 * meetingID. When that meeting has an event image, it uploads the image to the field-day media
 * endpoint for the meeting's server id, then shows the base success toast.
 */
package com.torrarex.fomobility.callback;

import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WeRequest;

import java.util.Map;

public class FieldDayCallBack extends BasePostMessageCallback {

    private static final long serialVersionUID = 1L;
    private Long meetingID;

    /**
     * Transient, so it is left out when the callback is serialized; handleOkResponse creates a new
     * one on each call.
     */
    private transient SyncService syncService;

    public FieldDayCallBack(Long meetingID){
        this.meetingID=meetingID;

    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage msg, Object response) {
        WeRequest requestCallBack = (WeRequest)response;
        WeMeeting newMeeting = requestCallBack.getFieldDays().get(0);

        syncService = new SyncService();
        //Get sync data from older request
        SyncData data = syncService.getSyncDataByRequestToken(newMeeting.getRequestToken(),
                SyncTableConstants.DATA_TYPE_MEETING);
        syncService.removeSyncData(data);

        //Update server id code
        MeetingDAO meetingDAO = new MeetingDAO(FoMobilityApplication.getDatabase());

        // The updated meeting supplies both the resource id for the media URL and the event image
        // path, so this must run before the URL is built.
        Meeting meeting = meetingDAO.updateMeetingOnCallBack(meetingID, newMeeting);

        String url= "https://api.example/UniPowerAppServWeb/api/FOMobilityAppWebService/field-day-media/"+meeting.getResourceId()+"/true";

        // A missing or empty event image means no upload, but the success toast still appears.
        if(meeting.getEventImage()!=null && !meeting.getEventImage().isEmpty())
            new MeetingService(new FoMobilityApplication()).sendMeetingImageToServer(meeting.getEventImage(), null, url);


        return super.handleOkResponse(msg, response);
    }

    public Long getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(Long meetingID) {
        this.meetingID = meetingID;
    }
}
