/*
 * Handles a successful server reply for an SFDC issue. It looks up the pending sync record by the
 * first case's request token and the SFDC issue data type, then deletes it. No local row is
 * updated and no media is sent, so the only local effect is the sync record removal.
 */
package com.torrarex.fomobility.callback;

import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.webentities.WeRequest;
import com.torrarex.fomobility.webentities.WeSfdcCase;

import java.util.Map;

public class SfdcIssueCallback extends  BasePostMessageCallback{
	

	private static final long serialVersionUID = -585306047853356167L;

	@Override
	public Map<String, Object> handleOkResponse(OutMessage outMessage,
			Object response) {
		WeRequest weRequest = (WeRequest) response;
		WeSfdcCase wesfdcCase = weRequest.getCases().get(0);
		
		SyncService syncService = new SyncService();
		SyncData syncData= syncService.getSyncDataByRequestToken(wesfdcCase.getRequestToken(), SyncTableConstants.DATA_TYPE_SFDCISSUE);
		syncService.removeSyncData(syncData);
		
		return super.handleOkResponse(outMessage, response);
	}
	
	
}
