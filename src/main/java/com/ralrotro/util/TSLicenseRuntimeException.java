package com.ralrotro.util;

/**
 * Thrown when a feature is used that the licence does not cover.
 */
public class TSLicenseRuntimeException extends TSRuntimeException {

    public TSLicenseRuntimeException(String msg) {
        super(msg);
    }
}
