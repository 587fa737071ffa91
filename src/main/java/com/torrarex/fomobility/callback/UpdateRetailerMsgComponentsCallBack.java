/*
 * Before a queued retailer POST is sent, this loads the Retailer row named by its callback's
 * retailer id and points the message at v2/sync-request. It then copies the row's resource id and
 * version into the body's first retailer, logs the body as JSON and hands off to the parent class.
 */
package com.torrarex.fomobility.callback;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PostMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.FOMobilityConstants;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.webentities.WeRequest;
import com.torrarex.fomobility.webentities.WeRetailer;

import java.sql.SQLException;
import java.util.Map;

public class UpdateRetailerMsgComponentsCallBack extends BaseUpdateMsgComponents {

    private static final long serialVersionUID = 1L;
    private static final String TAG = UpdateRetailerMsgComponentsCallBack.class.getSimpleName();

    @Override
    public Map<String, Object> updateResourcePath(OutMessage outMessage) {
        // These casts require a PostMessage whose callback is a RetailerCallBack; any other type
        // throws ClassCastException.
        PostMessage postMessage = (PostMessage) outMessage;
        CustomerDAO customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
        RetailerCallBack callBack = (RetailerCallBack) postMessage.getBaseCallback();
        Retailer retailer = null;
        try {
            retailer = customerDAO.getModelById(callBack.getRetailerId(), Retailer.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            // On a database error the method logs and returns null before touching the path or
            // body, so the message keeps its earlier values.
            return null;
        }

        Resource resource = new Resource("v2/sync-request", FOMobilityConstants.EMPTY_STRING);
        postMessage.setResourcePath(resource);

        WeRequest messageBody = (WeRequest) postMessage.getMessageBody();
        // Only the retailer at index 0 is updated, so the body must already hold at least one
        // retailer.
        WeRetailer weRetailer = messageBody.getRetailers().get(0);
        weRetailer.setId(retailer.getResourceId());
        weRetailer.setVersion(retailer.getVersion());
        XLog.Log.i(TAG, new Gson().toJson(messageBody));
        return super.updateResourcePath(outMessage);
    }
}
