/*
 * Holds one product record of the web service: a numeric id, a name, the USB vendor and product
 * ids as hex text, and the prefix its serial numbers start with. The record is read through
 * getters only, since the class has no setter or constructor of its own.
 */
package com.garrafen.toolbox.webservice.devices;

/**
 * A device product known to the web service, with its USB ids as lowercase 4-digit hex.
 */
public class ScripTouchProduct {

    private int id;
    private String name;
    private String vendorId;
    private String productId;
    private String serialPrefix;

    /** Returns the product id in the web service. */
    public int getId() {
        return id;
    }

    /** Returns the USB vendor id, e.g. "18eb". */
    public String getVendorId() {
        return vendorId;
    }

    /** Returns the USB product id, e.g. "0400". */
    public String getProductId() {
        return productId;
    }

    /** Returns the prefix of the product's serial numbers. */
    public String getSerialPrefix() {
        return serialPrefix;
    }
}
