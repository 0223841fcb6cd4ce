/*
 * Tests of the Sensor tab, run against the shared Toolbox from Gui. Setup turns on the advanced
 * view when it is off and cleanup turns it back off, so the tab's buttons are reachable. The tests
 * connect a pad through Gui.connect, then drive the error correction table download and upload
 * through the file chooser and dialogs, draw the table panel into an image, and record the status
 * texts calibration and tuning show. Tests that plug in another device reconnect Pad 400 at the
 * end.
 */
package com.garrafen.toolbox;

import com.garrafen.proscript.ErrorCorrectionTable;
import com.google.gson.JsonObject;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garrafen.toolbox.Gui.answer;
import static com.garrafen.toolbox.Gui.attach;
import static com.garrafen.toolbox.Gui.choose;
import static com.garrafen.toolbox.Gui.click;
import static com.garrafen.toolbox.Gui.connect;
import static com.garrafen.toolbox.Gui.device;
import static com.garrafen.toolbox.Gui.entry;
import static com.garrafen.toolbox.Gui.get;
import static com.garrafen.toolbox.Gui.msg;
import static com.garrafen.toolbox.Gui.onEdt;
import static com.garrafen.toolbox.Gui.printed;
import static com.garrafen.toolbox.Gui.start;
import static com.garrafen.toolbox.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Sensor tab: error correction table download, upload and drawing, calibration and tuning.
 */
class SensorTest {

    /**
     * Whether the advanced view was on before the test, so cleanup turns it off only when setup
     * turned it on.
     */
    private boolean advancedWasShown;

    @BeforeEach
    void showSensorTab() throws Exception {
        start();
        advancedWasShown = onEdt(() -> ((JCheckBoxMenuItem) get("showAdvanced")).isSelected());
        if (!advancedWasShown) {
            click("showAdvanced");
        }
    }

    @AfterEach
    void restoreSensorTab() throws Exception {
        if (!advancedWasShown) {
            click("showAdvanced");
        }
    }

    @Test
    void downloadEctSavesTheTableAsSrecords(@TempDir Path dir) throws Exception {
        connect("Pad 400");
        List<String> lines = downloadEct(dir.resolve("table.mot").toFile());
        // Motorola S-record layout: an S0 header first, S9 last, and every line S0, S1 or S9
        // followed by pairs of upper-case hex digits.
        assertTrue(lines.get(0).startsWith("S0"));
        assertTrue(lines.get(lines.size() - 1).startsWith("S9"));
        assertTrue(lines.stream().allMatch(line -> line.matches("S[019]([0-9A-F]{2})+")), lines::toString);
    }

    @Test
    void uploadEctWritesADownloadedTableToADeviceWhoseTableIsInvalid(@TempDir Path dir) throws Exception {
        connect("Pad 400");
        // Table of the Pad 400 that is downloaded below and must later be uploaded unchanged.
        byte[] table = device().getErrorCorrectionTable();
        File file = dir.resolve("table.mot").toFile();
        downloadEct(file);
        // Based on rdp-2 but with its own path and model; the program is expected to report the
        // table of this entry as invalid.
        JsonObject erased = entry("rdp-2", "sensor-ect", "Pad 204 ECT");
        attach(erased);
        waitFor(() -> device() != null && device().getModel().equals("Pad 204 ECT"));
        assertEquals("Error correction table invalid (error code 17)", text("errorMessage"));
        assertTrue(enabled("uploadEct"));

        // The file chooser and the confirmation dialog open in that order after the click.
        click("uploadEct");
        choose(file);
        assertEquals(msg("toolbox.gui.ectimportdialog"), answer(JOptionPane.OK_OPTION));
        // Reconnects so the table is read back from the device rather than from what the window
        // remembers.
        click("disconnect");
        click(((JMenu) get("connectMenu")).getItem(0));
        waitFor(() -> device() != null);
        assertArrayEquals(table, device().getErrorCorrectionTable());
        assertEquals("No errors detected", text("errorMessage"));
        assertFalse(enabled("uploadEct"));
        // Puts back the default device after this test plugged in the entry with the broken table.
        connect("Pad 400");
    }

    @Test
    void uploadEctRefusesAFileWithABrokenChecksumAndChangesNothing(@TempDir Path dir) throws Exception {
        connect("Pad 204");
        byte[] table = device().getErrorCorrectionTable();
        File file = dir.resolve("broken.mot").toFile();
        // A valid 1x1 table, S108000001010000FEF7, with its checksum broken.
        Files.writeString(file.toPath(), "S00600004543541D\nS108000001010000FE00\nS9030000FC\n");
        // Output length before the upload, so only output printed afterwards is searched for the
        // write command.
        int before = printed().length();

        click("uploadEct");
        choose(file);
        String message = answer(JOptionPane.OK_OPTION);
        // An empty argument gives the message prefix, so any text after it is accepted as long as
        // it mentions the checksum.
        assertTrue(message.startsWith(msg("toolbox.error.ectimportdialog", "")) && message.contains("checksum"), message);
        assertArrayEquals(table, device().getErrorCorrectionTable());
        // No setErrorCorrectionTable command may appear in the printed output after the refused
        // upload.
        assertFalse(printed().substring(before).contains("setErrorCorrectionTable"));
    }

