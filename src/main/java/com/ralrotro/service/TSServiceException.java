package com.ralrotro.service;

/**
 * Thrown when a service fails or is cancelled before it has produced its
 * output.
 */
public class TSServiceException extends Exception {

    /**
     * Creates an exception with a message and the failure that caused it.
     *
     * @param message the message.
     * @param cause   the failure of the service.
     */
    public TSServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
