/*
 * Runs the program. main builds the controller and its Toolbox window on the Swing thread and
 * starts a one-second timer that calls pollDevices. Each poll compares the paths of the attached
 * devices with the last set it listed, refreshes the window's list when they differ, and
 * disconnects the held device once its path is gone. connect and disconnect manage the single
 * device field. The package-private methods pass the window's commands on to that device, and
 * several of them then ask the window to reload a tab.
 */
package com.garrafen.toolbox;

import com.garrafen.proscript.CalibrationState;
import com.garrafen.proscript.Device;
import com.garrafen.proscript.DeviceManager;
import com.garrafen.proscript.DisplaySettings;
import com.garrafen.proscript.ErrorCorrectionTable;
import com.garrafen.proscript.FirmwareListener;
import com.garrafen.proscript.OutputConfiguration;
import com.garrafen.proscript.PeripheralConfiguration;
import com.garrafen.proscript.TuningStatus;
import com.garrafen.proscript.Version;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Starts the Toolbox, watches the attached devices and passes the window's commands on to the connected device.
 */
public class ToolboxController {

    private static final Logger LOGGER = Logger.getLogger(ToolboxController.class.getName());

    /**
     * Loaded once when the class initialises, so a missing bundle makes the class itself fail to
     * load.
     */
    private static final ResourceBundle MSGS = ResourceBundle.getBundle("com.garrafen.toolbox.messages");

    /**
     * Holds no state of its own, so every About box reads the version again.
     */
    private static final Updater UPDATER = new Updater();

    /**
     * The main window.
     */
    private Toolbox toolbox;

    /**
     * The connected device, or null.
     */
    private Device device;

    /**
     * Set before a firmware update, after which the device goes away.
     */
    private boolean expectingDisconnect;

    /**
     * Paths of the devices listed in the window.
     */
    private Set<String> attachedPaths = new HashSet<>();

    /**
     * Opens the window and looks for attached devices each second.
     *
     * @param args unused
     */
    public static void main(String[] args) {
        // Everything, including the Timer, starts on the event thread. A javax.swing.Timer also
        // fires there, so pollDevices and the window calls all run on that one thread.
        SwingUtilities.invokeLater(() -> {
            ToolboxController controller = new ToolboxController();
            controller.toolbox = new Toolbox(controller);
            // The window starts in its disconnected state before the first poll.
            controller.toolbox.setDisconnected();
            controller.toolbox.setVisible(true);
            Timer timer = new Timer(1000, event -> controller.pollDevices());
            // An initial delay of 0 makes the first poll run at once rather than after one second.
            timer.setInitialDelay(0);
            timer.start();
        });
    }

    /**
     * @return the messages of the Toolbox
     */
    static ResourceBundle getMsgs() {
        return MSGS;
    }

    /**
     * @return the updater, which shows the About box
     */
    static Updater getUpdater() {
        return UPDATER;
    }

    /**
     * Disconnects a device that is gone and lists the attached devices when they change.
     */
    private void pollDevices() {
        Device[] devices;
        try {
            // A failed listing skips this tick completely: the held device is not disconnected and
            // the list is not changed until a later poll succeeds.
            devices = DeviceManager.getAttachedDevices();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to list the attached devices.", ex);
            return;
        }
        // Devices are matched by path alone, so a different device at the same path counts as
        // still attached.
        Set<String> paths = new HashSet<>();
        for (Device d : devices) {
            paths.add(d.getPath());
        }
        // The log level separates an expected loss after a firmware update (INFO) from an
        // unexpected one (WARNING). The flag is cleared so that it covers only one disconnect.
        if (device != null && !paths.contains(device.getPath())) {
            LOGGER.log(expectingDisconnect ? Level.INFO : Level.WARNING, "The connected device {0} is gone.", device.getPath());
            expectingDisconnect = false;
            disconnect();
        }
        // HashSet equality ignores order, so the window list is refreshed only when a device is
        // added or removed, not on every tick. Any disconnect above has already run by then.
        if (!paths.equals(attachedPaths)) {
            attachedPaths = paths;
            toolbox.setDevices(devices);
        }
    }

