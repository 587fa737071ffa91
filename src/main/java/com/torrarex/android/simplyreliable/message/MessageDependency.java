package com.torrarex.android.simplyreliable.message;

import java.io.Serializable;

/**
 * Stores the other message's transaction id rather than the message, so serializing a dependency
 * does not pull in the other message.
 */
public class MessageDependency implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean dependencyFulfilled;
	private long transactionId;
	
	public MessageDependency(Message otherMsgOnWhichWeDepend, boolean dependencyFulfilled) {
		if (otherMsgOnWhichWeDepend == null)
			throw new NullPointerException("The Message object passed in the MessageDependency cannot be null");
		this.dependencyFulfilled = dependencyFulfilled;
		// The id is copied now, so later changes to the other message's id are not seen.
		this.transactionId = otherMsgOnWhichWeDepend.getTransactionId();
	}

	public boolean isDependencyFulfilled(){
		return this.dependencyFulfilled;
	}


	public void setDependencyFulfilled(boolean dependencyFulfilled) {
		this.dependencyFulfilled = dependencyFulfilled;
	}


	/**
	 * @return the transactionId
	 */
	public long getTransactionId() {
		return transactionId;
	}
	
	
	/** Marks the dependency as fulfilled once the message it refers to is no longer
	 * pending in the MessageFactory: gone from it, or executed. Nothing is checked if it is
	 * already fulfilled.
	 */
	public void updateDependency() {
		if (this.dependencyFulfilled)
			return;
		OutMessage otherMsg = MessageFactory.getInstance().peekMessageByTransactionId(transactionId);
		// The factory keeps a message after it has been executed, so its state tells too. Once
		// true, the flag is never reset here.
		if (otherMsg == null || otherMsg.getState().getCurrentState() >= Message.STATE_EXECUTED)
			this.dependencyFulfilled = true;
	}
	
}
