/*
 * Moves an outgoing message's network call off the calling thread. It builds a ServerCallRunnable
 * from the message plus the shared infra's root URL and custom headers, then starts it on a new
 * thread. execute returns at once, before the call completes, and another part of the program
 * handles the outcome.
 */
package com.torrarex.android.simplyreliable.message;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.constants.KeyConstants;
import com.torrarex.android.simplyreliable.runnables.ServerCallRunnable;

class OutMessageScheduledForServerState extends OutMessageState {

	private static final long serialVersionUID = 1L;

	public OutMessageScheduledForServerState() {
		super(Message.STATE_SCHEDULED_FOR_SERVER);
	}

	/**
	 * @see com.torrarex.android.simplyreliable.message.OutMessageState#execute(com.torrarex.android.simplyreliable.message.OutMessage)
	 */
	@Override
	public void execute(OutMessage msg) {
		SimplyReliableInfra sReliableInfra = SimplyReliableInfra.getInstance();
		// initialize the ServerCallRunnable object
		Runnable serverCallRunnable = new ServerCallRunnable(msg, sReliableInfra.getRootUrl(), sReliableInfra.getCustomHeaders());
		// create a new thread to run this ServerCallRunnable
		Thread msgThread = new Thread(serverCallRunnable);
		// Set before start() so the thread runs at the network priority from its first
		// instruction.
		msgThread.setPriority(KeyConstants.NETWORK_CALL_THREAD_PRIORITY);
		// start the thread
		msgThread.start();
	}
}
