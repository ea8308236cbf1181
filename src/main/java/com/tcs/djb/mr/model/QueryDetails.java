package com.tcs.djb.mr.model;

/**
 * Reply of the query executor: msg holds the result set as a JSON string. Filled by Gson.
 */
public class QueryDetails {
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
