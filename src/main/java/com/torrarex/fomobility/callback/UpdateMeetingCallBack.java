/*
 * Before a meeting message is sent, sets the server id of the meeting's linked entity in the
 * request body. It uses a farmer's resource id when isFarmer is true and a retailer's otherwise. A
 * SQLException during the lookup is logged and null is returned, which skips the base update.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PostMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.webentities.WeMeeting;
import com.torrarex.fomobility.webentities.WeRequest;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class UpdateMeetingCallBack extends BaseUpdateMsgComponents {

	private static final long serialVersionUID = 1L;

	private static final String TAG = UpdateMeetingCallBack.class
			.getSimpleName();

	private Long entityId;

	/**
	 * Selects both the table that is read and the request list that is edited.
	 */
	private boolean isFarmer;

	public UpdateMeetingCallBack(Long entityId, boolean isFarmer) {
		this.entityId = entityId;
		this.isFarmer = isFarmer;
	}

	@Override
	public Map<String, Object> updateSerializableMsgBody(OutMessage outMessage) {
		

		PostMessage postMessage = (PostMessage) outMessage;
		WeRequest weRequest = (WeRequest) postMessage.getMessageBody();
		
		CustomerDAO customerDAO = new CustomerDAO(
				FoMobilityApplication.getDatabase());
		try {
			if (isFarmer) {
				Farmer farmer = customerDAO.getModelById(entityId,
						Farmer.class);
				// If no farmer row is found, the body is left unchanged and the base update still
				// runs.
				if (farmer != null) {
					List<?> weMeetings = null;
					// Checks farmer one-to-ones, demos, unorganised meetings, then field days, and
					// edits only the first entry of the first non-null list.
					if(weRequest.getFarmerOneToOnes() != null){
						weMeetings = weRequest.getFarmerOneToOnes();
						
					}else if (weRequest.getDemos() != null){
						weMeetings = weRequest.getDemos();
						
					}else if (weRequest.getUnOrganisedMeetings() != null){
						weMeetings = weRequest.getUnOrganisedMeetings();
						
					}else if (weRequest.getFieldDays() != null){
						weMeetings = weRequest.getFieldDays();
						
					}
					
					((WeMeeting) weMeetings.get(0)).getEntityTO().setId(farmer.getResourceId());
				}
			} else {
				
				List<?> weMeetings = null;
				// Retailer meetings are read only from the retailer one-to-one list.
				weMeetings = weRequest.getRetailerOneToOnes();
				Retailer retailer = customerDAO.getModelById(entityId,
						Retailer.class);
				((WeMeeting) weMeetings.get(0)).getEntityTO().setId(retailer.getResourceId());
				
			}
			
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
			return null;
		}

		return super.updateSerializableMsgBody(outMessage);
	}
}
