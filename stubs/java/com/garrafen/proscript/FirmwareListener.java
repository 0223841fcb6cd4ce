/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * Receives the progress of a firmware update.
 */
public interface FirmwareListener {

    /**
     * @param progress the part written so far, from 0 to 1.0.
     */
    void receiveFirmwareUpdateNotification(double progress);

    /**
     * Called once the whole image is written.
     */
    void receiveFirmwareUpdateComplete();
}
