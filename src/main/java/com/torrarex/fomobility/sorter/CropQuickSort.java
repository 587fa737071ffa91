package com.torrarex.fomobility.sorter;

import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.FoMobSharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CropQuickSort {
    public static final int SORTING_PIVOT = 10;
    private List<Crop> crops;

    /**
     * Sorts in place and returns the same list. Null comes back as null, and a list of ten or
     * fewer is returned in its original order.
     */
    public List<Crop> sort(List<Crop> crops) {
        if (crops != null) {
            if (crops.size() > SORTING_PIVOT) {
                this.crops = crops;
                int endIndex = crops.size() - 1;
                int startIndex = 0;
                boolean is_sorted_by_name = (boolean)FoMobSharedPrefs.getInstance().get("sort_crops", false);
                // The flag being false, which is the default, sorts the whole list by name.
                if(!is_sorted_by_name) {
                    crops = sortCropsByName(crops);
                } else {
                    // Move higher priorities to the front, then sort the leading part
                    // and the remaining tail by name separately.
                    quickSort(startIndex, endIndex);
                    List<Crop> sub_products = new ArrayList();
                    // Starting at 10, the value of SORTING_PIVOT, splits off everything past the
                    // first ten. With 15 crops, the first ten are sorted by name, and the other
                    // five follow, also sorted by name.
                    for (int i=10; i<crops.size(); i++) {
                        sub_products.add(crops.get(i));
                    }
                    sub_products = sortCropsByName(sub_products);
                    for(Crop s : sub_products) {
                        crops.remove(s);
                    }

                    crops = sortCropsByName(crops);
                    for(Crop s : sub_products) {
                        crops.add(s);
                    }
                }

            }
        }
        return crops;
    }

    /**
     * Priorities are Long and unboxed in the comparisons, so a null priority throws
     * NullPointerException.
     */
    private void quickSort(int startIndex, int endIndex) {
        int i = startIndex;
        int j = endIndex;
        // The pivot is the priority of the middle element of the range
        Long pivot = crops.get(startIndex + (endIndex - startIndex) / 2).getPriority();

        // Partition so that higher priorities come first
        while (i <= j) {

            // Skip elements on the left with a higher priority than the pivot
            while (crops.get(i).getPriority() > pivot && i < endIndex) {
                i++;
            }

            // Skip elements on the right with a lower priority than the pivot
            while (crops.get(j).getPriority() < pivot && j > startIndex) {
                j--;
            }

            // Swap the misplaced pair and move both indices on
            if (i <= j) {
                Collections.swap(crops, i, j);
                i++;
                j--;
            }
        }

        // Both parts are sorted further
        if (startIndex < j)
            quickSort(startIndex, j);
        if (i < endIndex)
            quickSort(i, endIndex);
    }

    /**
     * compareToIgnoreCase treats names differing only in case as equal. Collections.sort is
     * stable, so those keep their relative order.
     */
    private List<Crop> sortCropsByName(List<Crop> list) {
        Collections.sort(list, new Comparator<Crop>() {
            @Override
            public int compare(Crop one, Crop two) {
                return one.getName().compareToIgnoreCase(two.getName());
            }

        });
        return list;
    }
}
