/*
 * Checks whether a meeting of a given BeatPlanType exists and reports the meeting type.
 */
package com.torrarex.fomobility.intf;

import com.torrarex.fomobility.constant.BeatPlanType;

public interface  MeetingInterface {
    public boolean isMeetingPresent(BeatPlanType beatPlanType);
    public BeatPlanType getMeetingType();
}
