// Stand-in for ImagePicker's ImagePickerActivity (not served by Maven Central): without a picking screen, it returns
// the files in the device's public Pictures folder (sorted by name, at most the "limit" extra) as the
// "selectedImages" list, or RESULT_CANCELED when the folder holds none. "mode" and "showCamera" are not used.
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImagePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        ArrayList<Image> images = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (images.size() < limit && file.isFile()) {
                    images.add(new Image(file.getAbsolutePath()));
                }
            }
        }
        if (images.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", images));
        }
        finish();
    }
}
