package com.tcs.djb.mr.model;

/**
 * One entry of a spinner: the code kept (id) and the text shown (desc).
 */
public class DropDown {
	private String id;
	private String desc;

	public DropDown(String id, String desc) {
		this.id = id;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Spinners show toString, so it is the description.
	 */
	@Override
	public String toString() {
		return desc;
	}
}
