/*
 * Unchecked exception for a failed web service call. It keeps its own message and cause, which the
 * overridden getMessage, getCause and toString return, and carries the code "WS".
 */
package com.tcs.djb.mr.exception;

/**
 * Exception class to handle web service call failure, where it is not
 * more specific with client specific exceptions.
 *
 */
public class WebServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String message = null;
    private Throwable cause;
    public static final String EXCEPTION_CD = "WS";

    public WebServiceException() {
        super("WebServiceException");
        message = "Web Service Exception";
    }

    /**
     * Leaves cause null, so getCause returns null.
     */
    public WebServiceException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * Throws NullPointerException if cause is null, because its message is read first.
     */
    public WebServiceException(Throwable cause) {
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
