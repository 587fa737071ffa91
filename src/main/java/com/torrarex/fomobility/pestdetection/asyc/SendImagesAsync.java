package com.torrarex.fomobility.pestdetection.asyc;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.intf.LoginServiceInterface;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.pestdetection.util.CustomMultipartRequest;
import com.torrarex.fomobility.utils.AuthTokenUtil;
import com.torrarex.fomobility.webentities.WeAnalysis;
import com.torrarex.fomobility.webentities.WeAnalysisResult;
import com.torrarex.fomobility.webentities.WeError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Posts crop photos to the pest analysis URL as one multipart request (a part "image" per photo,
 * with the app's auth headers) and reads the answer as a WeAnalysis. The listener gets onProcess
 * before the upload, then onSuccess (the pests found are then in getAnalysisResults), or onFailure with a message
 * for the user.
 * The paths given to execute may be plain paths or file Uri strings; null ones are skipped, and
 * when none is left the photos in the application's photo list are sent.
 */
public class SendImagesAsync extends AsyncTask<String, Void, String> {

    private static final String TAG = SendImagesAsync.class.getSimpleName();
    // Several photos take far longer to upload than Volley's default timeout.
    private static final int TIMEOUT_MS = 60000;
    private static final String MSG_CONNECTION_PROBLEM = "Problem while connecting server";
    private static final String MSG_NO_INTERNET = "No internet connection";

    private final Context context;
    private final String url;
    private final LoginServiceInterface listener;
    private final List<String> photoList;
    private final List<WeAnalysisResult> analysisResults = new ArrayList<>();

    public SendImagesAsync(Context context, String url, LoginServiceInterface listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        // Copied now, because the screens clear the application's list when they close.
        photoList = new ArrayList<>(((FoMobilityApplication) context.getApplicationContext()).getPhotoUriList());
    }

    @Override
    protected void onPreExecute() {
        listener.onProcess();
    }

    @Override
    protected String doInBackground(String... imagePaths) {
        List<File> images = new ArrayList<>();
        for (String imagePath : imagePaths) {
            if (imagePath != null) {
                images.add(new File(Uri.parse(imagePath).getPath()));
            }
        }
        if (images.isEmpty()) {
            for (String photo : photoList) {
                images.add(new File(photo));
            }
        }
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        CustomMultipartRequest request = new CustomMultipartRequest(Request.Method.POST, context, url, future, future,
                images, new HashMap<String, String>(), AuthTokenUtil.getHeaderForVolley());
        NetworkController.getInstance().addToRequestQueue(request, new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        try {
            JSONObject response = future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            WeAnalysis analysis = new Gson().fromJson(response.toString(), WeAnalysis.class);
            if (analysis.getError() != null) {
                return getMessage(analysis.getError());
            }
            if (analysis.getAnalysisResults() != null) {
                analysisResults.addAll(analysis.getAnalysisResults());
            }
            XLog.Log.i(TAG, "Analysis results: " + analysisResults.size());
            return null;
        } catch (InterruptedException | TimeoutException | JsonSyntaxException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return MSG_CONNECTION_PROBLEM;
        } catch (ExecutionException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            VolleyError error = (VolleyError) e.getCause();
            if (error instanceof NoConnectionError) {
                return MSG_NO_INTERNET;
            }
            if (error != null && error.networkResponse != null) {
                try {
                    return getMessage(new Gson().fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), WeError.class));
                } catch (JsonSyntaxException jsonException) {
                    XLog.Log.e(TAG, jsonException.getMessage(), jsonException);
                }
            }
            return MSG_CONNECTION_PROBLEM;
        }
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage == null) {
            listener.onSuccess();
        } else {
            listener.onFailure(errorMessage);
        }
    }

    /** The pests the analysis found, once onSuccess has been called. */
    public List<WeAnalysisResult> getAnalysisResults() {
        return analysisResults;
    }

    private String getMessage(WeError error) {
        if (error == null || error.getHumanizedMessage() == null || error.getHumanizedMessage().isEmpty()) {
            return MSG_CONNECTION_PROBLEM;
        }
        return error.getHumanizedMessage();
    }
}
