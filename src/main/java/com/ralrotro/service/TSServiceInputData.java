package com.ralrotro.service;

import com.ralrotro.util.option.TSOptionData;

/**
 * The input of a service: options keyed by graph object and option name, such
 * as <code>all:all:none:operation</code> (no key) or
 * <code>layout:all:graph:layoutStyle</code> (keyed by a graph).
 */
public class TSServiceInputData extends TSOptionData {

    /**
     * The name under which the service knows this input.
     */
    String internalServiceName;


    /**
     * Creates empty input data.
     */
    public TSServiceInputData() {
    }


    /**
     * Returns the name under which the service knows this input.
     */
    public String getInternalServiceName() {
        return internalServiceName;
    }


    /**
     * Sets the name under which the service knows this input.
     */
    public void setInternalServiceName(String n) {
        internalServiceName = n;
    }


    /**
     * Removes the named option of the key.
     *
     * @param key  the object the option is set for.
     * @param name the name of the option.
     */
    public void remove(Object key, String name) {
        removeOption(key, name);
    }
}
