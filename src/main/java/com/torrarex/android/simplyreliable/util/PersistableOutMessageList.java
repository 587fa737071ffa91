/*
 * Keeps persisted out messages in insertion order in a list, with pass-through add, remove,
 * iterate and clear operations. It can also collect every message whose dependency chain leads
 * back to a given transaction.
 */
package com.torrarex.android.simplyreliable.util;

import com.torrarex.android.simplyreliable.db.PersistableMessage;
import com.torrarex.android.simplyreliable.message.MessageDependency;

import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;

/**
 * Holds persisted out messages so that the dependencies between them can be resolved.
 */
public class PersistableOutMessageList {

	private List<PersistableMessage> persistableOutMessageList = new ArrayList<PersistableMessage>();
	
	public void add(PersistableMessage persistableMessage) {
		this.persistableOutMessageList.add(persistableMessage);
	}
	
	public Iterator<PersistableMessage> iterator() {
		return this.persistableOutMessageList.iterator();
	}
	
	public boolean isEmpty() {
		return persistableOutMessageList.isEmpty();
	}
	
	public void remove(PersistableMessage persistableMessage) {
		persistableOutMessageList.remove(persistableMessage);
	}
	
	public void clear() {
		persistableOutMessageList.clear();
	}
	
	/**
	 * Adds each message that directly depends on transactionId, then recurses with that message's
	 * own transaction id so that indirect dependents are collected too. For example, if B depends
	 * on A and C depends on B, a call with A's id adds B, and the recursion then adds C. The
	 * contains check keeps the output free of duplicates, and break stops at the first matching
	 * dependency.
	 */
	public void fillUpUnrecoverableDependentOutMsgs(long transactionId, List<PersistableMessage> unrecoverablePersistableMessageList) {
		for (PersistableMessage persistableMessage : persistableOutMessageList) {
			boolean alreadyAdded = false;
			for (MessageDependency msgDep : persistableMessage.getTransientOutMessage().getDependsOnMessageList()) {
				if (transactionId == msgDep.getTransactionId()) {
					if (!unrecoverablePersistableMessageList.contains(persistableMessage)) {
						unrecoverablePersistableMessageList.add(persistableMessage);
					}
					alreadyAdded = true;
					break;
				}
			}
			if (alreadyAdded) 
				this.fillUpUnrecoverableDependentOutMsgs(persistableMessage.getTransientOutMessage().getTransactionId(), unrecoverablePersistableMessageList);
		}
	}

}
