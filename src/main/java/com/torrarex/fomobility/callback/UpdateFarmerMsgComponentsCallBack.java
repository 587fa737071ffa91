package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PostMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.webentities.WeFarmer;
import com.torrarex.fomobility.webentities.WeRequest;

import java.sql.SQLException;
import java.util.Map;

/**
 * Updates the OutMessage responsible for sending a farmer to the server:
 * 1) sets the resource path {@link Resource} to the sync request path.
 * 2) fills the farmer in the message body {@link WeRequest} with the resource id and version stored in the local DB.
 */
public class UpdateFarmerMsgComponentsCallBack extends BaseUpdateMsgComponents {

	private static final long serialVersionUID = 1L;

	private static final String TAG = UpdateFarmerMsgComponentsCallBack.class.getSimpleName();
	
	@Override
	public Map<String, Object> updateResourcePath(OutMessage outMessage) {
		
		PostMessage message = (PostMessage) outMessage;		
		
		CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
		// The message's callback must be a FarmerCallBack, because the local farmer id is read
		// from it. Any other type throws here.
		FarmerCallBack farmerCallBack = (FarmerCallBack) message.getBaseCallback();
		Farmer farmer = null;
		try {
			
			farmer = customerDAO.getModelById(farmerCallBack.getFarmerId(), Farmer.class);
			
		} catch (SQLException e1) {
			XLog.Log.e(TAG, e1.getMessage(), e1);
			// Returning null on a lookup failure leaves both the resource path and the body
			// unchanged.
			return null;
		}
		
		message.setResourcePath(new Resource("v2/sync-request", ""));
		WeRequest weRequest = (WeRequest) message.getMessageBody();
		// Only the first farmer in the body receives the resource id and version.
		WeFarmer weFarmer = weRequest.getFarmerList().get(0);
		weFarmer.setId(farmer.getResourceId());
		weFarmer.setVersion(farmer.getVersion());
		
		// The base answer (no missing objects) marks the resource path initialized, so the message can be sent.
		return super.updateResourcePath(outMessage);
	}
}
