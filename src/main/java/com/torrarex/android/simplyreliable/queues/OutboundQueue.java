/*
 * Holds outgoing messages in timestamp order, oldest first, with each insert placed at the
 * position SearchUtil computes. getActiveMsg scans from the oldest and returns the first message
 * whose state has reached the scheduled-for-server level. OutboundQueueIterator is a cursor over
 * the same live list, not a copy, so its remove and the queue's own addMsg, removeMsg and clear
 * affect each other's view.
 */
package com.torrarex.android.simplyreliable.queues;

import com.torrarex.android.simplyreliable.message.Message;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.util.SearchUtil;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

//Outbound queue, sorted by timestamp
public class OutboundQueue {
	private static final String TAG = OutboundQueue.class.getName();
	private List<OutMessage> outboundMessageList = new Vector<OutMessage>();
	private Comparator<OutMessage> comparator = new Comparator<OutMessage>(){
		@Override
		public int compare(OutMessage o1, OutMessage o2) {
			// Plain three-way compare on timestamps; equal timestamps return 0, and their relative
			// order then depends on the insert position chosen.
			return o1.getTimestamp() < o2.getTimestamp() ? -1 : (o1.getTimestamp() == o2.getTimestamp() ? 0 : 1);
		}
	};
	
	public void addMsg(OutMessage msg){
		int index = new SearchUtil<OutMessage>().getPositionToInsertInSortedList(outboundMessageList, msg, comparator);
		outboundMessageList.add(index, msg);
	}
	
	// Returns the first message whose state is at least 3
	public OutMessage getActiveMsg(){
		OutMessage msg;
                // Since the list is in timestamp order, the match returned is the oldest
                // qualifying message; null if none qualifies.
                Iterator<OutMessage> outboundMessageListIterator = outboundMessageList.iterator();
                
		while(outboundMessageListIterator.hasNext()){
                        msg = outboundMessageListIterator.next();
			if(msg.getState().getCurrentState() >= Message.STATE_SCHEDULED_FOR_SERVER){
				return msg;
			}
		}
		return null;
	}

	public void removeMsg(OutMessage msg){
            this.outboundMessageList.remove(msg);
	}

	public int size(){
		return outboundMessageList.size();
	}
        
        public OutboundQueueIterator iterator(){
            return new OutboundQueueIterator(this.outboundMessageList);
        }
	
	public void clear(){
		outboundMessageList.clear();
	}
        
        public static class OutboundQueueIterator{
            /**
             * -1 means before the first element, so the first getNext returns index 0.
             */
            private int index = -1;
            List<OutMessage> outboundMessageList;
            private OutboundQueueIterator(List<OutMessage> outboundMessageList){
                this.outboundMessageList = outboundMessageList;
            }
            public boolean hasPrevious(){
                // True only from index 1 up, since element 0 has no predecessor.
                return index > 0;
            }
            public boolean hasNext(){
                return index < (outboundMessageList.size() - 1);
            }
            public OutMessage getPrevious(){
                if(index > 0){
                    index -= 1;
                    return outboundMessageList.get(index);
                }else{
                    return null;
                }
            }
            public OutMessage getNext(){
                // With three messages the index moves -1, 0, 1, 2, after which getNext returns
                // null and the index stays at 2.
                if(index < (outboundMessageList.size() - 1)){
                    index += 1;
                    return outboundMessageList.get(index);
                }else{
                    return null;
                }
            }
            public OutMessage getLast(){
                OutMessage retValue;
                if(outboundMessageList.size() > 0){
                    retValue = outboundMessageList.get(outboundMessageList.size() - 1); // Not moving the index 
                }else{
                    retValue = null;
                }
                return retValue;
            }
            /**
             * Unlike getLast, this moves the cursor, so a following getPrevious returns the
             * second-to-last message.
             */
            public OutMessage moveToLast(){
                if(outboundMessageList.size() > 0){
                    index = outboundMessageList.size() - 1;
                    return outboundMessageList.get(index);
                }else{
                    return null;
                }
            }
            /**
             * Resets to before the first element, restarting a forward walk.
             */
            public void refresh(){
                this.index = -1;
            }
            
            /** The last fetched message will be removed from the queue
             * 
             */
            public void remove(){
                // Nothing happens before the first getNext. With [A, B, C] and index 1, removing B
                // leaves [A, C] at index 0, so the next getNext returns C.
                if(index >= 0 && index < outboundMessageList.size()){
                    outboundMessageList.remove(index);
                    index -= 1; // Index decrements, so that we do not skip a message
                }
            }
        }
}
