/*
 * Holds the service's uuid and organization id, and neither one has a getter.
 */
package com.garrafen.toolbox.webservice.devices;

/**
 * The web service's answer to associating a device with an organization.
 */
public class DeviceAssociationResponse {

    private String uuid;
    private int organizationId;
}
