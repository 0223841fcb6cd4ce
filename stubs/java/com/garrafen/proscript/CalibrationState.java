/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * The progress of a calibration.
 */
public class CalibrationState {

    private final boolean calibrationMode;
    private final int point;

    /**
     * @param calibrationMode whether the device is calibrating
     * @param point           the point being calibrated (0, 2, 4, 6 or 8)
     */
    public CalibrationState(boolean calibrationMode, int point) {
        this.calibrationMode = calibrationMode;
        this.point = point;
    }

    /**
     * @return whether the device is calibrating.
     */
    public boolean isCalibrationMode() {
        return calibrationMode;
    }

    /**
     * @return the point being calibrated (0, 2, 4, 6 or 8).
     */
    public int getPoint() {
        return point;
    }
}
