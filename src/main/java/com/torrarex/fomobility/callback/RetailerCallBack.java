package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WeRequest;
import com.torrarex.fomobility.webentities.WeRetailer;

import java.sql.SQLException;
import java.util.Map;

/**
 * Handles response coming from server when retailer added into local DB.
 */
public class RetailerCallBack extends  BasePostMessageCallback{
	

	private static final long serialVersionUID = 1L;

	private static final String TAG = RetailerCallBack.class.getSimpleName();
	
	/**
	 * Local row id. It is serialized with the callback, while the service is rebuilt on each
	 * response.
	 */
	private Long retailerId;
	
	private transient SyncService syncService;
	
	public RetailerCallBack(Long retailerId) {
		this.retailerId = retailerId;
	}

	@Override
	public Map<String, Object> handleOkResponse(OutMessage outMessage,
			Object response) {
		BaseDAO retailerDAO = new BaseDAO(
				FoMobilityApplication.getDatabase());
		syncService = new SyncService();
		 WeRequest resp = (WeRequest) response;
		 // Only the first retailer in the reply is read.
		 WeRetailer recievedRetailer = resp.getRetailers().get(0);
         XLog.Log.i(TAG, "resp: " + new Gson().toJson(recievedRetailer));
         SyncData retailerSyncData = syncService.getSyncDataByRequestToken(recievedRetailer.getRequestToken(), SyncTableConstants.DATA_TYPE_RETAILER);
         // The sync record is removed only after the server id is stored locally.
         
		Retailer retailer = null;
		try {
			retailer = retailerDAO.getModelById(retailerId, Retailer.class);
			
		} catch (SQLException e1) {
			XLog.Log.e(TAG, e1.getMessage(), e1);
			// On a lookup or update failure the base handler is skipped and the sync record is kept.
			return null;
		}
		// Set resource Id that received from server to local table.
		retailer.setResourceId(recievedRetailer.getId());
		try {
			retailerDAO.update(retailer);
			syncService.removeSyncData(retailerSyncData);
			
		} catch (SQLException e1) {
			XLog.Log.e(TAG, e1.getMessage(), e1);
			return null;
		}
		
		return super.handleOkResponse(outMessage, response);
	}

	public Long getRetailerId() {
		return retailerId;
	}

	public void setRetailerId(Long retailerId) {
		this.retailerId = retailerId;
	}
}
