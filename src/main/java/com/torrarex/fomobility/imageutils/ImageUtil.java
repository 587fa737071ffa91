/*
 * Shrinks an image file, turns it a quarter turn, and writes it compressed to a destination path.
 * compressImage creates the destination's parent folders, asks decodeSampledBitmapFromFile for the
 * smaller, rotated bitmap, compresses it into a stream on that path and returns a new File for it.
 * Decoding runs in two passes: the first reads only the size, calculateInSampleSize picks a
 * power-of-two reduction, and the second decodes at that reduction.
 */
package com.torrarex.fomobility.imageutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageUtil {

    private ImageUtil() {
    }

    static File compressImage(File imageFile, int reqWidth, int reqHeight, Bitmap.CompressFormat
            compressFormat, int quality, String destinationPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        File file = new File(destinationPath).getParentFile();

        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            fileOutputStream = new FileOutputStream(destinationPath);

            decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight)
                    .compress(compressFormat, quality, fileOutputStream);
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }

        return new File(destinationPath);
    }

    static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight) throws
            IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so no pixel
        // memory is spent before the sample size is known.
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        Matrix matrix = new Matrix();
        // Every image is rotated by 90 degrees, so the result's width and height are swapped
        // compared with the decoded bitmap.
        matrix.postRotate( 90 );

        Bitmap rotatedBitmap = Bitmap.createBitmap( scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true );

        return rotatedBitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int
            reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 source with a 1000x750 request gives halves of 2000x1500; the loop
        // goes 1 to 2 to 4, then stops at 500x375, so the result is 4.
        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both dimensions at least
            // the requested height and width.
            while ((heightRatio / inSampleSize) >= reqHeight
                    && (widthRatio / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
