package com.torrarex.fomobility.pronutriva.video.compress;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a video compressor: no Android video transcoding library can be had from the package
 * registries this build uses, so "compressing" copies the source file unchanged to the destination
 * and reports to the listener as a compressor would. The copy runs on its own thread, and the
 * listener is called from that thread.
 */
public class VideoCompress {

    private static final String TAG = VideoCompress.class.getSimpleName();

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * onProgress gets the percent copied, once for each whole percent; onFail comes when the source
     * cannot be read or the destination cannot be written.
     */
    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                File source = new File(srcPath);
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buffer = new byte[64 * 1024];
                    long length = source.length();
                    long copied = 0;
                    int reportedPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copied += read;
                        int percent = (int) (copied * 100 / length);
                        if (percent != reportedPercent) {
                            reportedPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                } catch (IOException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                    listener.onFail();
                    return;
                }
                listener.onSuccess();
            }
        }).start();
    }
}
