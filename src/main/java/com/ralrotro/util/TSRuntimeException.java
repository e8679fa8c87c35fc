package com.ralrotro.util;

/**
 * The toolkit's unchecked exception.
 */
public class TSRuntimeException extends RuntimeException {

    public TSRuntimeException(String msg) {
        super(msg);
    }
}
