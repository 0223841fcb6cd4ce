/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * What a device can do; filled by Gson from the device's data-file entry.
 */
public class Capabilities {

    private int digitizerWidth;
    private int digitizerHeight;
    private int displayId;
    private int displayWidth;
    private int displayHeight;
    private int cardReader;
    private int brightnessLevels;
    private int contrastLevels;
    private boolean keyboardOutSupported;
    private boolean compressionSupported;
    private boolean streamingSupported;
    private boolean supportsScreensResources;

    /**
     * @return the digitizer width.
     */
    public int getDigitizerWidth() {
        return digitizerWidth;
    }

    /**
     * @return the digitizer height.
     */
    public int getDigitizerHeight() {
        return digitizerHeight;
    }

    /**
     * @return the display id, 0 for none.
     */
    public int getDisplayId() {
        return displayId;
    }

    /**
     * @return the display width in pixels.
     */
    public int getDisplayWidth() {
        return displayWidth;
    }

    /**
     * @return the display height in pixels.
     */
    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * @return 0 no card reader, 1 present; bit 0x80 = preamble can be set.
     */
    public int getCardReader() {
        return cardReader;
    }

    /**
     * @return the number of brightness levels.
     */
    public int getBrightnessLevels() {
        return brightnessLevels;
    }

    /**
     * @return the number of contrast levels.
     */
    public int getContrastLevels() {
        return contrastLevels;
    }

    /**
     * @return whether keyboard output is supported.
     */
    public boolean isKeyboardOutSupported() {
        return keyboardOutSupported;
    }

    /**
     * @return whether compressed output is supported.
     */
    public boolean isCompressionSupported() {
        return compressionSupported;
    }

    /**
     * @return whether streaming output is supported.
     */
    public boolean isStreamingSupported() {
        return streamingSupported;
    }

    /**
     * @return whether screens and resources are supported.
     */
    public boolean getSupportsScreensResources() {
        return supportsScreensResources;
    }

    /**
     * @return the capabilities, listed.
     */
    @Override
    public String toString() {
        return "Capabilities[digitizer=" + digitizerWidth + "x" + digitizerHeight
                + ", displayId=" + displayId + ", display=" + displayWidth + "x" + displayHeight
                + ", cardReader=0x" + Integer.toHexString(cardReader)
                + ", brightnessLevels=" + brightnessLevels + ", contrastLevels=" + contrastLevels
                + ", keyboardOut=" + keyboardOutSupported + ", compression=" + compressionSupported
                + ", streaming=" + streamingSupported + ", screensResources=" + supportsScreensResources + "]";
    }
}
