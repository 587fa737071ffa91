package com.torrarex.fomobility.webentities;

/**
 * A Pronutriva campaign; from and to are kept as the strings the server sends.
 */
public class WePronutrivaCampaign extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String from;
	private String to;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
