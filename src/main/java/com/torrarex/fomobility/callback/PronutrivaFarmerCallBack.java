/*
 * Handles a successful server reply for a Pronutriva farmer. The first farmer in the reply
 * supplies the server id and version that are written onto the local farmer row. After that, the
 * pending sync record matched by the reply's request token is deleted. If the lookup, update or
 * removal throws, the error is logged and null is returned without calling the base handler.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.PronutrivaFarmerDAO;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WePronutrivaFarmer;
import com.torrarex.fomobility.webentities.WeRequest;

import java.util.Map;

public class PronutrivaFarmerCallBack extends BasePostMessageCallback {

    private static final long serialVersionUID = 1L;

    private static final String TAG = PronutrivaFarmerCallBack.class.getSimpleName();

    /**
     * Transient, so it is not serialized; it is recreated on each call.
     */
    private transient SyncService syncService;

    /**
     * Local farmer row id used for the lookup.
     */
    private Long pronutrivafarmerId;

    public PronutrivaFarmerCallBack(long pronutrivaFarmerId) {
        this.pronutrivafarmerId = pronutrivaFarmerId;
    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage outMessage, Object response) {

        PronutrivaFarmerDAO pronutrivaFarmerDAO = new PronutrivaFarmerDAO(FoMobilityApplication.getDatabase());
        syncService = new SyncService();
        WeRequest resp = (WeRequest) response;

        // Reading the reply and looking up the sync record happen outside the try, so their
        // exceptions reach the caller; only the block below is guarded.
        WePronutrivaFarmer recievedPronutrivaFarmer = resp.getPronutrivaFarmer().get(0);
        XLog.Log.i(TAG, "resp: " + new Gson().toJson(recievedPronutrivaFarmer));
        SyncData farmerSyncData = syncService.getSyncDataByRequestToken(
                recievedPronutrivaFarmer.getRequestToken(),
                SyncTableConstants.DATA_TYPE_PRONUTRIVA_FARMER);
        // Removal comes after the local update, so the sync record is kept if that update fails.


        try {
            PronutrivaFarmer pronutrivaFarmer = pronutrivaFarmerDAO.getModelById(pronutrivafarmerId, PronutrivaFarmer.class);

            // Set resource Id and version that received from server to local DB.
            pronutrivaFarmer.setResourceId(recievedPronutrivaFarmer.getId());
            // The version is copied along with the id, so the local row matches the server's copy.
            pronutrivaFarmer.setVersion(recievedPronutrivaFarmer.getVersion());
            pronutrivaFarmerDAO.update(pronutrivaFarmer);
            syncService.removeSyncData(farmerSyncData);
        } catch (Exception e) {
            XLog.Log.e(TAG, "Failed to update local Pronutriva farmer", e);
            return null;
        }
        return super.handleOkResponse(outMessage, response);
    }

}
