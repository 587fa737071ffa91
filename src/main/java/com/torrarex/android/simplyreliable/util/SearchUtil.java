package com.torrarex.android.simplyreliable.util;

import java.util.Comparator;
import java.util.List;

/**
 * Binary search for the sorted inserts of the queues.
 */
public class SearchUtil<T> {

    /**
     * Returns the index at which item keeps sortedList sorted by comparator. The index is after
     * every element that compares equal, so items of equal rank stay in arrival order.
     */
    public int getPositionToInsertInSortedList(List<T> sortedList, T item, Comparator<T> comparator) {
        int low = 0;
        int high = sortedList.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (comparator.compare(sortedList.get(mid), item) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
