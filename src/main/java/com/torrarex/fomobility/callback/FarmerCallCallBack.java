/*
 * Handles the reply to a one-to-one farmer call meeting upload. It takes the first farmerOneToOnes
 * entry and removes the pending meeting sync record with the same request token. It then updates
 * the local meeting identified by meetingId with the server data and shows the base success toast.
 * Unlike the demo and field day callbacks, it uploads no event image.
 */
package com.torrarex.fomobility.callback;

import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WeRequest;

import java.util.Map;

public class FarmerCallCallBack extends BasePostMessageCallback {

    private static final long serialVersionUID = 1L;
    private transient SyncService syncService;
    /**
     * Local id of the meeting that was sent; it identifies the row to update when the reply
     * arrives.
     */
    private Long meetingId = null;

    public FarmerCallCallBack(Long meetingId){
        this.meetingId = meetingId;

    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage msg, Object response) {

        WeRequest requestCallBack = (WeRequest)response;
        WeMeeting newMeeting = requestCallBack.getFarmerOneToOnes().get(0);

        syncService = new SyncService();
        //Get sync data from older request
        SyncData data = syncService.getSyncDataByRequestToken(newMeeting.getRequestToken(),
                SyncTableConstants.DATA_TYPE_MEETING);
        syncService.removeSyncData(data);

        //Update server id code
        MeetingDAO meetingDAO = new MeetingDAO(FoMobilityApplication.getDatabase());

        meetingDAO.updateMeetingOnCallBack(meetingId, newMeeting);

        return super.handleOkResponse(msg, response);
    }

    public Long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(Long meetingId) {
        this.meetingId = meetingId;
    }
}
