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
		super(Message.STATE_FORCED_WAIT);
	}
	
	/**
	 * Returning true from handleResponse moves the message to executed (6). Returning false
	 * persists forced wait (5). On the listed exceptions the state is left unchanged and status
	 * becomes 2.
	 */
	@Override
	public void execute(OutMessage msgObjectCallee){
		// 1 marks success, 2 marks failure
		int status = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_SUCCESS;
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
				msgObjectCallee.setAndUpdateState(Message.STATE_EXECUTED);
			}else{
				msgObjectCallee.setAndUpdateState(Message.STATE_FORCED_WAIT);
			}
		}catch(GetMessageResponseFileStorageException e){
			status = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
		}catch(BadResponseException e){
			status = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
		}catch(InvalidResponseCodeException e){
			status = InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL;
		}
		
		// Success or failure is published as the status says; the internal message (type 2) carries it too.
		if (status == InternalMessage.STATUS_CODE_RECEIVED_BY_SERVER_AND_SUCCESS) {
			SimplyReliableInfra.getInstance().publishMessageSentSuccess(msgObjectCallee);
		} else {
			SimplyReliableInfra.getInstance().publishMessageSentFailure(msgObjectCallee);
		}
		InternalMessage internalMessage = new InternalMessage(msgObjectCallee, InternalMessage.TYPE_OUT_MSG_RESULT, status);
	    SimplyReliableInfra.getInstance().addInternalMessage(internalMessage);
	}	
}
