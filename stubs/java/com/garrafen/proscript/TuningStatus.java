/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * The progress of a tuning.
 */
public class TuningStatus {

    private final boolean tuningMode;
    private final int tuningState;

    /**
     * @param tuningMode  whether the device is tuning
     * @param tuningState the tuning step (0 to 3)
     */
    public TuningStatus(boolean tuningMode, int tuningState) {
        this.tuningMode = tuningMode;
        this.tuningState = tuningState;
    }

    /**
     * @return whether the device is tuning.
     */
    public boolean getTuningMode() {
        return tuningMode;
    }

    /**
     * @return the tuning step (0 to 3).
     */
    public int getTuningState() {
        return tuningState;
    }
}
