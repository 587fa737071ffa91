/*
 * Callback that reports which dialog button was clicked, as an integer.
 */
package com.torrarex.fomobility.intf;

public interface SingleClickDialogInterface {

    void onButtonClick(int which);
}
