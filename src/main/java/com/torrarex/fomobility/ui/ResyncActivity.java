/*
 * Lists counts of data not yet synced and lets the user start a resync, then reacts to the
 * outcome. Tapping the resync image checks the network, runs a ResyncTask with this activity as
 * its listener, shows a syncing dialog and hides the button. Results arrive either through the
 * listener callbacks or through a local broadcast carrying sync_status, and both paths end in
 * onSuccessfulSync or onFailure. Dialog state lives in static FoDialogFragments flags, so onPause
 * can dismiss the dialog and onResume can show it again while FoMobSharedPrefs reports a resync.
 * When nothing remains unsynced the screen closes itself.
 */
package com.torrarex.fomobility.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.UnsyncDataAdapter;
import com.torrarex.fomobility.aynctasks.ResyncTask;
import com.torrarex.fomobility.constant.DialogConstants;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.dialogs.FoDialogFragments;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.services.SyncService;
import com.torrarex.fomobility.ui.classes.VDUnsyncedData;

import java.util.ArrayList;
import java.util.List;

public class ResyncActivity extends AppCompatActivity implements ResyncTask.ResyncTaskListener {



    private ListView lstUnsyncedData;
    private List<VDUnsyncedData> unsyncedDataList;
    private UnsyncDataAdapter unsyncDataAdapter;
    private ImageView imgResync;
    private ResyncTask resyncTask;
    private ResyncActivity mActivityContext;
    private NetworkController networkController;
    private SyncService syncService;
    private Toolbar toolbar;
    private LocalBroadcastManager localBroadcastManager;
    //onResyncIntentServiceSuccess
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int status;
            status = intent.getIntExtra("sync_status", 0);
            if (status == -1) {
                // Posting to the main looper keeps the dialog, toast and list updates on the UI
                // thread.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccessfulSync();
                    }
                });
            } else {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFailure();
                    }
                });

            }

        }
    };


    /**
     * Registered in onCreate and removed in onDestroy, so media events are handled even while
     * paused. A running media task hides the resync button, and a finished upload refreshes or
     * closes the screen.
     */
    private BroadcastReceiver onMediaSuccessfullyUploadBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("media_uploaded_successfully")) {
                    onMediaSuccessUpload();

                } else if (intent.getAction().equals("media_task_running")) {
                    hideSyncButton();
                }
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityContext = this;
        setContentView(R.layout.activity_resync);

        lstUnsyncedData = findViewById(R.id.lst_unsync_data);
        toolbar = findViewById(R.id.toolbar);
        imgResync = findViewById(R.id.img_resync);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        syncService = new SyncService();

        unsyncedDataList = new ArrayList<VDUnsyncedData>();
        // The empty list created above is replaced at once by the service result.
        unsyncedDataList = syncService.getUnsyncedDataListCount();
        unsyncDataAdapter = new UnsyncDataAdapter(mActivityContext);
        unsyncDataAdapter.setData(unsyncedDataList);
        lstUnsyncedData.setAdapter(unsyncDataAdapter);


        imgResync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkController = NetworkController.getInstance();

                // Without a connection only a toast is shown and the button stays visible.
                if (networkController.isNetworkConnected()) {
                    resyncTask = new ResyncTask(getApplicationContext(), ResyncActivity.this);
                    resyncTask.execute();
                    // The show flag marks the dialog as active. onBackPressed refuses to leave
                    // while it is set, and onPause uses it to decide whether to dismiss and
                    // remember the dialog.
                    FoDialogFragments.setShowDialog(true);
                    FoDialogFragments.showDialogFragment(DialogConstants.DIALOG_SYNCING, mActivityContext);
                    hideSyncButton();
                } else {
                    Toast.makeText(mActivityContext, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }

            }
        });

        localBroadcastManager = LocalBroadcastManager.getInstance(mActivityContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("media_uploaded_successfully");
        intentFilter.addAction("media_task_running");
        localBroadcastManager.registerReceiver(onMediaSuccessfullyUploadBroadcastReceiver, intentFilter);
    }

    private void updateList() {
        unsyncedDataList = new ArrayList<VDUnsyncedData>();
        unsyncedDataList = syncService.getUnsyncedDataListCount();
        unsyncDataAdapter.setData(unsyncedDataList);
        unsyncDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();



        // Listens for the result broadcast only while in the foreground; a result sent while
        // paused is not received by this receiver.
        IntentFilter filter = new IntentFilter("com.torrarex.fomobility.services.ResyncIntentService");
        LocalBroadcastManager.getInstance(mActivityContext).registerReceiver(
                receiver, filter);

        boolean isResyncing = FoMobSharedPrefs.getInstance().getReSyncStatus();

        //if dialog fragment to be shown
        if (FoDialogFragments.isDialogToBeShown() && isResyncing) {

            FoDialogFragments.setShowDialog(true);
            FoDialogFragments.showDialogFragment(DialogConstants.DIALOG_SYNCING, mActivityContext);
        } else {
            if (!syncService.isDataUnSynced()) {
                super.onBackPressed();
            }
        }

        // The list is refreshed on every resume so that counts changed elsewhere are shown.
        updateList();


    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(mActivityContext).unregisterReceiver(receiver);

        // The dialog is dismissed while paused, and dialogToBeShown is set so onResume can show it
        // again. Clearing the show flag lets back navigation work in the meantime.
        if (FoDialogFragments.isShowDialog()) {
            FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_SYNCING, mActivityContext);
            FoDialogFragments.setDialogToBeShown(true);
            FoDialogFragments.setShowDialog(false);


        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the syncing dialog is flagged as shown.
        if (!FoDialogFragments.isShowDialog()) {
            super.onBackPressed();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    public void onSuccessfulSync() {
        // Call Whenever success
        FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_SYNCING, mActivityContext);
        Toast.makeText(mActivityContext, getResources().getString(R.string.data_synced_successfully), Toast.LENGTH_SHORT).show();
        // Closes the screen when the service reports no unsynced data; otherwise reloads the
        // counts into the adapter.
        if (!syncService.isDataUnSynced()) {
            onBackPressed();
        } else {
            unsyncedDataList = syncService.getUnsyncedDataListCount();
            unsyncDataAdapter.setData(unsyncedDataList);
            unsyncDataAdapter.notifyDataSetChanged();
        }
    }


    public void onMediaSuccessUpload() {
        // Call Whenever success
        if (!syncService.isDataUnSynced()) {
            onBackPressed();
        } else {
            unsyncedDataList = syncService.getUnsyncedDataListCount();
            unsyncDataAdapter.setData(unsyncedDataList);
            unsyncDataAdapter.notifyDataSetChanged();
        }
    }

    public void onFailure() {
        // Call Whenever error
        FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_SYNCING, mActivityContext);
        Toast.makeText(mActivityContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();


        // Restores the button and the resync title so the user can try again.
        showSyncButton();

    }




    @Override
    protected void onDestroy() {
        if (resyncTask != null) {
            // Cancel is requested unless the task is both already cancelled and finished; passing
            // true allows its running thread to be interrupted.
            if (!resyncTask.isCancelled() || resyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                resyncTask.cancel(true);
            }
        }
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(onMediaSuccessfullyUploadBroadcastReceiver);

    }

    @Override
    public void onSyncSuccess() {
        onSuccessfulSync();
    }

    @Override
    public void onSyncFailure() {
        onFailure();
    }

    /**
     * Acts only while the button is visible, so repeated calls from the click and the media
     * broadcast show the progress toast once per hide.
     */
    public void hideSyncButton() {

        if (imgResync.getVisibility() == View.VISIBLE) {
            imgResync.setVisibility(View.GONE);
            toolbar.setTitle(getString(R.string.title_activity_syncing));
            Toast.makeText(this, getString(R.string.txt_resyc_progress_message), Toast.LENGTH_LONG).show();

        }
    }

    public void showSyncButton() {
        //show the button which is hidden

        imgResync.setVisibility(View.VISIBLE);

        toolbar.setTitle(getString(R.string.title_activity_resync));
    }
}
