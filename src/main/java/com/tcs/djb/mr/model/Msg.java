package com.tcs.djb.mr.model;

/**
 * The concern raised with the log upload: its description and the contact number. Sent as JSON.
 */
public class Msg {
	private String description;
	private String contactNo;

	public Msg(String description, String contactNo) {
		this.description = description;
		this.contactNo = contactNo;
	}
}
