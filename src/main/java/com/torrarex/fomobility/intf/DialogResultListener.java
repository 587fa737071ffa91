/*
 * Dialog callback whose positive click also carries a Bundle; RATING is a string constant declared
 * with it.
 */
package com.torrarex.fomobility.intf;

import android.app.Dialog;
import android.os.Bundle;

public interface DialogResultListener {

    public static final String RATING = "RATING";

    void onPositiveClick(Dialog dialog, Bundle bundle);

    void onNegativeClick(Dialog dialog);
}
