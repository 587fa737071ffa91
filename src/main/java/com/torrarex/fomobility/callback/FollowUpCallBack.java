/*
 * Handles a successful server reply for a locally created follow-up. It reads the first follow-up
 * in the reply and copies its server id onto the local row found by followUpId, then deletes the
 * pending sync record matched by the reply's request token. If the row has an image URI, the image
 * is uploaded to a media path built from the new resource id. A SQLException during the lookup or
 * the update is logged and null is returned without calling the base handler, so the sync record
 * stays in place.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.FollowUpDAO;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.MeetingService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WeFollowUp;
import com.torrarex.fomobility.webentities.WeRequest;

import java.sql.SQLException;
import java.util.Map;

public class FollowUpCallBack extends BasePostMessageCallback {

    private static final long serialVersionUID = 1L;

    private static final String TAG = FollowUpCallBack.class.getSimpleName();

    /**
     * Local row id given to the constructor; it keys the database lookup and is not the server id.
     */
    private Long followUpId;

	/**
	 * Transient, so it is left out when the callback is serialized; handleOkResponse creates a
	 * fresh instance on every call.
	 */
	private transient SyncService syncService;

    public FollowUpCallBack(Long followUpId) {
        this.followUpId = followUpId;
    }

	@Override
	public Map<String, Object> handleOkResponse(OutMessage outMessage,
			Object response) {
        FollowUpDAO followUpDAO = new FollowUpDAO(
                FoMobilityApplication.getDatabase());
        WeRequest resp = (WeRequest) response;
        // Only the first follow-up in the reply is read.
        WeFollowUp recievedFollowUp = resp.getFollowUps().get(0);

        syncService = new SyncService();
        SyncData followUpSyncData = syncService.getSyncDataByRequestToken(
                recievedFollowUp.getRequestToken(),
                SyncTableConstants.DATA_TYPE_FOLLOW_UP);
        // The sync record is removed only after the server id is stored locally.

        XLog.Log.i(TAG,
                "resp: " + new Gson().toJson(recievedFollowUp));
        FollowUp followUp = null;
        try {
            followUp = followUpDAO.getFollowUpById(followUpId);

        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return null;
        }
        // Set resource Id that received from server to local
        // table.
        followUp.setResourceId(recievedFollowUp.getId());


        try {
            followUpDAO.update(followUp);
            syncService.removeSyncData(followUpSyncData);

        } catch (SQLException e1) {
            XLog.Log.e(TAG, e1.getMessage(), e1);
            return null;
        }

        // The path embeds the resource id that was just stored, so it can only be built after the
        // update succeeds.
        String url = "https://api.example/AppServWeb/api/FOMobilityAppWebService/followup-media/"
                + followUp.getResourceId() + "/true";

        // A null or empty image URI means nothing is uploaded; follow-ups always pass null as the
        // second image.
        if (followUp.getImageURI() != null
                && !followUp.getImageURI().isEmpty()) {
            MeetingService meetingService = new MeetingService(new FoMobilityApplication());
            meetingService
                    .sendMeetingImageToServer(followUp.getImageURI(),
                            null, url);
        }

        return super.handleOkResponse(outMessage, response);
    }

    public Long getFollowUpId() {
        return followUpId;
    }

    public void setFollowUpId(Long followUpId) {
        this.followUpId = followUpId;
    }

}
