/*
 * Handles a successful server reply for an unorganised meeting. The pending sync record matched by
 * the first meeting's request token is deleted first. The local meeting identified by meetingID is
 * then updated from the reply through the DAO. Unlike the organised and retailer-visit handlers,
 * this one uploads no media.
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

public class UnorganizedMeetingCallback extends  BasePostMessageCallback{

	private static final long serialVersionUID = 1L;
	
	private Long meetingID;
	
	/**
	 * Transient, so it is not serialized; it is recreated on each call.
	 */
	private transient SyncService syncService;

	public UnorganizedMeetingCallback(Long meetingID) {
		this.meetingID = meetingID;
	}

	@Override
	public Map<String, Object> handleOkResponse(OutMessage outMessage,
			Object response) {

		WeRequest resp = (WeRequest) response;
		WeMeeting recievedMeeting = resp.getUnOrganisedMeetings().get(0);

		syncService = new SyncService();
		SyncData meetingSyncData = syncService.getSyncDataByRequestToken(
				recievedMeeting.getRequestToken(),
				SyncTableConstants.DATA_TYPE_MEETING);
		syncService.removeSyncData(meetingSyncData);

		MeetingDAO meetingDAO = new MeetingDAO( FoMobilityApplication.getDatabase());
		// The returned meeting is discarded because there is no upload step that needs its
		// resource id.
		meetingDAO.updateMeetingOnCallBack(meetingID,
				recievedMeeting);
		
		return super.handleOkResponse(outMessage, response);
	}

	public Long getMeetingID() {
		return meetingID;
	}

	public void setMeetingID(Long meetingID) {
		this.meetingID = meetingID;
	}
}
