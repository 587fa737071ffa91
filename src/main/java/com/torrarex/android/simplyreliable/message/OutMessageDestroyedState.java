/*
 * Terminal state whose execute does nothing, so executing a destroyed message has no effect.
 */
package com.torrarex.android.simplyreliable.message;

@SuppressWarnings("serial")
class OutMessageDestroyedState extends OutMessageState {

	private static final long serialVersionUID = 1L;
	
	public OutMessageDestroyedState() {
		super(Message.STATE_DESTROYED);
	}
	
	@Override
	public void execute(OutMessage msgObjectCallee){
		
	}
}
