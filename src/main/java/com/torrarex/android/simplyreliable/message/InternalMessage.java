/*
 * Describes one internal event whose kind is one of the TYPE_ constants, stamped with a priority
 * and a creation time, and optionally carrying a message, a result code or a connection change
 * direction. Constructors that pick a priority make only TYPE_LOCAL_CONNECTION_CHANGE urgent. The
 * message-only constructor alone copies the message's async flag into persistInDb. Only the
 * connection direction has a setter, so the other values are fixed when the event is built.
 */
package com.torrarex.android.simplyreliable.message;

public class InternalMessage {

	public final static int TYPE_OUT_MSG = 1;
	public final static int TYPE_OUT_MSG_RESULT = 2;
	public final static int TYPE_RETRIAL_INTERVAL_REACHED = 3;
	public final static int TYPE_LOCAL_CONNECTION_CHANGE = 4;
	public final static int TYPE_MSG_COMPONENTS_INITIALIZED = 5;
	public final static int TYPE_CALL_BACK_PROCESSED_COMPLETELY = 6;
	
	public final static int PRIORITY_NORMAL = 1;
	public final static int PRIORITY_URGENT = 2;	
	
	/**
	 * Stored in statusCode, which only the three-argument constructor sets; elsewhere it stays 0
	 * and matches none of these.
	 */
	public final static int STATUS_CODE_RECEIVED_BY_SERVER_AND_SUCCESS = 1;
	public final static int STATUS_CODE_RECEIVED_BY_SERVER_AND_FAIL = 2;
	public final static int STATUS_CODE_CANNOT_REACH_SERVER = 3;
	

	
	private Message message;
	private int internalMessageType;
	private int priority;
	private long timestamp;
	private int statusCode;
	private int connectionChangeDirection;
	private boolean persistInDb; // taken from the message itself when built from a Message alone
	
	
	/**
	 * Delegates to the type-only constructor for timestamp and priority, then attaches the message
	 * and result code; persistInDb stays false.
	 */
	public InternalMessage(Message message, int internalMessageType, int statusCode) {
		this(internalMessageType);
		this.message = message;
		this.statusCode = statusCode;
	}
	
	public InternalMessage(Message message){
		this.message = message; 
		this.internalMessageType = TYPE_OUT_MSG;
		this.priority = PRIORITY_NORMAL;
		this.timestamp = System.currentTimeMillis(); 
		// Casts to OutMessage, so the message passed here must be one.
		if(internalMessageType == TYPE_OUT_MSG)
			this.persistInDb = ((OutMessage) message).isAsync();
	}
	
	/**
	 * Uses a caller-given timestamp instead of the current time and does not read the async flag,
	 * so persistInDb stays false.
	 */
	public InternalMessage(Message message, long timestamp){
		this.message = message; 
		this.internalMessageType = TYPE_OUT_MSG;
		this.priority = PRIORITY_NORMAL;
		this.timestamp = timestamp; 
	}
	
	/**
	 * For example, type 4 gets priority 2 and type 3 gets priority 1; the message stays null.
	 */
	public InternalMessage(int internalMessageType){
		this.internalMessageType = internalMessageType;
		this.timestamp = System.currentTimeMillis();
		if(internalMessageType != TYPE_LOCAL_CONNECTION_CHANGE)
			this.priority = PRIORITY_NORMAL;
		else
			this.priority = PRIORITY_URGENT;
	}
	
	public InternalMessage(Message message, int internalMessageType){
		this.message = message;
		this.internalMessageType = internalMessageType;
		this.timestamp = System.currentTimeMillis();
		if(internalMessageType != TYPE_LOCAL_CONNECTION_CHANGE)
			this.priority = PRIORITY_NORMAL;
		else
			this.priority = PRIORITY_URGENT;
	}
	
	/**
	 * Leaves every field at its default, so a type and priority of 0 match no constant;
	 * createInternalMsgForConnectionChange fills the fields afterward.
	 */
	public InternalMessage() {
		
	}
	
	/**
	 * Builds a message-free connection event with the same type and urgent priority the type-only
	 * constructor would give, plus a direction that nothing here checks.
	 */
	public static InternalMessage createInternalMsgForConnectionChange(int connectionChangeDirection){
		InternalMessage internalMessage = new InternalMessage();
		internalMessage.internalMessageType = TYPE_LOCAL_CONNECTION_CHANGE;
		internalMessage.priority = PRIORITY_URGENT;
		internalMessage.connectionChangeDirection = connectionChangeDirection;
		internalMessage.timestamp = System.currentTimeMillis();
		return internalMessage;
	}

	
	public boolean shouldPersistInDb(){
		return persistInDb;
	}
	
	/**
	 * @return the internalMessageType
	 */
	public int getInternalMessageType() {
		return internalMessageType;
	}
	
	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @return the message
	 */
	public Message getMessage() {
		return message;
	}


	public long getTimestamp() {
		return timestamp;
	}


	/**
	 * @return the connectionChangeDirection
	 */
	public int getConnectionChangeDirection() {
		return connectionChangeDirection;
	}


	/**
	 * @param connectionChangeDirection the connectionChangeDirection to set
	 */
	public void setConnectionChangeDirection(int connectionChangeDirection) {
		this.connectionChangeDirection = connectionChangeDirection;
	}

	public int getStatusCode(){
		return statusCode;
	}

}
