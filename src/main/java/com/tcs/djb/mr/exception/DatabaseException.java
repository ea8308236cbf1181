package com.tcs.djb.mr.exception;

/**
 * This exception is used to indicate that a database operation failed. Unchecked, as it is thrown
 * where no throws clause stands.
 */
public class DatabaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}
}
