/*
 * Shows and dismisses the app's dialog fragments on an activity's fragment manager.
 * showDialogFragment maps a dialog-type constant to a LoadingDialog or MessageDialog and tags it
 * with the type number, so dismissDialogFragment can later find the same fragment by that tag. Two
 * static flags are shared with callers through the setters, and every close path in this class
 * sets both to false. The error and no-connection dialogs are closed by their own OK button rather
 * than by type.
 */
package com.torrarex.fomobility.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.constant.DialogConstants;

/**
 * dialog utility class
 */
public class FoDialogFragments {
    /**
     * Callers raise both flags through the setters; nothing in this class sets them true, and each
     * dismiss path here resets them.
     */
    private static boolean showDialog = false;
    private static boolean dialogToBeShown = false;

    public static boolean isShowDialog() {
        return showDialog;
    }

    public static void setShowDialog(boolean showDialog) {
        FoDialogFragments.showDialog = showDialog;
    }

    public static boolean isDialogToBeShown() {
        return dialogToBeShown;
    }

    public static void setDialogToBeShown(boolean dialogToBeShown) {
        FoDialogFragments.dialogToBeShown = dialogToBeShown;
    }

    private FoDialogFragments() {

    }

    /**
     * The dialog_message layout is inflated with no parent, so MessageDialog takes its custom-view
     * path and the View listener below is attached to that layout's btn_ok.
     */
    public static void showErrorDialog(String errorMsg, Activity activityContext) {

        final MessageDialog messageDialog = MessageDialog.newInstance("Error",
                errorMsg, activityContext.getLayoutInflater().inflate(R.layout.dialog_message, null));
        messageDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog = false;
                dialogToBeShown = false;
                messageDialog.dismiss();

            }
        });
        // Fixed tag "1", so dismissDialogFragment with a type of 1 would look this dialog up.
        messageDialog.show(activityContext.getFragmentManager(), "1");

    }

    public static void showDialogFragment(int dialogType, Activity context) {

        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // dialog types: 2 = logging in, 3 = no connection, 6 = loading, 7 = syncing
        switch (dialogType) {
            case DialogConstants.DIALOG_LOADING:
                LoadingDialog loadingDialog = LoadingDialog.newInstance("Loading...", false);
                loadingDialog.setCancelable(false);
                // The tag is the type number as decimal text; dismissDialogFragment builds the
                // same string to find it. LoadingDialog.show logs and swallows any exception
                // raised while showing.
                loadingDialog.show(fragmentManager, Integer.toString(dialogType));
                break;

            case DialogConstants.DIALOG_AUTH:

                LoadingDialog loadingDialog2 = LoadingDialog.newInstance("Logging in ...", false);
                loadingDialog2.show(fragmentManager, Integer.toString(dialogType));
                loadingDialog2.setCancelable(false);
                break;

            case DialogConstants.DIALOG_SYNCING:
                LoadingDialog syncDialog = LoadingDialog.newInstance("Syncing data...", false);
                syncDialog.setCancelable(false);
                syncDialog.show(fragmentManager, Integer.toString(dialogType));
                break;

            case DialogConstants.DIALOG_UNABLE_TO_CONNECT:
                MessageDialog messageDialog = MessageDialog.newInstance("Oops", "Seems that the internet connection is not available !"
                        , context.getLayoutInflater().inflate(R.layout.dialog_message, null));
                // Shown with an empty tag, so dismissDialogFragment cannot reach it by type.
                showNoConnectionDialog(messageDialog, fragmentManager);
                break;
        }
        // A type that matches no case shows nothing and still reaches this commit.
        ft.commitAllowingStateLoss();
    }

    public static void showNoConnectionDialog(final MessageDialog messageDialog, FragmentManager manager) {
        messageDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog = false;
                dialogToBeShown = false;
                messageDialog.dismiss();

            }
        });
        messageDialog.show(manager, "");
    }

    public static void dismissDialogFragment(int dialogType, Activity context) {
        XLog.Log.i("LoginActivity", " in dismiss dialog fragment: " + dialogType);
        FragmentManager fragmentManager = context.getFragmentManager();
        // Null when no fragment carries this tag, for example when the type was never shown or is
        // already gone; the flags then stay as they were.
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(Integer.toString(dialogType));
        if (dialogFragment != null) {
            showDialog = false;
            dialogToBeShown = false;
            dialogFragment.dismiss();
        }
    }
}
