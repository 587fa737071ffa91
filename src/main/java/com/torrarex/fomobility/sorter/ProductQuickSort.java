package com.torrarex.fomobility.sorter;

import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductQuickSort {
    public static final int SORTING_PIVOT = 10;
    private List<Product> products;


    /**
     * Sorts in place and returns the same list. Null comes back as null, and a list of ten or
     * fewer is returned in its original order.
     */
    public List<Product> sort(List<Product> products) {
        if (products != null) {
            if (products.size() > SORTING_PIVOT) {
                this.products = products;
                int endIndex = products.size() - 1;
                int startIndex = 0;
                boolean is_sorted_by_name = (boolean)FoMobSharedPrefs.getInstance().get("sort_products", false);
                // The flag being false, which is the default, sorts the whole list by name.
                if(!is_sorted_by_name) {
                    products = sortProductByName(products);
                } else {
                    // Move higher priorities to the front, then sort the leading part
                    // and the remaining tail by name separately.
                    quickSort(startIndex, endIndex);
                    List<Product> sub_products = new ArrayList();
                    // Starting at 10, the value of SORTING_PIVOT, splits off everything past the
                    // first ten. With 15 products, the first ten are sorted by name, and the other
                    // five follow, also sorted by name.
                    for (int i=10; i<products.size(); i++) {
                        sub_products.add(products.get(i));
                    }
                    sub_products = sortProductByName(sub_products);
                    for(Product s : sub_products) {
                        products.remove(s);
                    }

                    products = sortProductByName(products);
                    for(Product s : sub_products) {
                        products.add(s);
                    }
                }

            }
        }
        return products;
    }

    /**
     * Priorities are Long and unboxed in the comparisons, so a null priority throws
     * NullPointerException.
     */
    private void quickSort(int startIndex, int endIndex) {
        int i = startIndex;
        int j = endIndex;
        // The pivot is the priority of the element at index SORTING_PIVOT
        Long pivot = products.get(SORTING_PIVOT).getPriority();

        // Partition so that higher priorities come first
        while (i <= j) {

            // Skip elements on the left with a higher priority than the pivot
            while (products.get(i).getPriority() > pivot && i < endIndex) {
                i++;
            }

            // Skip elements on the right with a lower priority than the pivot
            while (products.get(j).getPriority() < pivot && j > startIndex) {
                j--;
            }

            // Swap the misplaced pair and move both indices on
            if (i <= j) {
                Collections.swap(products, i, j);
                i++;
                j--;
            }
        }

        // Only the part holding index SORTING_PIVOT is sorted further
        if (startIndex < j && SORTING_PIVOT <= j)
            quickSort(startIndex, j);
        else if (i < endIndex && SORTING_PIVOT >= i)
            quickSort(i, endIndex);
    }

    /**
     * compareToIgnoreCase treats names differing only in case as equal. Collections.sort is
     * stable, so those keep their relative order.
     */
    private List<Product> sortProductByName(List<Product> list) {
        Collections.sort(list, new Comparator<Product>() {
            @Override
            public int compare(Product one, Product two) {
                return one.getName().compareToIgnoreCase(two.getName());
            }

        });
        return list;
    }


}
