/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * The display of a device.
 */
public class Display {

    private int width;
    private int height;
    private int colorDepth;
    private int regionCount;

    /**
     * @return the width in pixels.
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height in pixels.
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the colour depth: 1, 4 or 24.
     */
    public int getColorDepth() {
        return colorDepth;
    }

    /**
     * @return the number of regions.
     */
    public int getRegionCount() {
        return regionCount;
    }
}
