package com.torrarex.fomobility.intf;

import android.os.Bundle;

/**
 * Callback pairing an int result code with a Bundle of data.
 */
public interface SyncReceiverInterface {


    /**
     * Receives a result code and its data.
     *
     * @param resultCode The result code.
     * @param resultData The data to transfer.
     */
    public void onReceiveResult(int resultCode, Bundle resultData);
}
