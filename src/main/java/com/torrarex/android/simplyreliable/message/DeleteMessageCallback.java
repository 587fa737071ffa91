/*
 * Delete callback whose success handler gets only the sent message and returns a map.
 */
package com.torrarex.android.simplyreliable.message;

import java.util.Map;

public interface DeleteMessageCallback extends BaseCallback{
	public Map<String, Object>  handleOkResponse(OutMessage outMsg);
}
