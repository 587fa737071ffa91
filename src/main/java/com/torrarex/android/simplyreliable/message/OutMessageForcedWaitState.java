package com.torrarex.android.simplyreliable.message;

import com.torrarex.android.simplyreliable.SimplyReliableInfra;
import com.torrarex.android.simplyreliable.exception.BadResponseException;
import com.torrarex.android.simplyreliable.exception.GetMessageResponseFileStorageException;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;

@SuppressWarnings("serial")
class OutMessageForcedWaitState extends OutMessageState{

	private static final long serialVersionUID = 1L;

	private static final String TAG = OutMessageForcedWaitState.class.getSimpleName(); 
	
	public OutMessageForcedWaitState() {
		super(5);
	}
	
	/**
	 * Returning true from handleResponse moves the message to executed (6). Returning false
	 * persists forced wait (5). On the listed exceptions the state is left unchanged and status
	 * becomes 2.
	 */
	@Override
	public void execute(OutMessage msgObjectCallee){
		// 1 marks success, 2 marks failure
		int status = 1;
		boolean deleteMessage = true;
		try{
			deleteMessage = msgObjectCallee.handleResponse();
			/*
			 * The return value from handleResponse gives this method the information 
			 * about whether the message needs to be deleted from the queue and 
			 * persisted store
			 * 
			 * Return value of TRUE indicates that the message send is completed and the
			 * message reference needs to be deleted from the queue and persisted store
			 * Return value of FALSE indicates that the message send is NOT completed
			 * and the message reference needs to kept in the queue
			 */
			if(deleteMessage == true){
				msgObjectCallee.setAndUpdateState(6);
			}else{
				msgObjectCallee.setAndUpdateState(5);
			}
		}catch(GetMessageResponseFileStorageException e){
			status = 2;
		}catch(BadResponseException e){
			status = 2;
		}catch(InvalidResponseCodeException e){
			status = 2;
		}
		
		// Both calls run for every outcome; the internal message (type 2) carries the status.
		SimplyReliableInfra.getInstance().publishMessageSentSuccess(msgObjectCallee);
		InternalMessage internalMessage = new InternalMessage(msgObjectCallee, 2, status);
	    SimplyReliableInfra.getInstance().addInternalMessage(internalMessage);
	}	
}
