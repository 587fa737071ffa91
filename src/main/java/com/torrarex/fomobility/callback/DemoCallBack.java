/*
 * Handles the server's reply to a demo meeting upload. It removes the pending sync record matched
 * by the reply's request token and writes the server's data onto the local meeting identified by
 * meetinId. It then uploads the meeting's event image to the demo media endpoint when one is set,
 * and finally shows the base success toast.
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

public class DemoCallBack extends BasePostMessageCallback {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is left out when the callback is serialized; handleOkResponse creates a new
     * one on each call.
     */
    private transient SyncService syncService;
    private Long meetinId  = null;

    public DemoCallBack(Long meetinId){
        this.meetinId = meetinId;
    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage msg, Object response) {

        syncService = new SyncService();
        // Only the first demo in the reply is processed.
        WeMeeting newMeeting = ((WeRequest)response).getDemos().get(0);
        //Get sync data from older request
        SyncData data = syncService.getSyncDataByRequestToken(newMeeting.getRequestToken(), SyncTableConstants.DATA_TYPE_MEETING);
        syncService.removeSyncData(data);

        MeetingDAO meetingDAO = new MeetingDAO(FoMobilityApplication.getDatabase());

        Meeting meeting = meetingDAO.updateMeetingOnCallBack(meetinId, newMeeting);

        // The media URL embeds the server resource id returned by the meeting update, so that
        // update has to run first.
        String url = "https://api.example/UniPowerAppServWeb/api/FOMobilityAppWebService/demo-media/"+meeting.getResourceId()+"/true";

        if(meeting.getEventImage()!=null && !meeting.getEventImage().isEmpty())
            new MeetingService(new FoMobilityApplication()).sendMeetingImageToServer(meeting.getEventImage(), null, url);

        return super.handleOkResponse(msg, response);
    }

    public Long getMeetinId() {
        return meetinId;
    }

    public void setMeetinId(Long meetinId) {
        this.meetinId = meetinId;
    }
}
