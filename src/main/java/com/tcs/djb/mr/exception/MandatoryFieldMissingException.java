/*
 * Unchecked exception for a required field that is absent. It keeps a separate message and cause
 * that getMessage, getCause and toString return, and uses the code "CMF".
 */
package com.tcs.djb.mr.exception;

/**
 * this exception is used to indicate client entity specific required field was
 * missing
 *
 */
public class MandatoryFieldMissingException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private String message = null;
	private Throwable cause;
	public static final String EXCEPTION_CD = "CMF";

	public MandatoryFieldMissingException() {
		// getMessage reports "Mandatory Field was Missing", not the text passed to super.
		super("MandatoryFieldMissingException");
		message = "Mandatory Field was Missing";
	}

	public MandatoryFieldMissingException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * Passing null throws NullPointerException while the message is read.
	 */
	public MandatoryFieldMissingException(Throwable cause) {
		super(cause.getMessage());
		this.cause = cause;
		this.message = cause.getMessage();
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
