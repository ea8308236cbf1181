package com.tcs.djb.mr.exception;

/**
 * This exception is used to indicate that a field holds a value that is not valid. Unchecked, as it is thrown
 * where no throws clause stands.
 */
public class InvalidInputException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidInputException(String message) {
		super(message);
	}
}
