/*
 * Handles a successful server reply for a retailer one-to-one meeting. The sync record matched by
 * the reply's request token is deleted, and the local meeting is updated from the reply through
 * the DAO. The event image, if present and non-empty, is then uploaded to a retailer-visit media
 * path built from the meeting's resource id.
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

public class RetailerCallCallBack extends BasePostMessageCallback {

	private static final long serialVersionUID = 1L;


	/**
	 * Local meeting id; the accessors below expose it under retailer names.
	 */
	private Long meetinId;
	
	private transient SyncService syncService;

	public RetailerCallCallBack(Long meetinId) {
		this.meetinId = meetinId;
	}

	@Override
	public Map<String, Object> handleOkResponse(OutMessage outMessage,
			Object response) {

		WeRequest resp = (WeRequest) response;
		// Only the first entry of the retailer one-to-one list is used. Its sync record is looked
		// up under the meeting data type.
		WeMeeting recievedMeeting = resp.getRetailerOneToOnes().get(0);

		syncService = new SyncService();
		SyncData meetingSyncData = syncService.getSyncDataByRequestToken(
				recievedMeeting.getRequestToken(),
				SyncTableConstants.DATA_TYPE_MEETING);
		syncService.removeSyncData(meetingSyncData);

		MeetingDAO meetingDAO = new MeetingDAO( FoMobilityApplication.getDatabase());
		Meeting meeting = meetingDAO.updateMeetingOnCallBack(meetinId,
				recievedMeeting);
		String url = "https://api.example/AppServWeb/api/FOMobilityAppWebService/retailer-visit-media/"
				+ meeting.getResourceId() + "/true";
		// A null or empty event image means nothing is uploaded; retailer visits send no second
		// image.
		if (meeting.getEventImage() != null
				&& !meeting.getEventImage().isEmpty()) {
			MeetingService meetingService = new MeetingService(new FoMobilityApplication());

			meetingService.sendMeetingImageToServer(meeting.getEventImage(),
					null, url);
		}

		return super.handleOkResponse(outMessage, response);
	}

	/**
	 * Returns meetinId, the meeting id, not a retailer id.
	 */
	public Long getRetailerId() {
		return meetinId;
	}

	public void setRetailerId(Long meetinId) {
		this.meetinId = meetinId;
	}
}
