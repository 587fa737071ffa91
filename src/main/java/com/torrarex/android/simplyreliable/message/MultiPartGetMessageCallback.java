/*
 * Multipart get callback whose success handler receives the downloaded File.
 */
package com.torrarex.android.simplyreliable.message;

import java.io.File;
import java.util.Map;

public interface MultiPartGetMessageCallback extends BaseCallback{
	public Map<String, Object>  handleOkResponse(OutMessage outMsg, File fileDownloaded);
}
