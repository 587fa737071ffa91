package com.torrarex.fomobility.pronutriva.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.torrarex.fomobility.app.FoMobilityApplication;

import java.io.File;

/**
 * Records a video with the camera into a new file in the app's pictures folder. On success it
 * returns RESULT_VIDEO_RECORDED with the file's path in "video_path"; otherwise it returns
 * RESULT_CANCELED and removes the file.
 */
public class CameraActivity extends Activity {

    public static final int RESULT_VIDEO_RECORDED = 457;
    public static final String EXTRA_VIDEO_PATH = "video_path";

    private static final int REQUEST_VIDEO_CAPTURE = 1;
    // PronutrivaActivity accepts videos up to 31 seconds.
    private static final int DURATION_LIMIT_SECONDS = 30;
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera was recording: its result still comes here.
            videoFile = new File(savedInstanceState.getString(EXTRA_VIDEO_PATH));
            return;
        }
        videoFile = new File(FoMobilityApplication.getDirectoryUri(), "VID_" + System.currentTimeMillis() + ".mp4");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, videoFile);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, DURATION_LIMIT_SECONDS);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_VIDEO_PATH, videoFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && videoFile.length() > 0) {
            setResult(RESULT_VIDEO_RECORDED, new Intent().putExtra(EXTRA_VIDEO_PATH, videoFile.getAbsolutePath()));
        } else {
            videoFile.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
