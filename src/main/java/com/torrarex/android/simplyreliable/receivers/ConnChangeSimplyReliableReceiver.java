/*
 * Broadcast receiver that turns each connectivity change into an internal connection-change
 * message. It asks ConnectivityManager for the active network, treats a missing or unconnected
 * network as down, picks the matching direction constant and hands the message to
 * SimplyReliableInfra for queueing.
 */
package com.torrarex.android.simplyreliable.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.constants.KeyConstants;
import com.torrarex.android.simplyreliable.message.InternalMessage;

public class ConnChangeSimplyReliableReceiver extends BroadcastReceiver {
	private static final String TAG = ConnChangeSimplyReliableReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Detects change in connectivity");
		
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
		boolean isDown = true; //By default local connection is down
		
		// getActiveNetworkInfo returns null when there is no active network, which leaves the
		// connection marked down.
		if(networkInfo!=null){
			isDown = !networkInfo.isConnected();
		}
		
                // Only two directions are produced: up-from-down unless the check above found the
                // connection down.
                int connectionChangeDirection = KeyConstants.CONNECTION_UP_FROM_DOWNED;
                
		if(isDown){
                    connectionChangeDirection = KeyConstants.CONNECTION_DOWNED_FROM_UP;
		}
		
		InternalMessage msg = InternalMessage.createInternalMsgForConnectionChange(connectionChangeDirection);
		SimplyReliableInfra.getInstance().addInternalMessageAcquiringLock(msg);	
                
		Log.i(TAG, "Added Connectivity change message in the Internal queue with local connection down " + isDown);

	}

}
