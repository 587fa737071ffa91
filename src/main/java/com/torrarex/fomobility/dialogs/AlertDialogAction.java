package com.torrarex.fomobility.dialogs;

import android.app.Dialog;

import com.torrarex.fomobility.intf.DialogButtonInterface;

/**
 * Dialog button action which dismisses the dialog on a positive click
 */
public class AlertDialogAction implements DialogButtonInterface {

    @Override
    public void onPositiveClick(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Does nothing, so a negative click leaves the dialog open.
     */
    @Override
    public void onNegativeClick(Dialog dialog) {

    }
}
