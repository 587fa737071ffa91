/*
 * Each creation uploads one image path: onCreate reads the path and the crop id, builds the upload
 * URL and starts SendImagesAsync, which reports back through onProcess, onSuccess and onFailure.
 * Those callbacks toggle a blocking spinner on the UI thread through showDialog, and a success
 * fills the list that this activity shares with PestAdapter. The crop id survives recreation
 * through the saved instance state, and onDestroy cancels the running upload and dismisses the
 * spinner.
 */
package com.torrarex.fomobility.pestdetection.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.intf.LoginServiceInterface;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.pestdetection.adapter.PestAdapter;
import com.torrarex.fomobility.pestdetection.asyc.SendImagesAsync;
import com.torrarex.fomobility.utils.ExceptionUtil;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.webentities.WeAnalysisResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Uploads the chosen image with crop, employee, geography and village codes, then lists the pests found with their
 * products, or the no-result panel. Closes itself when the upload fails, clearing the shared photo list either way.
 */
public class ResultActivity extends AppCompatActivity implements LoginServiceInterface, View.OnClickListener {
    private static final String TAG = ResultActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private RelativeLayout rltNoResult;
    private PestAdapter pestAdapter;
    /**
     * This is the same list instance that is handed to PestAdapter, so adding to it and then
     * notifying the adapter updates the screen.
     */
    private List<WeAnalysisResult> pestList;
    private Context context;
    private FoMobilityApplication appContext;
    private long cropId;
    private ProgressDialog progressDialog;
    private SendImagesAsync sendImagesAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_acticity);
        context = this;
        pestList = new ArrayList<>();
        appContext = (FoMobilityApplication) getApplicationContext();
        initViews();

        String imagePath = getIntent().getStringExtra("pest_img");
        // After recreation the saved id takes priority; a fresh launch without the extra uses 0.
        if (savedInstanceState != null) {
            cropId = savedInstanceState.getLong("crop id");
        } else {
            cropId = getIntent().getLongExtra("crop id", 0);
        }
        try {
            sendImageTOServer(imagePath, cropId);
        } catch (UnsupportedEncodingException e) {
            ExceptionUtil.logException(e, true, UnsupportedEncodingException.class, "Error while creating image URL");
        }
    }

    private void sendImageTOServer(String imagePath, long plantId) throws UnsupportedEncodingException {
        // LinkedHashMap keeps insertion order, so the query string lists employeeCode,
        // geographyCode, plantId and villageCode in that order; a crop id of -1 is sent as
        // plantId=-1.
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("employeeCode", FoMobilityApplication.getAppOwner().getCode());
        param.put("geographyCode", FoMobilityApplication.getAppOwner().getGeo().getGeoCode());
        param.put("plantId", String.valueOf(plantId));
        param.put("villageCode", FoMobilityApplication.getLastVillage().getGeoCode());
        String url = "https://server.example/AppServWeb/api/FOMobilityAppWebService/plant-image"
                + NetworkController.getQueryParams(param);
        XLog.Log.i(TAG, "url " + url);
        // This activity is the task's LoginServiceInterface callback; the field keeps the task so
        // its results can be read in onSuccess and it can be cancelled in onDestroy.
        sendImagesAsync = new SendImagesAsync(context, url, this);
        sendImagesAsync.execute(imagePath);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        Button btnCall = findViewById(R.id.btn_call);
        Button btnRetry = findViewById(R.id.btn_retry);
        btnCall.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        rltNoResult = findViewById(R.id.rlt_no_result);
        recyclerView = findViewById(R.id.recycler_view_pest);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        pestAdapter = new PestAdapter(pestList, context);
        recyclerView.setAdapter(pestAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading weed image(s)...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The dialog is not cancelable, so the spinner stays until an upload callback hides it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XLog.Log.i(TAG, "onsuccess");
                progressDialog.cancel();
                appContext.getPhotoUriList().clear();
                ToastMaker.getInstance().createToast("Image(s) uploaded successfully.");
                // Results are appended rather than replaced; an empty analysis leaves the list
                // empty and reveals the no-result panel.
                pestList.addAll(sendImagesAsync.getAnalysisResults());
                pestAdapter.notifyDataSetChanged();
                rltNoResult.setVisibility(pestList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onProcess() {
        showDialog(true);
    }

    @Override
    public void onFailure(String msg) {
        // The spinner is hidden and the message shown first, and the finish call is then posted to
        // the UI thread.
        showDialog(false);
        ToastMaker.getInstance().createToast(msg);
        appContext.getPhotoUriList().clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void showDialog(final boolean dialogVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogVisible) progressDialog.show();
                else progressDialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The call button opens the dialer with a fixed number, and the retry button only closes
        // this screen.
        if (id == R.id.btn_call) {
            Dialer dialer = new Dialer(context);
            dialer.showDialer("5550100123");
        } else if (id == R.id.btn_retry) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A screen made again after a configuration change starts the upload anew, with these photos.
        if (isFinishing()) {
            appContext.getPhotoUriList().clear();
        }
        // Requests cancellation of an upload that is still running, so it does not report into
        // this destroyed screen; dismissing the dialog avoids leaking its window.
        if (sendImagesAsync != null) {
            sendImagesAsync.cancel(true);
        }
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated screen uploads for the same crop.
        outState.putLong("crop id", cropId);
    }
}
