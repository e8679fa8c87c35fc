package com.ralrotro.service.client;

import com.ralrotro.service.TSServiceException;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceName;
import com.ralrotro.service.TSServiceOutputData;

import java.util.function.BiConsumer;

/**
 * The client side of a service. The service is performed by the class that
 * the service name names: a class with a public no-argument constructor that
 * takes the input data and fills the output data as a
 * <code>BiConsumer&lt;TSServiceInputData, TSServiceOutputData&gt;</code>.
 */
public class TSServiceProxy {

    /**
     * The name of the service.
     */
    TSServiceName serviceName;

    /**
     * The service, created on the first run.
     */
    BiConsumer<TSServiceInputData, TSServiceOutputData> service;


    /**
     * Creates a proxy of the named service.
     *
     * @param serviceName the name of the service.
     */
    public TSServiceProxy(TSServiceName serviceName) {
        this.serviceName = serviceName;
    }


    /**
     * Returns the name of the service.
     */
    public TSServiceName getServiceName() {
        return serviceName;
    }


    /**
     * Runs the service on the input data and fills the output data.
     *
     * @param in  the input data of the service.
     * @param out the output data, filled by the service.
     * @throws TSServiceException if the service cannot be loaded or fails.
     */
    @SuppressWarnings("unchecked")
    public void run(TSServiceInputData in, TSServiceOutputData out) throws TSServiceException {
        try {
            if (service == null) {
                service = (BiConsumer<TSServiceInputData, TSServiceOutputData>)
                    Class.forName(serviceName.getServiceClassName()).getDeclaredConstructor().newInstance();
            }
            service.accept(in, out);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new TSServiceException("The " + serviceName.getServiceType() + " service failed", e);
        }
    }
}
