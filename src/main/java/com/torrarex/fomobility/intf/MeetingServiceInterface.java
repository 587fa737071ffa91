/*
 * Hands out a MeetingServiceInterface and accepts a boolean meeting confirmation response.
 */
package com.torrarex.fomobility.intf;

public interface MeetingServiceInterface {
    public MeetingServiceInterface getMeetingServiceInterface();
    public void confirmMeeting(boolean response);
}
