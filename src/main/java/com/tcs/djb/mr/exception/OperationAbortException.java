/*
 * Unchecked exception signalling that the user cancelled an operation. It returns its stored
 * message and cause through the overridden methods and carries the code "CP".
 */
package com.tcs.djb.mr.exception;

/**
 * this exception is used to indicate user has cancelled an operation
 * explicitly
 *
 */
public class OperationAbortException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private String message = null;
	private Throwable cause;
	public static final String EXCEPTION_CD = "CP";

	public OperationAbortException() {
		super("OperationAbortException");
		message = "Operation Cancelled";
	}

	/**
	 * Cause stays null here, so getCause returns null.
	 */
	public OperationAbortException(String message) {
		super(message);
		this.message = message;
	}

	public OperationAbortException(Throwable cause) {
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

	/**
	 * Prints just the message; with a null message this returns null.
	 */
	@Override
	public String toString() {
		return message;
	}
}
