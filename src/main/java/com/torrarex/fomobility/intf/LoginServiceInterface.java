/*
 * Callback for three outcomes: in progress, failure with a message, or success.
 */
package com.torrarex.fomobility.intf;

public interface LoginServiceInterface {
    public void onProcess();
    public void onFailure(String errorMsg);
    public void onSuccess();
}
