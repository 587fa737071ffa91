package com.torrarex.fomobility.imageutils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Makes the smaller JPEG copies of pictures that are uploaded.
 */
public class Compressor {

    private static final int MAX_WIDTH = 612;
    private static final int MAX_HEIGHT = 816;
    private static final int QUALITY = 80;
    private static final String IMAGES_FOLDER = "images";

    private final String destinationFolder;

    public Compressor(Context context) {
        destinationFolder = context.getCacheDir().getPath() + File.separator + IMAGES_FOLDER;
    }

    /**
     * Writes the copy under the same file name to the images folder of the app's cache and returns
     * it; the original is left as it is.
     */
    public File compressToFile(File imageFile) throws IOException {
        return ImageUtil.compressImage(imageFile, MAX_WIDTH, MAX_HEIGHT, Bitmap.CompressFormat.JPEG, QUALITY,
                destinationFolder + File.separator + imageFile.getName());
    }
}
