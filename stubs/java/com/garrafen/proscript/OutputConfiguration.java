/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * How a device sends its pen data.
 */
public class OutputConfiguration {

    private long outputReport;
    private boolean compressionEnabled;
    private int outputMode;
    private int packetsPerSecond;

    /**
     * @param outputReport       the output report flags (bit 2 = ProScript output)
     * @param compressionEnabled whether the output is compressed
     * @param outputMode         the output mode (0 = streaming)
     * @param packetsPerSecond   the packet rate
     */
    public OutputConfiguration(long outputReport, boolean compressionEnabled, int outputMode, int packetsPerSecond) {
        this.outputReport = outputReport;
        this.compressionEnabled = compressionEnabled;
        this.outputMode = outputMode;
        this.packetsPerSecond = packetsPerSecond;
    }

    /**
     * @return the output report flags (bit 2 = ProScript output).
     */
    public long getOutputReport() {
        return outputReport;
    }

    /**
     * @param outputReport the output report flags (bit 2 = ProScript output).
     */
    public void setOutputReport(long outputReport) {
        this.outputReport = outputReport;
    }

    /**
     * @return whether the output is compressed.
     */
    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    /**
     * @param compressionEnabled whether the output is compressed.
     */
    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    /**
     * @return the output mode (0 = streaming).
     */
    public int getOutputMode() {
        return outputMode;
    }

    /**
     * @param outputMode the output mode (0 = streaming).
     */
    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    /**
     * @return the packet rate.
     */
    public int getPacketsPerSecond() {
        return packetsPerSecond;
    }

    /**
     * @param packetsPerSecond the packet rate.
     */
    public void setPacketsPerSecond(int packetsPerSecond) {
        this.packetsPerSecond = packetsPerSecond;
    }
}
