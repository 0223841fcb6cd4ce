/*
 * Carries the service's message as an IOException, so callers that catch IOException handle a
 * refused request as well.
 */
package com.garrafen.toolbox.webservice;

import java.io.IOException;

/**
 * A request refused by the web service; the message is the service's message.
 */
public class ServiceErrorException extends IOException {

    /** Creates the exception from the service's error body. */
    public ServiceErrorException(ServiceError error) {
        super(error.getMessage());
    }
}
