/*
 * Shows a dialog that cannot be cancelled and pushes the user to update the app, offering a sync
 * first when local data is unsynced. The constructor inflates dialog_force_update and routes both
 * buttons to onClick. The sync button passes the work to the caller's ForceUpgradeDialogInterface,
 * and the caller then calls updateSyncButtonVisibility and showSyncingMessage to show progress.
 * The update button opens the store page and then ends the process.
 */
package com.torrarex.fomobility.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.callback.ForceUpgradeDialogInterface;
import com.torrarex.fomobility.db.AppVersion;
import com.torrarex.fomobility.services.SyncService;

public class ForceUpdateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private final ForceUpgradeDialogInterface forceUpgradeDialogInterface;
    private final AppVersion appVersionDetails;
    private TextView txtSyncMsg;
    private View vwDivider;
    private Button btnSync;
    private Button btnUpdate;
    private ProgressBar progressbar;
    private SyncService syncService;


    public ForceUpdateDialog(Context context, AppVersion appVersionDetails,
                             ForceUpgradeDialogInterface forceUpgradeDialogInterface) {
        super(context);
        this.context = context;
        this.appVersionDetails = appVersionDetails;
        this.forceUpgradeDialogInterface = forceUpgradeDialogInterface;
        // Each dialog creates its own SyncService and only asks it whether data is unsynced.
        syncService = new SyncService();
        setContentView(R.layout.dialog_force_update);
        // Back presses and outside taps do not close it.
        setCancelable(false);
        initDialogViews();
    }

    private void initDialogViews() {

        TextView txtMessage = (TextView) findViewById(R.id.txt_message);
        txtSyncMsg = (TextView) findViewById(R.id.txt_sync_msg);
        vwDivider = (View) findViewById(R.id.vw_divider);
        txtSyncMsg.setVisibility(View.GONE);
        btnSync = (Button) findViewById(R.id.btnSync);
        btnUpdate = (Button) findViewById(R.id.btn_okay);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts visible; updateSyncButtonVisibility hides it when nothing is unsynced, and
        // otherwise leaves it showing while the sync message stays hidden.
        progressbar.setVisibility(View.VISIBLE);
        btnSync.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        updateSyncButtonVisibility();


        // Falls back to the bundled txt_msg_update_app text when there is no version record or it
        // has no update message.
        if (null != appVersionDetails && null != appVersionDetails.getUpdateMessage()) {
            txtMessage.setText(appVersionDetails.getUpdateMessage());
        } else {
            txtMessage.setText(R.string.txt_msg_update_app);
        }
    }

    /**
     * Public so the caller can check again after a sync ends; once isDataUnSynced is false, the
     * sync button, divider, message and spinner are all hidden.
     */
    public void updateSyncButtonVisibility() {
        if (!syncService.isDataUnSynced()) {
            btnSync.setVisibility(View.GONE);
            vwDivider.setVisibility(View.GONE);
            txtSyncMsg.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);

        } else {
            btnSync.setVisibility(View.VISIBLE);
            btnSync.setEnabled(true);

            vwDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSync:
                // Disabled to block repeat taps while a sync runs; the else branch of
                // updateSyncButtonVisibility enables it again.
                btnSync.setEnabled(false);
                txtSyncMsg.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.VISIBLE);
                forceUpgradeDialogInterface.onSyncButtonClick();
                break;
            case R.id.btn_okay:
                String appPackageName = context.getPackageName();
                try {
                    // Tries the Play Store app's market: link first; if no activity handles it,
                    // the https store page opens instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dismiss();
                // System.exit runs right after the store activity is started, so the app process
                // ends here.
                System.exit(0);
                break;
        }

    }

    /**
     * Toggles the sync message and spinner together, for example show(false) once a sync has
     * finished.
     */
    public void showSyncingMessage(boolean show) {

        if (show) {
            txtSyncMsg.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.VISIBLE);

        } else {
            txtSyncMsg.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
        }

    }
}
