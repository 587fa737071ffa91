/*
 * Before a farmer crop message is sent, fills the message body's id with the server resource id of
 * the local farmer-crop row found by farmerCropId. It then defers to the base update.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PostMessage;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.MeetingDAO;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.webentities.WeCropGrown;

import java.sql.SQLException;
import java.util.Map;

public class UpdateFarmerCropCallBack extends BaseUpdateMsgComponents {

	private static final long serialVersionUID = 1L;

	private static final String TAG = UpdateFarmerCropCallBack.class
			.getSimpleName();

	private Long farmerCropId;

	public UpdateFarmerCropCallBack(Long farmerCropId) {
		this.farmerCropId = farmerCropId;
	}

	@Override
	public Map<String, Object> updateSerializableMsgBody(OutMessage outMessage) {

		MeetingDAO meetingDAO = new MeetingDAO(
				FoMobilityApplication.getDatabase());
		RelFarmerCrop relFarmerCrop = null;
		

		// A SQLException is only logged. relFarmerCrop stays null, the body id is left unchanged,
		// and the base update still runs.
		try {
			
			relFarmerCrop = meetingDAO.getRelFarmerCropById(farmerCropId);
			
		} catch (SQLException e) {
			XLog.Log.e(TAG, e.getMessage(), e);
		}

		PostMessage postMessage = (PostMessage) outMessage;
		WeCropGrown messageBody = (WeCropGrown) postMessage.getMessageBody();

		if (relFarmerCrop != null) {
			messageBody.setId(relFarmerCrop.getResourceId());
		}
		return super.updateSerializableMsgBody(outMessage);
	}
}
