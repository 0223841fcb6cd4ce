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
     * @param digitizerWidth           digitizer width
     * @param digitizerHeight          digitizer height
     * @param displayId                display id, 0 for none
     * @param displayWidth             display width in pixels
     * @param displayHeight            display height in pixels
     * @param cardReader               0 none, 1 present; bit 0x80 = preamble can be set
     * @param brightnessLevels         number of brightness levels
     * @param contrastLevels           number of contrast levels
     * @param keyboardOutSupported     keyboard output supported
     * @param compressionSupported     compressed output supported
     * @param streamingSupported       streaming output supported
     * @param supportsScreensResources screens and resources supported
     */
    public Capabilities(int digitizerWidth, int digitizerHeight, int displayId, int displayWidth, int displayHeight,
            int cardReader, int brightnessLevels, int contrastLevels, boolean keyboardOutSupported,
            boolean compressionSupported, boolean streamingSupported, boolean supportsScreensResources) {
        this.digitizerWidth = digitizerWidth;
        this.digitizerHeight = digitizerHeight;
        this.displayId = displayId;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.cardReader = cardReader;
        this.brightnessLevels = brightnessLevels;
        this.contrastLevels = contrastLevels;
        this.keyboardOutSupported = keyboardOutSupported;
        this.compressionSupported = compressionSupported;
        this.streamingSupported = streamingSupported;
        this.supportsScreensResources = supportsScreensResources;
    }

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
