/*
 * Base of the outgoing messages, identified by transaction id, with dependencies on other messages
 * kept as MessageDependency records. addDependency requires the other message to have a nonzero id
 * and switches this one to the dependency send mode. recoverTransientProperties refreshes each
 * record by asking the MessageFactory pool for the target's state, and isAllMsgDependencyFulfilled
 * then reads the stored flags. equals and hashCode look only at the class and the transaction id.
 */
package com.torrarex.android.simplyreliable.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Message implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 until set; addDependency treats 0 as not yet sent.
	 */
	private long transactionId;
	
	public void setTransactionId(long txId){
		this.transactionId = txId;
	}
	
	public long getTransactionId(){
		return transactionId;
	}

	public abstract boolean isValidCallback(BaseCallback callback);

	public abstract void destroyMsg();
	
	/**
	 * Ordered values: the pool and the dependency check treat any state at or above STATE_EXECUTED
	 * as finished.
	 */
	public static final int STATE_INIT = 1;
	public static final int STATE_READY_TO_BE_SENT = 2;
	public static final int STATE_SCHEDULED_FOR_SERVER = 3;
	public static final int STATE_RECEIVED_BY_SERVER = 4;
	public static final int STATE_FORCED_WAIT = 5;
	public static final int STATE_EXECUTED= 6;
	public static final int STATE_DESTROYED = 7;
	
	/**
	 * The default is PARALLEL; addDependency switches a message to MESSAGE_DEPENDANCY.
	 */
	public static final int SEND_EXEC_MODE_PARALLEL = 1;
	public static final int SEND_EXEC_MODE_MESSAGE_DEPENDANCY = 2;
	public static final int SEND_EXEC_MODE_SEQUENTIAL_BY_TIME = 3;


	private List<MessageDependency> dependsOnMessageList = new ArrayList<MessageDependency>();
	/**
	 * Creation time in milliseconds; MessageFactory sorts its query results by it, newest first.
	 */
	private long timestamp = new Date().getTime();
	private int sendAndExecMode = SEND_EXEC_MODE_PARALLEL;

	public int getSendAndExecMode() {
		return sendAndExecMode;
	}

	public void setSendAndExecMode(int sendAndExecMode) {
		this.sendAndExecMode = sendAndExecMode;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	/**
	 * @return the dependsOnMessageList
	 */
	public List<MessageDependency> getDependsOnMessageList(){
		return dependsOnMessageList;
	}

	/**
	 * @param msgDependencyList the dependsOnMessageList to set
	 */
	public void setDependsOnMessageList(List<MessageDependency> msgDependencyList) {
		this.dependsOnMessageList = msgDependencyList;
	}
	
	
	/**
	 * An empty list yields true; the flags are read as last refreshed, not rechecked against the
	 * pool.
	 */
	public synchronized boolean isAllMsgDependencyFulfilled(){
		
		for(MessageDependency messageDependency:dependsOnMessageList)
			if(messageDependency.isDependencyFulfilled() == false)
				return false;
		
		return true;
		
	}
	
	/**
	 * Compares ids copied when each dependency was created, not the other message's current id.
	 */
	public boolean doesDependOn(Message otherMessage) {
		for (MessageDependency messageDependency : dependsOnMessageList) {
			if (messageDependency.getTransactionId() == otherMessage.getTransactionId())
				return true;
		}
		return false;
	}


	/**
	 * Refreshes the fulfilled flag of every dependency in the dependency list.
	 */
	public void recoverTransientProperties() {
		// Each call looks the targets up in MessageFactory; records already fulfilled are skipped.
		for (MessageDependency messageDependency : this.dependsOnMessageList) {
			messageDependency.updateDependency();
		}		
	}
	
	
	@Override
	public boolean equals(Object other){
        if (other == this) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;
        
		return (this.getTransactionId() == ((Message) other).getTransactionId());
	}
		
	@Override
	public int hashCode(){
		// Keeps the low 32 bits of the id; equal ids still give equal hashes, as equals requires.
		return (int) this.getTransactionId();
	}
	
	public void addDependency(Message otherMsg) {
		// Rejected because MessageDependency copies the id at this moment and never reads it
		// again.
		if(otherMsg.getTransactionId() == 0) {
			throw new IllegalStateException("The message on which you depend has not yet been sent to the SimplyReliable" +
					"infrastructure. Did you call sendMessage() on the message instance?");
		}
		MessageDependency messageDependency = new MessageDependency(otherMsg, false);
		this.getDependsOnMessageList().add(messageDependency);
		// Overrides any send mode chosen earlier.
		this.setSendAndExecMode(Message.SEND_EXEC_MODE_MESSAGE_DEPENDANCY);
	}
	

}
