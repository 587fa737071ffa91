/*
 * Callback that receives a date and time as five integers, year to minute.
 */
package com.torrarex.fomobility.intf;

public interface DateTimeInterface {
    void getDateTime(int year, int month, int day, int hour, int minute);
}
