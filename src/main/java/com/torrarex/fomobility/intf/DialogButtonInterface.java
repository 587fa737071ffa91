/*
 * Callback pair for positive and negative clicks, each given the Dialog.
 */
package com.torrarex.fomobility.intf;

import android.app.Dialog;

public interface DialogButtonInterface {
    void onPositiveClick(Dialog dialog);

    void onNegativeClick(Dialog dialog);
}
