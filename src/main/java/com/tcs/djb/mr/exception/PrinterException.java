/*
 * Unchecked exception for printing errors. It stores its own message and cause and returns them
 * from the overrides. An extra constructor lets the caller give a message separate from the
 * cause's.
 */
package com.tcs.djb.mr.exception;

/**
 * this exception is used to indicate an error while printing
 *
 */
public class PrinterException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private String message = null;
	private Throwable cause;
	public static final String EXCEPTION_CD = "CP";

	public PrinterException() {
		super("PrinterException");
		message = "Error in Print";
	}

	public PrinterException(String message) {
		super(message);
		this.message = message;

	}

	public PrinterException(Throwable cause) {
		super(cause.getMessage());
		this.cause = cause;
		this.message = cause.getMessage();
	}

    /**
     * The superclass receives the cause's message, but getMessage and toString return the message
     * given here. A null cause throws NullPointerException.
     */
    public PrinterException(Throwable cause,String message) {
        super(cause.getMessage());
        this.cause = cause;
        this.message = message;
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
