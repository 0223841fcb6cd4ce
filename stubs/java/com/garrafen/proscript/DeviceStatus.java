/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * The last error a device reports.
 */
public class DeviceStatus {

    private final int lastError;
    private final String errorInfo;

    /**
     * @param lastError the last error code, 0 for none
     * @param errorInfo a description of the error, may be empty
     */
    public DeviceStatus(int lastError, String errorInfo) {
        this.lastError = lastError;
        this.errorInfo = errorInfo;
    }

    /**
     * @return the last error code, 0 for none.
     */
    public int getLastError() {
        return lastError;
    }

    /**
     * @return a description of the error, may be empty.
     */
    public String getErrorInfo() {
        return errorInfo;
    }
}
