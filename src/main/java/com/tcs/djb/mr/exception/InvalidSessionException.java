/*
 * Unchecked exception for an expired user session. Like the other exceptions in this package, it
 * stores its own message and cause, returns them from the overridden accessors, and tags itself
 * with the code "CMF".
 */
package com.tcs.djb.mr.exception;

/**
 * this exception is used to indicate user's session is expired.
 */
public class InvalidSessionException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String message = null;
    private Throwable cause;
    public static final String EXCEPTION_CD = "CMF";

    public InvalidSessionException() {
        super("InvalidSessionException");
        message = "Invalid Session";
    }

    /**
     * Leaves cause null, so getCause returns null for exceptions built this way.
     */
    public InvalidSessionException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * A null cause throws NullPointerException, since its message is read first.
     */
    public InvalidSessionException(Throwable cause) {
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
