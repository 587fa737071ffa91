/*
 * No-op implementation of the library's message-components hook. Both update methods return empty
 * maps, so no resource path or message body values are supplied, and missing objects are only
 * logged.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.UpdateMsgComponentsIntf;

import java.util.HashMap;
import java.util.Map;

/**
 * Callback class for UpdateMessageComponents in Simply Reliable Library.
 */
public class BaseUpdateMsgComponents implements UpdateMsgComponentsIntf {
    private static final long serialVersionUID = 1L;
    private static final String TAG = BaseUpdateMsgComponents.class.getSimpleName();

    @Override
    public Map<String, Object> updateResourcePath(OutMessage msg) {
        return new HashMap<String, Object>();
    }

    @Override
    public Map<String, Object> updateSerializableMsgBody(OutMessage msg) {
        return new HashMap<String, Object>();
    }

    @Override
    public void processMissingObjects(Map<String, Map<String, Object>> missingObjects) {
        XLog.Log.i(TAG, "Process Missing Objects");
    }

}
