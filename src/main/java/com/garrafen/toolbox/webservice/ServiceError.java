/*
 * Error body from the web service. Of its three fields, only the message is read, by
 * ServiceErrorException.
 */
package com.garrafen.toolbox.webservice;

/**
 * The error body the web service sends with a failed request.
 */
public class ServiceError {

    private int status;
    private String error;
    private String message;

    /** Returns the service's message. */
    public String getMessage() {
        return message;
    }
}
