/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * The brightness and contrast of a device's display.
 */
public class DisplaySettings {

    private int brightness;
    private int contrast;

    /**
     * @param brightness the brightness level
     * @param contrast   the contrast level
     */
    public DisplaySettings(int brightness, int contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
    }

    /**
     * @return the brightness level.
     */
    public int getBrightness() {
        return brightness;
    }

    /**
     * @param brightness the brightness level.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * @return the contrast level.
     */
    public int getContrast() {
        return contrast;
    }

    /**
     * @param contrast the contrast level.
     */
    public void setContrast(int contrast) {
        this.contrast = contrast;
    }
}
