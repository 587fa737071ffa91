/*
 * Process-wide singleton FIFO: add appends to the tail and removeMsg takes from the head,
 * returning null when empty rather than waiting.
 */
package com.torrarex.android.simplyreliable.queues;

import com.torrarex.android.simplyreliable.message.Message;

import java.util.List;
import java.util.Vector;

//Singleton FIFO message queue
public class MsgQueue {
	
	private List<Message> msgQueue;
	private static MsgQueue msgQueueObj;
	
	private MsgQueue(){
		msgQueue = new Vector<Message>();
	}
	
	/**
	 * Synchronized so two first callers cannot create two instances.
	 */
	public static synchronized MsgQueue getInstance(){
		if(msgQueueObj==null){
			msgQueueObj = new MsgQueue();
		}
		return msgQueueObj;
	}
	
	public Message removeMsg(){
		if(msgQueue.isEmpty())
			return null;
		return msgQueue.remove(0);
	}
	public boolean isEmpty(){
		return msgQueue.isEmpty();
	}
	
	public void add(Message msg){
		msgQueue.add(msg);
	}
	
	public void clear(){
		msgQueue.clear();
	}
}
