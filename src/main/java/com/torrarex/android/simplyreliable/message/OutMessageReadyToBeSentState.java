/*
 * Waits for permission to send: when shouldSendMsg agrees, the message is switched in memory,
 * without persisting, to scheduled and executed again; otherwise it stays ready for a later
 * execute call.
 */
package com.torrarex.android.simplyreliable.message;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;

@SuppressWarnings("serial")
class OutMessageReadyToBeSentState extends OutMessageState{

	private static final long serialVersionUID = 1L;
	
	public OutMessageReadyToBeSentState() {
		super(Message.STATE_READY_TO_BE_SENT);
	}
	
	@Override
	public void execute(OutMessage msgObjectCallee){
			if(SimplyReliableInfra.getInstance().shouldSendMsg(msgObjectCallee)){
				// scheduled for server
				msgObjectCallee.setState(Message.STATE_SCHEDULED_FOR_SERVER);
				msgObjectCallee.execute();
			}			
	}
}
