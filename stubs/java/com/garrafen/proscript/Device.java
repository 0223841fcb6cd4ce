/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

import com.garrafen.proscript.input.MagneticCardSwipe;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.function.Consumer;

/**
 * A simulated device: its state is kept in memory, starting from its data-file entry,
 * and each command it receives is printed as one line on standard output.
 */
public class Device {

    private final Entry entry;
    private final Version version;
    private String serial;
    private DisplaySettings displaySettings;
    private OutputConfiguration output;
    private int timeoutDelay;
    private int cardOutput;
    private byte[] table;
    private int calibrationPoint = -1;
    private int tuningState = -1;
    private volatile int openCount;
    private volatile Consumer<MagneticCardSwipe> swipeListener;

    Device(Entry entry) {
        this.entry = entry;
        String[] v = entry.firmware.split("\\.");
        version = new Version(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
        serial = entry.serial;
        displaySettings = entry.displaySettings;
        output = entry.output;
        timeoutDelay = entry.timeoutDelay;
        cardOutput = entry.cardOutput;
        table = new byte[2 * entry.ect.columns * entry.ect.rows + 3];
        if (entry.ect.erased) {
            Arrays.fill(table, (byte) 0xFF);
        } else {
            Random random = new Random(entry.ect.seed);
            table[0] = (byte) entry.ect.columns;
            table[1] = (byte) entry.ect.rows;
            int sum = table[0] + table[1];
            for (int i = 2; i < table.length - 1; i++) {
                table[i] = (byte) (random.nextInt(11) - 5);
                sum += table[i];
            }
            table[table.length - 1] = (byte) -sum;
        }
    }

    private void print(String text) {
        System.out.println("[" + entry.path + "] " + text);
    }

    boolean isOpen() {
        return openCount > 0;
    }

    /**
     * @return the model name.
     */
    public String getModel() {
        return entry.model;
    }

    /**
     * @return the manufacturer name.
     */
    public String getManufacturer() {
        return entry.manufacturer;
    }

    /**
     * @return the driver: "REAL", "MSRDP" or "CITRIXVC".
     */
    public String getDriverName() {
        return entry.driver;
    }

    /**
     * @return the path that identifies the device.
     */
    public String getPath() {
        return entry.path;
    }

    /**
     * @return the USB vendor id.
     */
    public int getVendorId() {
        return entry.vendorId;
    }

    /**
     * @return the USB product id.
     */
    public int getProductId() {
        return entry.productId;
    }

    /**
     * Opens the device; opens are counted, each needs its close.
     *
     * @throws IOException never here.
     */
    public synchronized void open() throws IOException {
        openCount++;
        print("open");
        DeviceManager.startSwipeReader();
    }

    /**
     * Closes one open of the device.
     */
    public synchronized void close() {
        openCount = Math.max(0, openCount - 1);
        print("close");
    }

    /**
     * @return the device's UUID.
     * @throws IOException never here.
     */
    public String getUuidString() throws IOException {
        return entry.uuid;
    }

    /**
     * @return the 16 bytes of the PCB GUID.
     * @throws IOException if the device has none.
     */
    public byte[] getGENIIGuid() throws IOException {
        if (entry.guid == null) {
            throw new IOException("not supported");
        }
        return HexFormat.of().parseHex(entry.guid);
    }

    /**
     * @return the serial number, empty when unset.
     * @throws IOException never here.
     */
    public String getSerialNumber() throws IOException {
        return serial;
    }

    /**
     * @param serial the new serial number.
     * @throws IOException never here.
     */
    public void setSerialNumber(String serial) throws IOException {
        this.serial = serial;
        print("setSerialNumber \"" + serial + "\"");
    }

    /**
     * @return the display.
     * @throws IOException never here.
     */
    public Display getDisplayInfo() throws IOException {
        return entry.display;
    }

    /**
     * @return the firmware version.
     * @throws IOException never here.
     */
    public Version getVersionInfo() throws IOException {
        return version;
    }

    /**
     * @return the capabilities.
     * @throws IOException if the device does not report them.
     */
    public Capabilities getCapabilities() throws IOException {
        if (entry.capabilities == null) {
            throw new IOException("not supported");
        }
        return entry.capabilities;
    }

    /**
     * @return the last error: 17 while the error correction table is invalid, else 0.
     * @throws IOException never here.
     */
    public DeviceStatus getDeviceStatus() throws IOException {
        return new DeviceStatus(new ErrorCorrectionTable(table).isValid() ? 0 : 17, "");
    }

    /**
     * @return a copy of the display settings.
     * @throws IOException never here.
     */
    public DisplaySettings getDisplaySettings() throws IOException {
        return new DisplaySettings(displaySettings.getBrightness(), displaySettings.getContrast());
    }

    /**
     * @param settings the new display settings.
     * @throws IOException never here.
     */
    public void setDisplaySettings(DisplaySettings settings) throws IOException {
        displaySettings = new DisplaySettings(settings.getBrightness(), settings.getContrast());
        print("setDisplaySettings brightness=" + settings.getBrightness() + " contrast=" + settings.getContrast());
    }

    /**
     * @return a copy of the output configuration.
     * @throws IOException never here.
     */
    public OutputConfiguration getOutputConfiguration() throws IOException {
        return copy(output);
    }

    /**
     * @param configuration the new output configuration.
     * @throws IOException never here.
     */
    public void setOutputConfiguration(OutputConfiguration configuration) throws IOException {
        output = copy(configuration);
        print("setOutputConfiguration report=" + output.getOutputReport() + " compression=" + output.isCompressionEnabled()
                + " mode=" + output.getOutputMode() + " packetsPerSecond=" + output.getPacketsPerSecond());
    }

    private static OutputConfiguration copy(OutputConfiguration c) {
        return new OutputConfiguration(c.getOutputReport(), c.isCompressionEnabled(), c.getOutputMode(), c.getPacketsPerSecond());
    }

    /**
     * @return a copy of the peripheral configuration.
     * @throws IOException never here.
     */
    public PeripheralConfiguration getPeripheralConfiguration() throws IOException {
        return new PeripheralConfiguration(cardOutput);
    }

    /**
     * @param configuration the new peripheral configuration.
     * @throws IOException never here.
     */
    public void setPeripheralConfiguration(PeripheralConfiguration configuration) throws IOException {
        cardOutput = configuration.getMagCardOutput();
        print("setPeripheralConfiguration magCardOutput=" + cardOutput);
    }

    /**
     * @return the timeout delay.
     * @throws IOException never here.
     */
    public int getTimeoutDelay() throws IOException {
        return timeoutDelay;
    }

    /**
     * @param timeoutDelay the new timeout delay.
     * @throws IOException never here.
     */
    public void setTimeoutDelay(int timeoutDelay) throws IOException {
        this.timeoutDelay = timeoutDelay;
        print("setTimeoutDelay " + timeoutDelay);
    }

    /**
     * Restores the output configuration, timeout delay and card output to their factory values.
     *
     * @throws IOException never here.
     */
    public void setOutputModeFactoryDefaults() throws IOException {
        output = copy(entry.output);
        timeoutDelay = entry.timeoutDelay;
        cardOutput = entry.cardOutput;
        print("setOutputModeFactoryDefaults");
    }

    /**
     * Resets the device.
     *
     * @throws IOException never here.
     */
    public void reset() throws IOException {
        print("reset");
    }

    /**
     * Puts the device in command mode.
     *
     * @throws IOException never here.
     */
    public void setCommandMode() throws IOException {
        print("setCommandMode");
    }

    /**
     * Writes a firmware image.
     *
     * @param in       the image.
     * @param listener gets the progress.
     * @throws IOException if reading fails.
     */
    public void updateFirmwareFromFw(InputStream in, FirmwareListener listener) throws IOException {
        writeFirmware(in.readAllBytes(), listener);
    }

    /**
     * Writes a firmware image given as Motorola S-records.
     *
     * @param in       the S-records.
     * @param listener gets the progress.
     * @throws IOException if reading fails or a record is malformed.
     */
    public void updateFirmwareFromMot(InputStream in, FirmwareListener listener) throws IOException {
        writeFirmware(ErrorCorrectionTable.readSrecords(
                new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))), listener);
    }

    private void writeFirmware(byte[] image, FirmwareListener listener) throws IOException {
        int chunk = Math.max(1, (image.length + 19) / 20);
        for (int done = 0; done < image.length; ) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("firmware update interrupted");
            }
            done = Math.min(image.length, done + chunk);
            listener.receiveFirmwareUpdateNotification(done / (double) image.length);
        }
        listener.receiveFirmwareUpdateComplete();
        print("firmware " + image.length + " bytes written");
    }

    /**
     * @return a copy of the raw error correction table.
     * @throws IOException never here.
     */
    public byte[] getErrorCorrectionTable() throws IOException {
        return table.clone();
    }

    /**
     * @param ect the new error correction table.
     * @throws IOException never here.
     */
    public void setErrorCorrectionTable(ErrorCorrectionTable ect) throws IOException {
        table = ect.getBytes();
        print("setErrorCorrectionTable " + table.length + " bytes");
    }

    /**
     * Starts a calibration; {@link #getCalibrationState()} then walks through points 0, 2, 4, 6 and 8.
     *
     * @throws IOException never here.
     */
    public void calibrate() throws IOException {
        calibrationPoint = 0;
        print("calibrate");
    }

    /**
     * @return the calibration progress; each query while calibrating moves to the next point.
     * @throws IOException never here.
     */
    public CalibrationState getCalibrationState() throws IOException {
        if (calibrationPoint < 0 || calibrationPoint > 8) {
            calibrationPoint = -1;
            return new CalibrationState(false, 0);
        }
        calibrationPoint += 2;
        return new CalibrationState(true, calibrationPoint - 2);
    }

    /**
     * Starts a tuning; {@link #getTuningStatus()} then walks through states 0 to 3.
     *
     * @throws IOException never here.
     */
    public void tune() throws IOException {
        tuningState = 0;
        print("tune");
    }

    /**
     * @return the tuning progress; each query while tuning moves to the next state.
     * @throws IOException never here.
     */
    public TuningStatus getTuningStatus() throws IOException {
        if (tuningState < 0 || tuningState > 3) {
            tuningState = -1;
            return new TuningStatus(false, 0);
        }
        tuningState++;
        return new TuningStatus(true, tuningState - 1);
    }

    /**
     * Shows the contrast pattern on the display.
     *
     * @throws IOException never here.
     */
    public void displayContrastPattern() throws IOException {
        print("displayContrastPattern");
    }

    /**
     * Draws an image on the display.
     *
     * @throws IOException never here.
     */
    public void drawImage(int x, int y, BufferedImage image) throws IOException {
        print("drawImage x=" + x + " y=" + y + " size=" + image.getWidth() + "x" + image.getHeight());
    }

    /**
     * Draws text on the display.
     *
     * @throws IOException never here.
     */
    public void drawText(String text, int x, int y, int font, boolean inverted) throws IOException {
        print("drawText \"" + text + "\" at " + x + "," + y);
    }

    /**
     * @param listener gets each card swipe, or null for none.
     */
    public void setSwipeListener(Consumer<MagneticCardSwipe> listener) {
        swipeListener = listener;
    }

    /**
     * Simulates a card swipe: up to three tracks separated by '|'; a track written "!N" has status N and no text.
     *
     * @param line the swipe.
     */
    public void swipe(String line) {
        print("swipe " + line);
        String[] tracks = {"", "", ""};
        int[] status = new int[3];
        String[] parts = line.split("\\|", -1);
        for (int i = 0; i < Math.min(3, parts.length); i++) {
            if (parts[i].matches("!\\d+")) {
                status[i] = Integer.parseInt(parts[i].substring(1));
            } else {
                tracks[i] = parts[i];
            }
        }
        Consumer<MagneticCardSwipe> listener = swipeListener;
        if (listener != null) {
            listener.accept(new MagneticCardSwipe(tracks[0], tracks[1], tracks[2], status[0], status[1], status[2]));
        }
    }

    /**
     * A device's entry in the data file, filled by Gson.
     */
    static class Entry {
        String path;
        String driver;
        String manufacturer;
        String model;
        int vendorId;
        int productId;
        String firmware;
        String uuid;
        String guid;
        String serial;
        Display display;
        Capabilities capabilities;
        DisplaySettings displaySettings;
        OutputConfiguration output;
        int timeoutDelay;
        int cardOutput;
        Table ect;
    }

    /**
     * The error correction table of an entry: its size, and a seed for its corrections or erased.
     */
    static class Table {
        int columns;
        int rows;
        long seed;
        boolean erased;
    }
}
