/*
 * Head callback whose success handler receives the sent message and the response headers as a
 * list.
 */
package com.torrarex.android.simplyreliable.message;

import com.torrarex.android.simplyreliable.message.resthttp.Header;

import java.util.List;
import java.util.Map;

public interface HeadMessageCallback extends BaseCallback{
	public Map<String, Object>  handleOkResponse(OutMessage outMsg, List<Header> headers);
}
