package com.tcs.djb.mr.model;

/**
 * One configuration parameter (config_param / config_value) as sent by the server.
 */
public class ConfigDetails {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
