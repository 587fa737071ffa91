package com.torrarex.fomobility.dataentities;

/**
 * Progress of one beat plan item: how many were done (achieved) out of how many were planned
 * (target).
 */
public class BeatPlanProgressData {

    private int achieved;
    private int target;

    public BeatPlanProgressData(int achieved, int target) {
        this.achieved = achieved;
        this.target = target;
    }

    public int getAchieved() {
        return achieved;
    }

    public int getTarget() {
        return target;
    }
}
