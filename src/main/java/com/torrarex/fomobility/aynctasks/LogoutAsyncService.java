/*
 * Logs the user out in the background. When the network is reachable it clears the application's
 * data for the given activity and returns true; otherwise it shows the unable-to-connect dialog
 * and returns false. In both cases onPostExecute dismisses the loading dialog.
 */
package com.torrarex.fomobility.aynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.DialogConstants;
import com.torrarex.fomobility.dialogs.FoDialogFragments;
import com.torrarex.fomobility.network.NetworkController;

public class LogoutAsyncService extends AsyncTask<Void, Void, Boolean>{

    private Activity activity;

    public LogoutAsyncService(Activity activity){
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // If network connection is not present then display error dialog and return from here
        if(!NetworkController.getInstance().isNetworkConnected()) {
            FoDialogFragments.showDialogFragment(DialogConstants.DIALOG_UNABLE_TO_CONNECT, activity);
            return false;
        }

        // Clearing runs only after the connectivity check passes, so a logout attempted offline
        // leaves the stored data in place.
        FoMobilityApplication.clearData(activity);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSent) {
        super.onPostExecute(isSent);
        FoDialogFragments.dismissDialogFragment(DialogConstants.DIALOG_LOADING, activity);
    }

}
