/*
 * Wraps the created device record, and getDevice returns null when the field was never set.
 */
package com.garrafen.toolbox.webservice.devices;

/**
 * The web service's answer to creating a device.
 */
public class DeviceCreateResponse {

    private ScripTouchDevice device;

    /** Returns the device as stored. */
    public ScripTouchDevice getDevice() {
        return device;
    }
}
