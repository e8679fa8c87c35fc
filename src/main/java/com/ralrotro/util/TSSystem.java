package com.ralrotro.util;

/**
 * System services of the toolkit: assertions and diagnostic output.
 */
public class TSSystem {

    /**
     * Messages of this level or lower are printed; higher levels are detail
     * that is left out.
     */
    private static final int MESSAGE_LEVEL = 2;

    /**
     * Throws a TSRuntimeException when the condition is false.
     */
    public static void tsAssert(boolean b) {
        tsAssert(b, "Assertion failed");
    }

    /**
     * Throws a TSRuntimeException with the given message when the condition
     * is false.
     */
    public static void tsAssert(boolean b, String msg) {
        if (!b) {
            throw new TSRuntimeException(msg);
        }
    }

    /**
     * Prints the message on the error stream when its level is printed.
     */
    public static void println(String s, int level) {
        if (level <= MESSAGE_LEVEL) {
            System.err.println(s);
        }
    }

    /**
     * Prints the exception and its stack trace on the error stream when its
     * level is printed.
     */
    public static void printException(Exception e, int level) {
        if (level <= MESSAGE_LEVEL) {
            e.printStackTrace();
        }
    }
}