    @Test
    void connectDrawsTheDevicesTableInTheSensorTab() throws Exception {
        for (String model : List.of("Pad 204", "Pad 400")) {
            connect(model);
            JPanel wrapper = get("ectDisplayWrapper");
            // Exactly one component in the wrapper, the panel drawing the current device's table.
            assertEquals(1, (int) onEdt(wrapper::getComponentCount));
            ECTDisplayPanel panel = onEdt(() -> (ECTDisplayPanel) wrapper.getComponent(0));
            ErrorCorrectionTable shown = get(panel, "ect");
            assertArrayEquals(device().getErrorCorrectionTable(), shown.getBytes());
            // The panel's bounds must lie inside the wrapper's size, so no part of the table is
            // cut off.
            assertTrue(onEdt(() -> new Rectangle(wrapper.getSize()).contains(panel.getBounds())), "the whole table shows");

            BufferedImage image = onEdt(() -> {
                // The panel is painted into an image on the Swing thread, so pixels can be read
                // without it being on screen.
                BufferedImage i = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
                panel.paint(i.getGraphics());
                return i;
            });
            // Samples the pixel one eighth into the width and height, for example (50, 40) on a
            // 400 by 320 panel, with the alpha bits masked off.
            int firstCell = image.getRGB(image.getWidth() / 8, image.getHeight() / 8) & 0xFFFFFF;
            // Cells are shaded from green to red, without blue; an invalid table leaves the background.
            assertEquals(shown.isValid(), (firstCell & 0xFF) == 0, Integer.toHexString(firstCell));
        }
    }

    @Test
    void calibrateShowsEachPointThenCalibrated() throws Exception {
        connect("Pad 400");
        assertEquals(List.of(
                msg("toolbox.gui.calibrating", msg("toolbox.cal.center")),
                msg("toolbox.gui.calibrating", msg("toolbox.cal.upperleft")),
                msg("toolbox.gui.calibrating", msg("toolbox.cal.lowerleft")),
                msg("toolbox.gui.calibrating", msg("toolbox.cal.lowerright")),
                msg("toolbox.gui.calibrating", msg("toolbox.cal.upperright")),
                msg("toolbox.gui.calibrated")), statusesUntilDone("calibrate", "calibrationStatus"));
    }

    @Test
    void tuneIsOfferedForPcbGuidDevicesAndShowsEachStepThenTuned() throws Exception {
        connect("Pad 204");
        assertFalse(onEdt(() -> ((AbstractButton) get("tune")).isVisible()));
        connect("Pad 400");
        assertTrue(onEdt(() -> ((AbstractButton) get("tune")).isVisible()));
        String touch = "Touch stylus inside box and hold.";
        String remove = "Remove stylus from sensor.";
        assertEquals(List.of(touch, remove, touch, remove, msg("toolbox.gui.tuned")), statusesUntilDone("tune", "tuneStatus"));
    }

    /**
     * Downloads the table into the file and gives the lines the file holds once the success dialog is closed.
     */
    private static List<String> downloadEct(File file) throws Exception {
        click("downloadEct");
        choose(file);
        assertEquals(msg("toolbox.gui.ectexportdialog", file), answer(JOptionPane.OK_OPTION));
        // Lets the Swing thread finish the events that follow closing the dialog before the file
        // is read.
        onEdt(() -> null);
        return Files.readAllLines(file.toPath());
    }

    /**
     * Clicks the button and gives the texts the status label shows until the button is enabled again.
     */
    private static List<String> statusesUntilDone(String button, String status) throws Exception {
        AbstractButton b = get(button);
        JLabel label = get(status);
        List<String> texts = new CopyOnWriteArrayList<>();
        // The listener runs on the Swing thread while the list is read from the test thread, hence
        // the copy-on-write list.
        PropertyChangeListener listener = e -> texts.add((String) e.getNewValue());
        onEdt(() -> {
            // Added before the click, so the first status text cannot be missed.
            label.addPropertyChangeListener("text", listener);
            return null;
        });
        click(b);
        // The button turning off marks the start of the job and turning back on its end; waiting
        // only for enabled could return before the job began.
        waitFor(() -> !b.isEnabled());
        waitFor(b::isEnabled);
        onEdt(() -> {
            label.removePropertyChangeListener("text", listener);
            return null;
        });
        return texts;
    }

    private static String text(String label) throws Exception {
        return onEdt(() -> ((JLabel) get(label)).getText());
    }

    private static boolean enabled(String button) throws Exception {
        return onEdt(() -> ((AbstractButton) get(button)).isEnabled());
    }
}
