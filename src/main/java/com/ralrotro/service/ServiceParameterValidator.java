package com.ralrotro.service;

import com.ralrotro.util.option.AlgorithmParameterValidator;

/**
 * Validates the options read for a service. An option name has the form
 * <code>service:style:object:option</code>, as in
 * <code>layout:all:graph:layoutStyle</code>; a service takes its own options
 * and those of <code>all</code> services.
 */
public class ServiceParameterValidator extends AlgorithmParameterValidator {

    /**
     * The name of the service whose options are read.
     */
    TSServiceName serviceName;


    /**
     * Creates a validator for the options of the named service.
     *
     * @param n the name of the service.
     */
    public ServiceParameterValidator(TSServiceName n) {
        serviceName = n;
    }


    /**
     * Refuses an option that belongs to another service.
     */
    protected void validate(String name) {
        String service = name.split(":", 2)[0];

        if (!service.equals("all") && !service.equals(serviceName.getServiceType())) {
            throw new IllegalArgumentException("Option " + name
                + " does not belong to the " + serviceName.getServiceType() + " service");
        }
    }
}
