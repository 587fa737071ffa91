/*
 * Callback for a multi-choice dialog: confirm with selected integers or cancel.
 */
package com.torrarex.fomobility.intf;

import java.util.List;

public interface MultiDialogInterface {
    void onPositiveClick(List<Integer> selectedItems);

    void onNegativeClick();
}
