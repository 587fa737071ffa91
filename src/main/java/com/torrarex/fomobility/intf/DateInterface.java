/*
 * Callback that receives a date as year, month and day integers.
 */
package com.torrarex.fomobility.intf;

public interface DateInterface {
    void getDate(int year, int month, int day);
}
