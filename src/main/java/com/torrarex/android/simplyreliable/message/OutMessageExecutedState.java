/*
 * Finishes a handled message: it is taken off its outbound queue, switched to the destroyed state
 * and has its stored record deleted before the normal outbound queue is scanned, so the scan never
 * finds it. Waiting messages are then started according to their send mode.
 */
package com.torrarex.android.simplyreliable.message;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.queues.OutboundQueue;

@SuppressWarnings("serial")
class OutMessageExecutedState extends OutMessageState{

	private static final long serialVersionUID = 1L;
	
	private static final String TAG = OutMessageExecutedState.class.getSimpleName(); 
	
	public OutMessageExecutedState() {
		super(Message.STATE_EXECUTED);
	}
	
	@Override
	public void execute(OutMessage msgObjectCallee){
		SimplyReliableInfra simplyReliableInfra = SimplyReliableInfra.getInstance();
		msgObjectCallee.removeFromAppropriateQueue(simplyReliableInfra.getOutboundQueue(), simplyReliableInfra.getBigdataOutboundQueue());
		msgObjectCallee.destroyMsg();
		msgObjectCallee.deleteObject();
		//Check for any waiting message
		OutboundQueue outboundQueue = simplyReliableInfra.getOutboundQueue();
		OutboundQueue.OutboundQueueIterator outboundQueueIterator = outboundQueue.iterator();
		OutMessage waitingMsg = null;
		// Only the message at the head of the queue is started in the send ASAP, execute parallel mode
		boolean isFirstMsg = true;
		while(outboundQueueIterator.hasNext()){
			waitingMsg = outboundQueueIterator.getNext();
			// Only the queue head, and only while below the scheduled state, is started in
			// sequential-by-time mode. Later messages reach just the dependency branch, which also
			// serves the head when the first test fails.
			if(isFirstMsg && waitingMsg.getSendAndExecMode() == Message.SEND_EXEC_MODE_SEQUENTIAL_BY_TIME && waitingMsg.getState().getCurrentState() < Message.STATE_SCHEDULED_FOR_SERVER ){
				waitingMsg.execute();
			}
			else if(waitingMsg.getSendAndExecMode() == Message.SEND_EXEC_MODE_MESSAGE_DEPENDANCY && waitingMsg.doesDependOn(msgObjectCallee)){
				waitingMsg.markAndUpdateDependencyFulfilled(msgObjectCallee);
				if(waitingMsg.isAllMsgDependencyFulfilled()){
					waitingMsg.updateMsgComponents();
					waitingMsg.execute();
				}	
			}
			isFirstMsg = false;
		}	
	}	
}
