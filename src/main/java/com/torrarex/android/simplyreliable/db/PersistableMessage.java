/*
 * Holds one stored message: its serialized bytes for the blob column, its transaction id key, and
 * an optional OutMessage object that the database helper never writes.
 */
package com.torrarex.android.simplyreliable.db;

import com.torrarex.android.simplyreliable.message.OutMessage;

public class PersistableMessage {
	private OutMessage transientOutMessage;
	private byte[] outMessage;
	/**
	 * Stays zero until set; the helper fills it from the autoincrement key when reading rows.
	 */
	private long transactionId;

	public OutMessage getTransientOutMessage() {
		return transientOutMessage;
	}

	public void setTransientOutMessage(OutMessage transientOutMessage) {
		this.transientOutMessage = transientOutMessage;
	}

	public byte[] getOutMessage() {
		return outMessage;
	}

	public void setOutMessage(byte[] outMessage) {
		this.outMessage = outMessage;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

}
