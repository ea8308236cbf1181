package com.tcs.djb.mr.model;

/**
 * Result handed to a screen's Handler as Message.obj: a code and a message.
 */
public class Response {
	private int code;
	private String message;

	public Response(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
