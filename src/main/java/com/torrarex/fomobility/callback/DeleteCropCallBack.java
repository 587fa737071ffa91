/*
 * Callback for crop deletion messages that only logs the outcome. Neither override calls the base
 * class, so no toast appears on success or on error.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.torrarex.android.simplyreliable.message.OutMessage;

import java.util.HashMap;
import java.util.Map;

public class DeleteCropCallBack extends BasePostMessageCallback {

    private static final long serialVersionUID = 1L;

    private static final String TAG = DeleteCropCallBack.class.getSimpleName();

    @Override
    public Map<String, Object> handleOkResponse(OutMessage msg, Object response) {
        XLog.Log.e(TAG, "resp : Crop deleted");
        return new HashMap<>();
    }

    @Override
    public void handleErrorResponse(OutMessage msg, String contentType, String respBody,
                                    int httpRespCode) {
        XLog.Log.e(TAG,"Error resp = "+respBody);
    }
}
