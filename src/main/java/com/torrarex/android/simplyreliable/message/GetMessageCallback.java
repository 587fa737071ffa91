/*
 * Get callback whose success handler also receives the response as a plain Object.
 */
package com.torrarex.android.simplyreliable.message;

import java.util.Map;

public interface GetMessageCallback<T> extends BaseCallback{
	public Map<String, Object>  handleOkResponse(OutMessage outMsg, Object JSONResponsePojoObject);
}
