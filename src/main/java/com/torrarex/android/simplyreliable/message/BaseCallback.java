/*
 * Declares the failure handlers that the per-method callback interfaces share: error responses
 * from the server, connectivity failures and missing objects.
 */
package com.torrarex.android.simplyreliable.message;

import java.io.Serializable;
import java.util.Map;

public interface BaseCallback extends Serializable{
	public void handleErrorResponse(OutMessage outMsg, String contentType, String responseBody, int statusCode);
	public void handleConnectivityError(OutMessage outMsg);
	public void handleMissingObjects(Map<String, Object> missingObjects);
	
}
