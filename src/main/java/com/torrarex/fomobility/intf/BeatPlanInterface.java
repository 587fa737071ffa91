/*
 * Callback for a speed value and for an int array with a day.
 */
package com.torrarex.fomobility.intf;

public interface BeatPlanInterface {
    public void colorizeSpeedDots(int speed);
    public void populateBeatPlanData(int[] arr, int day);
}
