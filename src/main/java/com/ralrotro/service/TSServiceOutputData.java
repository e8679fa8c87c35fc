package com.ralrotro.service;

import com.ralrotro.util.option.TSOptionData;

/**
 * The results of a service, keyed by graph object and option name.
 */
public class TSServiceOutputData extends TSOptionData {

    /**
     * Creates empty output data.
     */
    public TSServiceOutputData() {
    }
}
