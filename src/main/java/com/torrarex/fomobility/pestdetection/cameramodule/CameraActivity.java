package com.torrarex.fomobility.pestdetection.cameramodule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.FOMobilityConstants;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.imagehandler.ImageManager;
import com.torrarex.fomobility.imagehandler.InvalidPathException;
import com.torrarex.fomobility.pestdetection.ui.ResultActivity;
import com.torrarex.fomobility.utils.ExceptionUtil;

import java.io.IOException;

/**
 * Takes photos of the crop given in "crop id" with the camera, one after another, until the photo
 * limit is reached or the camera is cancelled. The paths go to the application's photo list, and
 * ResultActivity is then opened with the crop id, as PestDetectionActivity does after a gallery
 * pick.
 */
public class CameraActivity extends Activity {

    private static final String EXTRA_CROP_ID = "crop id";

    private ImageManager imageManager;
    private FoMobilityApplication appContext;
    private long cropId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (FoMobilityApplication) getApplicationContext();
        imageManager = new ImageManager(this);
        cropId = getIntent().getLongExtra(EXTRA_CROP_ID, 0);
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    private void takePhoto() {
        try {
            imageManager.captureImage();
        } catch (InvalidPathException e) {
            ExceptionUtil.logException(e, true, InvalidPathException.class, "Fail to load Image");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Uri uri = imageManager.onActivityResult(requestCode, resultCode, data);
            if (uri != null) {
                appContext.addPhotoUriList(uri.getPath());
                // The same limit as the gallery picker's.
                if (appContext.getPhotoUriList().size() < (int) FoMobSharedPrefs.getInstance().get("photo_limit", FOMobilityConstants.plantixPhotoLimit)) {
                    takePhoto();
                    return;
                }
            }
        } catch (IOException e) {
            ExceptionUtil.logException(e, true, IOException.class, "Fail to load Image");
        }
        if (!appContext.getPhotoUriList().isEmpty()) {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra(EXTRA_CROP_ID, cropId);
            startActivity(intent);
        }
        finish();
    }
}