    void connect(Device device) throws IOException {
        // open runs first, so if it throws, the device field is left as it was and no listener is
        // set.
        device.open();
        // The listener passes each swipe through invokeLater, so the window is updated on the
        // event thread whichever thread calls it.
        device.setSwipeListener(swipe -> SwingUtilities.invokeLater(() -> toolbox.setSwipe(swipe)));
        // The field is set only after open succeeds, so pollDevices and disconnect never hold a
        // device that failed to open.
        this.device = device;
        toolbox.setConnectedDevice(device);
    }

    void disconnect() {
        if (device != null) {
            // The swipe listener is cleared before the device is closed, so the device keeps no
            // reference to this window's callback.
            device.setSwipeListener(null);
            device.close();
            device = null;
        }
        // The window is reset even when nothing was connected, so a second call only repeats
        // setDisconnected.
        toolbox.setDisconnected();
    }

    /**
     * Valid only while a device is connected. This and the plain pass-through methods below read
     * the field without a null check.
     */
    String getPath() {
        return device.getPath();
    }

    int getVendorId() {
        return device.getVendorId();
    }

    int getProductId() {
        return device.getProductId();
    }

    Version getVersionInfo() throws IOException {
        return device.getVersionInfo();
    }

    void setSerialNumber(String serial) throws IOException {
        device.setSerialNumber(serial);
    }

    /**
     * Call this before starting a firmware update, so the device's loss is logged as expected. The
     * next disconnect found by polling clears it.
     */
    void setExpectingDisconnect() {
        expectingDisconnect = true;
    }

    void setCommandMode() throws IOException {
        device.setCommandMode();
    }

    void updateFirmwareFromFw(InputStream in, FirmwareListener listener) throws IOException {
        device.updateFirmwareFromFw(in, listener);
    }

    void updateFirmwareFromMot(InputStream in, FirmwareListener listener) throws IOException {
        device.updateFirmwareFromMot(in, listener);
    }

    ErrorCorrectionTable getErrorCorrectionTable() throws IOException {
        // Builds a new ErrorCorrectionTable from whatever the device returns, on every call.
        return new ErrorCorrectionTable(device.getErrorCorrectionTable());
    }

    void setErrorCorrectionTable(ErrorCorrectionTable ect) throws IOException {
        device.setErrorCorrectionTable(ect);
    }

    void calibrate() throws IOException {
        device.calibrate();
    }

    CalibrationState getCalibrationState() throws IOException {
        return device.getCalibrationState();
    }

    void tune() throws IOException {
        device.tune();
    }

    TuningStatus getTuningStatus() throws IOException {
        return device.getTuningStatus();
    }

    void displayContrastPattern() throws IOException {
        device.displayContrastPattern();
    }

    void setBrightness(int brightness) throws IOException {
        // The window resets its sliders when the device is gone: there is nothing to send that to.
        if (device != null) {
            // Reads the current settings first so that only the brightness changes, then writes
            // the whole settings object back.
            DisplaySettings settings = device.getDisplaySettings();
            settings.setBrightness(brightness);
            device.setDisplaySettings(settings);
        }
    }

    void setContrast(int contrast) throws IOException {
        // Uses the same read-modify-write and the same null check as setBrightness.
        if (device != null) {
            DisplaySettings settings = device.getDisplaySettings();
            settings.setContrast(contrast);
            device.setDisplaySettings(settings);
        }
    }

    void drawImage(int x, int y, BufferedImage image) throws IOException {
        device.drawImage(x, y, image);
    }

    void setPacketsPerSecond(int packetsPerSecond) throws IOException {
        // Read-modify-write: every other output field is written back exactly as it was read.
        OutputConfiguration configuration = device.getOutputConfiguration();
        configuration.setPacketsPerSecond(packetsPerSecond);
        device.setOutputConfiguration(configuration);
    }

