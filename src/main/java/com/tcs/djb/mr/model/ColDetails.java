package com.tcs.djb.mr.model;

/**
 * One column of a query result row: the column name (key) and its value (val). Filled by Gson.
 */
public class ColDetails {
	private String key;
	private String val;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVal() {
		return val;
	}
}
