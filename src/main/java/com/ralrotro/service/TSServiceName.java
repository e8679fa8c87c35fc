package com.ralrotro.service;

/**
 * Names a service: its type, such as <code>layout</code>, and the class that
 * performs it.
 */
public class TSServiceName {

    /**
     * The type of the service.
     */
    String serviceType;

    /**
     * The fully qualified name of the class that performs the service.
     */
    String serviceClassName;


    /**
     * Creates a service name.
     *
     * @param serviceType      the type of the service, such as <code>layout</code>.
     * @param serviceClassName the fully qualified name of the class that performs the
     *                         service.
     */
    public TSServiceName(String serviceType, String serviceClassName) {
        this.serviceType = serviceType;
        this.serviceClassName = serviceClassName;
    }


    /**
     * Returns the type of the service, the first part of the names of its
     * options.
     */
    public String getServiceType() {
        return serviceType;
    }


    /**
     * Returns the fully qualified name of the class that performs the service.
     */
    public String getServiceClassName() {
        return serviceClassName;
    }
}
