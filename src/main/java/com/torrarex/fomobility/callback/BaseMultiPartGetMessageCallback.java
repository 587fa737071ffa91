/*
 * Default callback for multipart GET messages of the simply reliable library. Error, connectivity
 * and missing-object notifications are only logged, and a successful response yields an empty map,
 * so subclasses can override just the cases they act on.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.torrarex.android.simplyreliable.message.MultiPartGetMessageCallback;
import com.torrarex.android.simplyreliable.message.OutMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Callback class for Multipart requests
 */
public class BaseMultiPartGetMessageCallback implements MultiPartGetMessageCallback{

    private static final long serialVersionUID = 1L;
    private static final String TAG = BaseMultiPartGetMessageCallback.class.getSimpleName();

    @Override
    public void handleErrorResponse(OutMessage msg, String contentType, String respBody,
                                    int httpRespCode) {
        XLog.Log.e(TAG, "Handle Error Response");
    }

    @Override
    public void handleConnectivityError(OutMessage msg) {
        XLog.Log.e(TAG, "Handle Connectivity Error");
    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage msg, File file) {

        // An empty map is returned whatever the downloaded file holds; the file itself is not read
        // here.
        return new HashMap<String, Object>();
    }

    @Override
    public void handleMissingObjects(Map<String, Object> missing) {
        XLog.Log.e(TAG, "Handle Missing Objects");

    }

}
