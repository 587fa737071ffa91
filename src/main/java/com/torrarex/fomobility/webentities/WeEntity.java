package com.torrarex.fomobility.webentities;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the people the field officer meets (farmers and retailers): names, contacts,
 * address and the village/tehsil they belong to.
 */
public class WeEntity extends WeBaseTo {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fullName;
	private List<WeContact> contacts;
	private WeAddress address;
	private String villageCode;
	private String tehsilCode;

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public List<WeContact> getContacts() {
		return contacts;
	}

	/**
	 * Creates the contact list on first use.
	 */
	public void addToContactsList(WeContact contact) {
		if (contacts == null) {
			contacts = new ArrayList<>();
		}
		contacts.add(contact);
	}

	public WeAddress getAddress() {
		return address;
	}

	public String getVillageCode() {
		return villageCode;
	}

	public void setVillageCode(String villageCode) {
		this.villageCode = villageCode;
	}

	public String getTehsilCode() {
		return tehsilCode;
	}

	public void setTehsilCode(String tehsilCode) {
		this.tehsilCode = tehsilCode;
	}
}
