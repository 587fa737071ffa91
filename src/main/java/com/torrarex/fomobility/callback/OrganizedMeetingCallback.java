/*
 * Handles a successful server reply for an organised meeting. It deletes the pending sync record
 * matched by the reply's request token and writes the server data onto the local meeting through
 * the DAO. It then uploads the event and attendance images to a media path built from the
 * meeting's resource id. Here the sync record is removed before the local update runs.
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

public class OrganizedMeetingCallback extends BasePostMessageCallback {

	private static final long serialVersionUID = 1L;

	/**
	 * Local id of the meeting row that is updated from the reply.
	 */
	private Long meetingID;

	/**
	 * Transient, so it is not serialized; it is recreated on each handleOkResponse call.
	 */
	private transient SyncService syncService;

	public OrganizedMeetingCallback(Long meetingID) {
		this.meetingID = meetingID;
	}

	@Override
	public Map<String, Object> handleOkResponse(OutMessage outMessage,
			Object response) {

		WeRequest resp = (WeRequest) response;
		// Only the first organised meeting in the reply is read.
		WeMeeting recievedMeeting = resp.getOrganisedMeetings().get(0);

		syncService = new SyncService();
		SyncData meetingSyncData = syncService.getSyncDataByRequestToken(
				recievedMeeting.getRequestToken(),
				SyncTableConstants.DATA_TYPE_MEETING);
		syncService.removeSyncData(meetingSyncData);

		MeetingDAO meetingDAO = new MeetingDAO( FoMobilityApplication.getDatabase());
		Meeting meeting = meetingDAO.updateMeetingOnCallBack(meetingID,
				recievedMeeting);
		// The path is built from the resource id of the meeting that the DAO returns.
		String url = "https://api.example/AppServWeb/api/FOMobilityAppWebService/organised-meeting-media/"
				+ meeting.getResourceId() + "/true";

		// Both images must be non-null; if either is missing, neither is sent.
		if (meeting.getEventImage() != null
				&& meeting.getAttendanceImage() != null) {
			MeetingService meetingService = new MeetingService(new FoMobilityApplication());
			meetingService.sendMeetingImageToServer(meeting.getEventImage(),
					meeting.getAttendanceImage(), url);
		}
		return super.handleOkResponse(outMessage, response);
	}

	public Long getMeetingID() {
		return meetingID;
	}

	public void setMeetingID(Long meetingID) {
		this.meetingID = meetingID;
	}
}
