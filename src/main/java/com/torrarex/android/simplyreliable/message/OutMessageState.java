package com.torrarex.android.simplyreliable.message;

import java.io.Serializable;

/**
 * Serializable base for message states. Each subclass passes a fixed code to super: 3 for
 * OutMessageScheduledForServerState and 4 for OutMessageReceivedByServerState.
 */
public abstract class OutMessageState implements Serializable {

	private int currentState;

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a state object with the given state code.
	 */

	public OutMessageState(int msgState) {
		// The code is set only here and has no setter, so a state object never changes its code.
		currentState = msgState;
	}


	/**
	 * Returns the state of the object
	 */
	public int getCurrentState() {
		return currentState;
	}

	/**
	 * 
	 * Executes the steps that constitute this state.
	 * 
	 * At completion of this transition, the next state can be set directly. <br>
	 * OR<br>
	 * the next state can be updated by the state object which executed the 
	 * steps. This would result in multiple state transitions for an actual 
	 * state defined. The state executing these steps can fail catastrophically
	 * in which case the state of the OutMessage object would be switched to a failure 
	 * state.
	 * 
	 * 
	 * @param msg : Specifies the message object which is executing the state.
	 * 
	 */  

	public abstract void execute(OutMessage msg);

}