    void setCompressedOutput(boolean compressed) throws IOException {
        OutputConfiguration configuration = device.getOutputConfiguration();
        configuration.setCompressionEnabled(compressed);
        device.setOutputConfiguration(configuration);
    }

    void setStreamingOutput(boolean streaming) throws IOException {
        OutputConfiguration configuration = device.getOutputConfiguration();
        // Output mode 0 is streaming.
        configuration.setOutputMode(streaming ? 0 : 1);
        device.setOutputConfiguration(configuration);
    }

    void setTimeoutDelay(int timeoutDelay) throws IOException {
        device.setTimeoutDelay(timeoutDelay);
    }

    int getTimeoutDelay() throws IOException {
        return device.getTimeoutDelay();
    }

    /**
     * Switches the signature output between ProScript and EasyScript, then reloads the output tab,
     * whose controls follow the mode.
     */
    void setProscriptOutput(boolean proscript) throws IOException {
        // Only bit 0x02 changes. For example, a report of 0x05 becomes 0x07 when proscript is
        // true, and 0x07 becomes 0x05 when it is false.
        OutputConfiguration configuration = device.getOutputConfiguration();
        // Bit 0x02 of the output report selects ProScript output.
        configuration.setOutputReport(proscript ? configuration.getOutputReport() | 2L : configuration.getOutputReport() & ~2L);
        device.setOutputConfiguration(configuration);
        // Runs after the new configuration is written, so the tab is reloaded from the changed
        // device.
        toolbox.resetOutputTab(device);
    }

    /**
     * Restores the device's output settings and reloads the card reader tab.
     *
     * @return the device, whose output tab values the window reloads
     */
    Device setOutputModeFactoryDefaults() throws IOException {
        // The returned value is the same device held in the field, not a new object.
        device.setOutputModeFactoryDefaults();
        toolbox.setCardReaderTabValues(device);
        return device;
    }

    void resetDevice() throws IOException {
        device.reset();
    }

    void setCardReaderPreamble(boolean preamble) throws IOException {
        // true sends 0x08 and false sends 0x04, following the flags listed on setMagCardOutput.
        setMagCardOutput(preamble ? 8 : 4);
    }

    void setCardProtocolModeProScript() throws IOException {
        setMagCardOutput(1);
    }

    /**
     * Sets the card output flags (0x08 include preamble, 0x04 exclude preamble, 0x01 ProScript) and reloads the
     * card reader tab.
     */
    private void setMagCardOutput(int flags) throws IOException {
        // Read-modify-write of the peripheral configuration, followed by a reload of the card
        // reader tab from the device.
        PeripheralConfiguration configuration = device.getPeripheralConfiguration();
        configuration.setMagCardOutput(flags);
        device.setPeripheralConfiguration(configuration);
        toolbox.setCardReaderTabValues(device);
    }

    /**
     * Shows the About box.
     */
    static final class Updater {

        /**
         * The version is read from toolbox.properties beside this class each time the box opens.
         */
        void showAboutDialog() {
            Properties p = new Properties();
            // If the read fails, the error is logged and the box still opens. Each missing version
            // part then prints as null, giving for example "Version null.null.null".
            try (InputStream is = ToolboxController.class.getResourceAsStream("toolbox.properties")) {
                p.load(is);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, MSGS.getString("toolbox.errors.versionproperties"), ex);
            }
            JOptionPane.showMessageDialog(
                    null,
                    MSGS.getString("toolbox.gui.title") + "\nVersion " + p.getProperty("version.major") + "."
                    + p.getProperty("version.minor") + "." + p.getProperty("version.release"),
                    MSGS.getString("toolbox.gui.about"),
                    JOptionPane.INFORMATION_MESSAGE
            );
        }
    }
}
