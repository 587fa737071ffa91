/*
 * Receives the outcome of a video compression job for one stored media record and then completes
 * that record's upload. On success, the compressed output file becomes the media URL and the
 * source file is deleted. On failure, the source file is used instead and the compressed output is
 * deleted. In both cases the record is loaded by id, marked compressed, saved and handed to the
 * campaign service for sending, while progress callbacks only fire an application-wide media
 * progress broadcast.
 */
package com.torrarex.fomobility.pronutriva;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.pronutriva.video.compress.VideoCompress;
import com.torrarex.fomobility.services.PronutrivaCampaignService;
import com.torrarex.fomobility.utils.FileManager;

import java.sql.SQLException;

public class PronutrivaVideoCompressListener implements VideoCompress.CompressListener {

    private final String TAG = getClass().getSimpleName();
    private final Long mediaId;
    private final String filename;
    private final String sourceFilePath;
    private PronutrivaCampaignService campaignService;

    public PronutrivaVideoCompressListener(Long mediaId, String filename, String sourceFilePath) {
        this.mediaId = mediaId;
        this.filename = filename;
        this.sourceFilePath = sourceFilePath;
        this.campaignService = new PronutrivaCampaignService(FoMobilityApplication.getContext());
    }


    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "Compression success, sending compressed video. (" + mediaId + ")");
        // The record is updated and sent before the source is deleted, so by the time the other
        // copy is removed the database already points at the file that is kept.
        updateAndSendMediaServer(filename);
        FileManager.deleteFile(sourceFilePath);
    }

    @Override
    public void onFail() {
        Log.d(TAG, "Compression failed, sending original video. (" + mediaId + ")");
        updateAndSendMediaServer(sourceFilePath);
        FileManager.deleteFile(filename);
    }

    @Override
    public void onProgress(float percent) {
        Log.v(TAG, "Compression progress, sending original video. (" + mediaId + ") " + percent);
        FoMobilityApplication.sendMediaProgressBroadcast();
    }

    private void updateAndSendMediaServer(String url) {
        // A null or zero id means there is no stored record, so nothing is saved or sent, but the
        // callers still delete their file.
        if (mediaId == null || mediaId == 0) return;
        BaseDAO dao = new BaseDAO(FoMobilityApplication.getDatabase());
        try {
            PronutrivaMedia media = dao.getModelById(mediaId, PronutrivaMedia.class);
            // A missing record is skipped without notice. A database error is logged, and in that
            // case the media is not sent.
            if (media != null) {
                media.setCompressed(true);
                media.setMediaUrl(url);
                dao.update(media);
                campaignService.sendMediaToServer(media);
            }
        } catch (SQLException e) {
            XLog.e("Database error while updating media for id: " + mediaId + e.getMessage(), e);
        }
    }
}
