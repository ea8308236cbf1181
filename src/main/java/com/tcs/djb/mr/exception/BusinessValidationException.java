/*
 * Unchecked exception for business validation failures. It keeps its own message and cause, which
 * getMessage, getCause and toString return in place of Throwable's, and carries the category code
 * "CBV".
 */
package com.tcs.djb.mr.exception;

/**
 * This class represents a Client Business validation entity specific Exception
 */
public class BusinessValidationException  extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String message = null;
    private Throwable cause;
    public static final String EXCEPTION_CD = "CBV";

    public BusinessValidationException() {
        // The superclass gets a different text from the one stored, so getMessage returns
        // "Business Validation Exception".
        super("BusinessValidationException");
        message = "Business Validation Exception";
    }

    public BusinessValidationException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * A null cause throws NullPointerException here, because cause.getMessage() runs before
     * anything is stored.
     */
    public BusinessValidationException(Throwable cause) {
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
        // Returns only the message, without the class name that Throwable's default toString adds.
        return message;
    }
}
