/*
 * Default callback for POST messages. A failure raises a toast with the server's error text, a
 * success raises a fixed success toast, and connectivity and missing-object events are only
 * logged. Subclasses that call super.handleOkResponse after their own work inherit the success
 * toast.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.PostMessageCallback;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeError;

import java.util.HashMap;
import java.util.Map;

/**
 * Callback class for normal post requests.
 */
public class BasePostMessageCallback implements PostMessageCallback{

    private static final long serialVersionUID = 1L;
    private static final String TAG = BasePostMessageCallback.class.getSimpleName();

    @Override
    public void handleErrorResponse(OutMessage msg, String contentType, String respBody, int httpRespCode) {
        XLog.Log.e(TAG, "Error resp = " + respBody);
        Gson gson=new Gson();
        try {
            // Gson returns null for an empty body, which keeps the "Unknown error" text; a body
            // that is not valid JSON throws instead and is only logged, with no toast shown.
            WeError error = gson.fromJson(respBody,WeError.class);
            String errorString = "Unknown error";
            if(error!=null){
                errorString = error.getErrorMessage();
                // When the plain error message is null or empty, the humanized message is shown
                // instead.
                if(errorString==null || errorString.isEmpty()) {
                    errorString = error.getHumanizedMessage();
                }
            }
            ToastMaker.getInstance().createToast("Error : " + errorString);
        }catch (JsonSyntaxException jsEx){
            XLog.Log.e(TAG,jsEx.getMessage(),jsEx);
        }
    }

    @Override
    public void handleConnectivityError(OutMessage msg) {
        XLog.Log.i(TAG, "Handle Connectivity Error");
    }

    @Override
    public Map<String, Object> handleOkResponse(OutMessage msg, Object response) {
        ToastMaker.getInstance().createToast("Data synced with server successfully");
        return new HashMap<>();
    }

    @Override
    public void handleMissingObjects(Map<String, Object> missing) {
        XLog.Log.i(TAG, "Handle Missing Objects");

    }

}
