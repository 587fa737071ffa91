/*
 * Follows the upload of one stored media item through the upload service's callbacks and updates
 * the local database from the outcome. Each instance is created for one media id and kept in a
 * static set from construction until an error, completion or cancellation callback removes it.
 * Progress only logs and broadcasts. An error deletes the media record when its file is missing
 * and the server never assigned it an id. Completion stores the server id, marks the media
 * uploaded, drops its pending sync entry, deletes the local files and then sends a local
 * broadcast.
 */
package com.torrarex.fomobility.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.SyncTableConstants;
import com.torrarex.fomobility.dao.PronutrivaMediaDAO;
import com.torrarex.fomobility.dao.SyncDAO;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.SyncData;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.utils.FileManager;
import com.torrarex.fomobility.webentities.WeMediaResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadStatusReceiver implements UploadStatusDelegate {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * The upload service holds its delegates only weakly: each receiver is kept here until its
     * upload ends, or a garbage collection in between would lose its result.
     */
    private static final Set<UploadStatusReceiver> RUNNING = Collections.synchronizedSet(new HashSet<UploadStatusReceiver>());

    /**
     * Local database id of the media row this upload belongs to; both the media and its sync entry
     * are looked up with it.
     */
    private Long mediaId;

    private String type;

    private PronutrivaMediaDAO mediaDAO;
    private SyncDAO syncDAO;

    private SyncService syncService;

    public UploadStatusReceiver(Long mediaId, String type) {
        this.mediaId = mediaId;
        this.type = type;
        this.syncService = new SyncService();
        this.mediaDAO = new PronutrivaMediaDAO(FoMobilityApplication.getDatabase());
        this.syncDAO = new SyncDAO(FoMobilityApplication.getDatabase());
        // Registering on construction keeps the instance reachable until onError, onCompleted or
        // onCancelled removes it again.
        RUNNING.add(this);
    }

    @Override
    public void onProgress(final Context context, final UploadInfo uploadInfo) {
        XLog.Log.d(TAG, "media resp: upload progress (" + this.mediaId + ")" + uploadInfo.getProgressPercent());
        FoMobilityApplication.sendMediaProgressBroadcast();
    }

    @Override
    public void onError(final Context context, final UploadInfo uploadInfo, final ServerResponse serverResponse, final Exception exception) {
        RUNNING.remove(this);
        XLog.Log.d(TAG, "media resp: error while uploading (" + this.mediaId + ")" + exception);
        PronutrivaMedia media = mediaDAO.getMediaById(mediaId);
        // A resource id of 0 marks media the server never accepted, so only such rows are deleted
        // when the file is gone; media that already has a server id keeps its row.
        if (exception instanceof FileNotFoundException && media != null && media.getResourceId() == 0L) {
            try {
                mediaDAO.remove(media, true);
                XLog.Log.d(TAG, "Media removed because file not found");
            } catch (SQLException e) {
                XLog.e("Some error occurred " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void onCompleted(final Context context, final UploadInfo uploadInfo, final ServerResponse serverResponse) {
        RUNNING.remove(this);
        try {
            // The body bytes are decoded with the platform default charset and parsed as JSON
            // before Gson maps them; a malformed body lands in the catch and skips the database
            // update.
            JSONObject responseObj = new JSONObject(new String(serverResponse.getBody()));
            XLog.d("Success: media resp: (" + this.mediaId + ")" + responseObj.toString());
            Gson gson = new Gson();
            WeMediaResponse pronutrivaResponse = gson.fromJson(responseObj.toString(), WeMediaResponse.class);
            // The sync entry is found by media id and the media data type; if none exists, the
            // server id is not stored.
            SyncData syncData = syncDAO.getDataByDataIdType(mediaId, SyncTableConstants.DATA_TYPE_PRONUTRIVA_MEDIA);
            if (syncData != null) {
                PronutrivaMedia media = mediaDAO.getMediaById(syncData.getDataId());
                if (media != null) {
                    media.setResourceId(pronutrivaResponse.getId());
                    media.setUploadStatus(true);
                    // If update throws, the catch is reached before the sync entry is removed or
                    // the local file deleted, so both stay in place.
                    mediaDAO.update(media);
                    syncService.removeSyncData(syncData);
                    FileManager.deleteFile(FoMobilityApplication.getDirectoryUri() + "/" + media.getMediaUrl());
                } else {
                    XLog.i("Unable to get media for data id " + syncData.getDataId());
                }
            }
        } catch (JSONException | SQLException e) {
            XLog.Log.d(TAG, "media resp: error processing uploaded media (" + this.mediaId + ")" + e.getMessage());
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        // Runs whether or not the response was processed, and deletes only the first path the
        // service reports as uploaded.
        if (!uploadInfo.getSuccessfullyUploadedFiles().isEmpty()) {
            boolean deleted = new File(uploadInfo.getSuccessfullyUploadedFiles().get(0)).delete();
            XLog.Log.e(TAG, "file deleted after upload - " + deleted);
        }

        // Listeners receive this local broadcast after every completion, even when processing the
        // response failed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent()
            .setAction("media_uploaded_successfully"));
    }

    @Override
    public void onCancelled(final Context context, final UploadInfo uploadInfo) {
        RUNNING.remove(this);
        XLog.Log.d(TAG, "media resp: error while cancelling (" + this.mediaId + ")" + uploadInfo.toString());
    }
}
