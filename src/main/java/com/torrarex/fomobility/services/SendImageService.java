/*
 * Uploads compressed images as a multipart POST and returns the server's response body as text.
 * One constructor pairs an upload URL with a single image path for sendImage; another pairs it
 * with an attendance-sheet path and an event-photo path for sendOragnizedMeetingImage. Both
 * methods build the entity with Apache multipart classes and add auth headers through
 * AuthTokenUtil. They then hand the request to execute, which replays the headers and body over
 * HttpURLConnection. Any failure is logged and yields null, and the source files are deleted in
 * either case.
 */
package com.torrarex.fomobility.services;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.imageutils.Compressor;
import com.torrarex.fomobility.utils.AuthTokenUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class SendImageService {
  private static final String TAG = SendImageService.class.getSimpleName();
  private String uploadPath;
  private String fileUri;
    private String sendResponse;
    private String attendanceSheetPath,eventPhotoPath;

    public SendImageService() {
    }
    public SendImageService(String uploadPath, String fileUri) {
        this.uploadPath=uploadPath;
        this.fileUri=fileUri;
    }

    /**
     * Use this constructor for sendOragnizedMeetingImage; attendanceSheetPath and eventPhotoPath
     * are file paths.
     */
    public SendImageService(String uploadPath, String attendanceSheetPath, String eventPhotoPath) {
        this.uploadPath=uploadPath;
        this.attendanceSheetPath=attendanceSheetPath;
        this.eventPhotoPath=eventPhotoPath;
    }

    /**
     * Compresses the file at fileUri, posts it as part "image", and joins the reply's lines
     * without line breaks; a two-line reply "a" and "b" returns "ab".
     */
    public String sendImage() {
        XLog.Log.e(TAG, "url: " + uploadPath);
        try {
            HttpPost httppost = new HttpPost(uploadPath);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("image",
                    new FileBody(new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(fileUri))));
            httppost.setEntity(entity);
            AuthTokenUtil.addHeaderToHttpConn(httppost);
            // The stream from execute is closed through the reader by try-with-resources.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(execute(httppost), "UTF-8"))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return builder.toString();
            }
        } catch (Exception ex) {
            XLog.Log.e(TAG,ex.getMessage(),ex);
        }finally {
            // The source file at fileUri is removed even when the upload fails, so a retry needs
            // the file to be created again.
            new File(fileUri).delete();
        }

        return null;
    }

    /**
     * Follows the same flow as sendImage, with the two parts attendenceSheetPhoto and eventPhoto.
     * If compressing the first file throws, the second is never read, yet both paths are still
     * deleted in finally.
     */
    public String sendOragnizedMeetingImage() {
        XLog.Log.e(TAG, "url: " + uploadPath);
        try {
            HttpPost httppost = new HttpPost(uploadPath);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("attendenceSheetPhoto",
                    new FileBody(new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(attendanceSheetPath))));
            entity.addPart("eventPhoto",
                    new FileBody(new Compressor(FoMobilityApplication.getContext()).compressToFile(new File(eventPhotoPath))));
            httppost.setEntity(entity);
            AuthTokenUtil.addHeaderToHttpConn(httppost);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(execute(httppost), "UTF-8"))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                return builder.toString();
            }
        } catch (Exception ex) {
            XLog.Log.e(TAG,ex.getMessage(),ex);
        }finally {
            new File(attendanceSheetPath).delete();
            new File(eventPhotoPath).delete();
        }

        return null;
    }

    /**
     * Sends the multipart request through HttpURLConnection: httpclient's own SSL classes are shadowed by the
     * platform's legacy org.apache.http.conn.ssl copies, so DefaultHttpClient cannot open https connections.
     */
    private InputStream execute(HttpPost httppost) throws IOException {
        // Connects to the uploadPath field rather than the request's URI; the send methods build
        // the request from that same field.
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadPath).openConnection();
        conn.setDoOutput(true);
        for (Header header : httppost.getAllHeaders()) {
            conn.setRequestProperty(header.getName(), header.getValue());
        }
        // Content-Type is copied from the entity because it carries the multipart boundary that
        // writeTo uses to separate the parts.
        conn.setRequestProperty("Content-Type", httppost.getEntity().getContentType().getValue());
        try (OutputStream out = conn.getOutputStream()) {
            httppost.getEntity().writeTo(out);
        }
        // HttpURLConnection throws IOException here for an error status, which the send methods
        // catch, so they return null.
        return conn.getInputStream();
    }
}
