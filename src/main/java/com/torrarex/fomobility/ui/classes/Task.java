/*
 * Pairs a list of follow-ups with invitation lists keyed by an Integer. Both start empty, and the
 * getters hand out the live collections, so changes made by callers show up in this object.
 */
package com.torrarex.fomobility.ui.classes;

import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Invitation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Task {

	private List<FollowUp> followUps = new ArrayList<>();
	private Map<Integer, List<Invitation>> taskMap = new HashMap<>();

	public List<FollowUp> getFollowUps() {
		return followUps;
	}

	public Map<Integer, List<Invitation>> getTaskMap() {
		return taskMap;
	}

	public void setTaskMap(Map<Integer, List<Invitation>> taskMap) {
		this.taskMap = taskMap;
	}

	public void setFollowUps(List<FollowUp> followUps) {
		this.followUps = followUps;
	}
	
	
}
