/*
 * Mutable record of a device as the web service sees it, filled through setters and read back
 * through getters. The accessors are not paired. id, glassSerial, productId and the three dates
 * can only be set. organizationId has no accessor at all. uuid, serial, firmwareVersion and
 * product can be both set and read.
 */
package com.garrafen.toolbox.webservice.devices;

import java.util.Date;

/**
 * A device record of the web service.
 */
public class ScripTouchDevice {

    private int id;
    private String uuid;
    private String serial;
    private String glassSerial;
    private String firmwareVersion;
    /**
     * Kept apart from product: setProductId does not change product, and setProduct does not
     * change productId.
     */
    private int productId;
    private ScripTouchProduct product;
    /**
     * Integer rather than int, so it can be null, and it starts out null.
     */
    private Integer organizationId;
    private Date created;
    private Date lastUpdated;
    private Date manufactureDate;

    /** Sets the record id. */
    public void setId(int id) {
        this.id = id;
    }

    /** Returns the device UUID. */
    public String getUuid() {
        return uuid;
    }

    /** Sets the device UUID. */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Returns the serial number. */
    public String getSerial() {
        return serial;
    }

    /** Sets the serial number. */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    /** Sets the glass serial number. */
    public void setGlassSerial(String glassSerial) {
        this.glassSerial = glassSerial;
    }

    /** Returns the firmware version. */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /** Sets the firmware version. */
    public void setFirmwareVersion(String firmwareVersion) {
        // Stored as the given text, and nothing here checks its format.
        this.firmwareVersion = firmwareVersion;
    }

    /** Sets the product id in the web service. */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    /** Returns the product. */
    public ScripTouchProduct getProduct() {
        return product;
    }

    /** Sets the product. */
    public void setProduct(ScripTouchProduct product) {
        this.product = product;
    }

    /** Sets the creation date. */
    public void setCreated(Date created) {
        this.created = created;
    }

    /** Sets the date of the last update. */
    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** Sets the manufacture date. */
    public void setManufactureDate(Date manufactureDate) {
        this.manufactureDate = manufactureDate;
    }
}
