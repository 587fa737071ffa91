/*
 * Callback that receives a selected date as year, month and day.
 */
package com.torrarex.fomobility.intf;

public interface DatePickerInterface {
    void getSelectedDate(int year, int month, int day);
}
