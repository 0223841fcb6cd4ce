/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * How a device sends its card reader data.
 */
public class PeripheralConfiguration {

    private int magCardOutput;

    /**
     * @param magCardOutput the card output flags (8 EasyScript with preamble, 4 keyboard emulation, 1 ProScript; 0 none)
     */
    public PeripheralConfiguration(int magCardOutput) {
        this.magCardOutput = magCardOutput;
    }

    /**
     * @return the card output flags (8 EasyScript with preamble, 4 keyboard emulation, 1 ProScript; 0 none).
     */
    public int getMagCardOutput() {
        return magCardOutput;
    }

    /**
     * @param magCardOutput the card output flags.
     */
    public void setMagCardOutput(int magCardOutput) {
        this.magCardOutput = magCardOutput;
    }
}
