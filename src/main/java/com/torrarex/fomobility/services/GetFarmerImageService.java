/*
 * Queues downloads of farmer images that have a remote URL but no local name yet. For each such
 * farmer it picks a timestamp file name and saves it on the record. It then hands a multipart GET
 * to SimplyReliableInfra, which is given that file path as the destination. The local name is
 * stored before the download is queued, not after it succeeds.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.Intent;

import com.elvishew.xlog.XLog;
import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.message.Message;
import com.torrarex.android.simplyreliable.message.MessageFactory;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Image;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetFarmerImageService extends IntentService {
    private static final String TAG = GetFarmerImageService.class.getSimpleName();

    public GetFarmerImageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CustomerDAO dao = new CustomerDAO(FoMobilityApplication.getDatabase());
        List<Farmer> farmerList = null;
        try {
            farmerList = dao.getAllModelList(Farmer.class);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return;
        }
        for (Farmer farmer : farmerList) {
            Image img = farmer.getImage();
            // The null local-name check skips farmers given a name on an earlier run.
            if (img != null && img.getActualURL() != null && img.getActualURI() == null)
                getImage(farmer, dao);
        }
    }

    private void getImage(Farmer farmer, CustomerDAO dao) {
        // The pattern puts a dot before the milliseconds, so names look like 8 digits, an
        // underscore, 6 digits, a dot and 3 digits.
        String uri = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.ENGLISH).format(new Date());
        String fileName = FoMobilityApplication.getDirectoryUri().getAbsolutePath() + "/" + uri;
        // Saved before queueing, so a later run will not queue this farmer again. A failed update
        // is logged and the download is still queued.
        farmer.getImage().setActualURI(uri);
        try {
            dao.updateFarmer(farmer);
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        // The image's remote URL is the resource path under the media base URL.
        Resource resource = new Resource("https://mobility.example/UniPowerAppServWeb/api/UniPowerAppWebService/media/", farmer.getImage().getActualURL());
        OutMessage outMessage = MessageFactory.getInstance().createMultiPartGetOutMessage(resource, fileName);
        // Uses the infra's sequential-by-time mode for this download.
        outMessage.setSendAndExecMode(Message.SEND_EXEC_MODE_SEQUENTIAL_BY_TIME);
        SimplyReliableInfra.getInstance().sendMessage(outMessage);
    }
}
