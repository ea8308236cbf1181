package com.tcs.djb.mr.model;

/**
 * Error sent by the server in place of a result: a code and its description.
 */
public class ErrorDetails {
	private String errorCode;
	private String errorDescription;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
