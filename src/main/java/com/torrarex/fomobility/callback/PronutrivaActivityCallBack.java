/*
 * Handles a successful server reply for a Pronutriva activity, which the reply may carry in one of
 * three lists. The chosen record's server id and version are written onto the local activity found
 * by pronutrivaActivityId. After that, the pending sync record matched by its request token is
 * deleted, and each media item stored for the activity is compressed and sent. Any exception in
 * this chain is logged and null is returned, which skips the base handler; steps completed before
 * the failure are not rolled back here.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.dao.PronutrivaMediaDAO;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.PronutrivaCampaignService;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WePronutrivaActivity;
import com.torrarex.fomobility.webentities.WeRequest;

import java.util.List;
import java.util.Map;

public class PronutrivaActivityCallBack extends BasePostMessageCallback {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PronutrivaActivityCallBack.class.getSimpleName();

    /**
     * Transient, so it is not serialized; it is rebuilt on each handleOkResponse call.
     */
    private transient SyncService syncService;

    /**
     * Local id that keys both the activity lookup and the media lookup.
     */
    private Long pronutrivaActivityId;

    public PronutrivaActivityCallBack(long pronutrivaActivityId) {
        this.pronutrivaActivityId = pronutrivaActivityId;
    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage outMessage, Object response) {


        BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
        syncService = new SyncService();
        WeRequest resp = (WeRequest) response;
        try {

            // Default instance kept when none of the three lists is present.
            WePronutrivaActivity recievedPronutrivaActivity = new WePronutrivaActivity();

            // Checks applications, then activities, then harvests, and takes the first non-null
            // list even if it is empty. In that case get(0) throws and the catch returns null.
            if(resp.getPronutrivaApplications() != null){
                recievedPronutrivaActivity = resp.getPronutrivaApplications().get(0);

            }else if(resp.getPronutrivaActivities() != null){
                recievedPronutrivaActivity = resp.getPronutrivaActivities().get(0);

            }else if(resp.getPronutrivaHarvests() != null){
                recievedPronutrivaActivity = resp.getPronutrivaHarvests().get(0);
            }

            XLog.Log.i(TAG, "resp: " + new Gson().toJson(recievedPronutrivaActivity));
            SyncData activitySyncData = syncService.getSyncDataByRequestToken(
                    recievedPronutrivaActivity.getRequestToken(),
                    SyncTableConstants.DATA_TYPE_PRONUTRIVA_ACTIVITY);
            // Set resource Id and version that received from server to local DB.
            PronutrivaActivity pronutrivaActivity = baseDAO.getModelById(pronutrivaActivityId, PronutrivaActivity.class);
            pronutrivaActivity.setResourceId(recievedPronutrivaActivity.getId());
            // The version is stored along with the id. The follow-up handler stores only the id.
            pronutrivaActivity.setVersion(recievedPronutrivaActivity.getVersion());
            baseDAO.update(pronutrivaActivity);
            // The sync record is removed only after the server id is stored locally.
            syncService.removeSyncData(activitySyncData);

            // Send the activity's media to server
            List<PronutrivaMedia> pronutrivaMediaList = new PronutrivaMediaDAO(FoMobilityApplication
                    .getDatabase()).getMediaByActivityId(pronutrivaActivityId);

            // Each media item gets its own service instance, and an empty list sends nothing. If
            // one upload throws, the remaining items are skipped and the method returns null.
            for(PronutrivaMedia pronutrivaMedia : pronutrivaMediaList) {
                new PronutrivaCampaignService(FoMobilityApplication.getContext()).compressMediaAndSendToServer(pronutrivaMedia);
            }

        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
            return null;
        }
        return super.handleOkResponse(outMessage, response);
    }

}
