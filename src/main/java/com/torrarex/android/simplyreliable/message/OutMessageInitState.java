/*
 * Starting state: once the resource path is marked initialized, the message is persisted as ready
 * to be sent and, if the infrastructure allows, moved in memory to scheduled and run again;
 * otherwise it stays here.
 */
package com.torrarex.android.simplyreliable.message;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;

@SuppressWarnings("serial")
class OutMessageInitState extends OutMessageState{

	private static final long serialVersionUID = 1L;
	
	private static final String TAG = OutMessageInitState.class.getSimpleName(); 
	
	public OutMessageInitState() {
		super(Message.STATE_INIT);
	}
	
	@Override
	public void execute(OutMessage msgObjectCallee){
		if(msgObjectCallee.areAllMsgComponentsInitialized()){
			// ready to be sent
			msgObjectCallee.setAndUpdateState(Message.STATE_READY_TO_BE_SENT);
			if(SimplyReliableInfra.getInstance().shouldSendMsg(msgObjectCallee)){
				// scheduled for server
				msgObjectCallee.setState(Message.STATE_SCHEDULED_FOR_SERVER);
				msgObjectCallee.execute();
			}
		} 
		
	}	
}
