/*
 * A result receiver that passes each result code and bundle it gets on to another receiver set
 * later; results that arrive before one is set are dropped.
 */
package com.torrarex.fomobility.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class SyncReceiver extends ResultReceiver {
    private SyncReceiver receiver;

    public SyncReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(SyncReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
