/*
 * Drives the Firmware tab against simulated devices and a web service: the releases listed for the
 * connected device's USB ids, the confirmation chosen by comparing versions, and writes from a
 * downloaded release or a local .fw or .mot file. A write is checked through the progress bar's
 * values, the success dialog and the device's line in printed(). Release lookups run on threads
 * named "Firmware Version Lookup Thread..."; releases() joins them before reading the combo box.
 */
package com.garrafen.toolbox;

import com.garrafen.proscript.ErrorCorrectionTable;
import com.garrafen.toolbox.webservice.Release;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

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
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Firmware tab: the releases listed on connect, and firmware written from the Internet and from this computer.
 */
class FirmwareTest {

    @Test
    void connectListsTheReleasesForTheDevicesUsbIds() throws Exception {
        connect("Pad 400");
        // Pad 400 runs 4.2.1, so the newest release 4.3.0 is offered and the update notice is
        // shown.
        assertEquals(List.of("4.3.0", "4.2.1"), releases());
        assertEquals("4.3.0", text("availableFirmware"));
        assertEquals(msg("toolbox.gui.updateavailable"), text("firmwareNotification"));
        assertTrue(onEdt(() -> radio("firmwareInternet").isEnabled()));
    }

    @Test
    void pad204IsOfferedOnlyThisComputerAndNoRelease() throws Exception {
        connect("Pad 204");
        // No release is listed for Pad 204, so Internet is disabled and This computer is selected
        // with its panel visible.
        assertEquals(List.of(), releases());
        assertFalse(onEdt(() -> radio("firmwareInternet").isEnabled()));
        assertTrue(onEdt(() -> radio("firmwareLocal").isSelected() && ((JPanel) get("firmwareLocalPanel")).isVisible()));
    }

    @Test
    void internetDownloadWritesTheChosenReleaseToTheDevice() throws Exception {
        connect("Pad 400");
        // Called for its wait on the lookup threads, so the combo box is filled before a release
        // is chosen.
        releases();
        click("firmwareInternet");
        // Index 0 is 4.3.0, newer than the device, so the regular confirmation applies; the
        // service log must show the firmware request for the chosen release.
        chooseRelease(0);
        int before = printed().length();
        write("firmwareDownloadInternet", "toolbox.gui.firmwareconfirm", "[usb-1] firmware 4096 bytes written");
        waitFor(() -> printed().substring(before).contains("GET /releases/firmware/18eb_0400/3 200"));
    }

    @Test
    void theConfirmationFitsTheVersionAndNoWritesNothing() throws Exception {
        // The mark comes before the first connect so the final check covers every step of the
        // test.
        int before = printed().length();
        connect("Pad 400");
        releases();
        click("firmwareInternet");
        // Index 1 is 4.2.1, the version Pad 400 already runs, so the confirmation says it is the
        // same; answering No writes nothing.
        chooseRelease(1);
        click("firmwareDownloadInternet");
        assertEquals(msg("toolbox.gui.firmwaresame"), answer(JOptionPane.NO_OPTION));

        JsonObject upToDate = entry("usb-1", "firmware-430", "Pad 430");
        // A pad on 4.3.0 shows no update notice, and choosing 4.2.1 brings the older-version
        // confirmation instead.
        upToDate.addProperty("firmware", "4.3.0");
        attach(upToDate);
        waitFor(() -> device() != null && device().getModel().equals("Pad 430"));
        assertEquals(List.of("4.3.0", "4.2.1"), releases());
        assertEquals("", text("firmwareNotification"));
        chooseRelease(1);
        click("firmwareDownloadInternet");
        assertEquals(msg("toolbox.gui.firmwareolder"), answer(JOptionPane.NO_OPTION));
        connect("Pad 400");
        assertFalse(printed().substring(before).contains("bytes written"));
    }

    @Test
    void thisComputerWritesAFwAndAMotFile(@TempDir Path dir) throws Exception {
        connect("Pad 400");
        click("firmwareLocal");
        Path fw = dir.resolve("image.fw");
        // The .fw file is raw bytes and reaches the device as 1234 bytes.
        Files.write(fw, new byte[1234]);
        Path mot = dir.resolve("image.mot");
        try (Writer w = Files.newBufferedWriter(mot)) {
            // The .mot file holds a 321-byte table as S-records; the device must get the 321
            // decoded bytes rather than the longer text.
            new ErrorCorrectionTable(new byte[321]).toSrecord(w);
        }
        for (Path file : List.of(fw, mot)) {
            click("firmwareLocalBrowse");
            choose(file.toFile());
            assertEquals(file.toString(), onEdt(() -> ((JTextField) get("firmwareFile")).getText()));
            write("downloadLocalFirmware", "toolbox.gui.firmwarelocalconfirmdialog",
                    "[usb-1] firmware " + (file == fw ? 1234 : 321) + " bytes written");
        }
    }

    @Test
    void thisComputerReportsAFileThatDoesNotExist(@TempDir Path dir) throws Exception {
        connect("Pad 400");
        click("firmwareLocal");
        String missing = dir.resolve("missing.fw").toString();
        onEdt(() -> {
            ((JTextField) get("firmwareFile")).setText(missing);
            return null;
        });
        click("downloadLocalFirmware");
        // The confirmation is answered Yes so the missing file is only found when read, and the
        // error dialog that follows starts with the message naming the path.
        answer(JOptionPane.YES_OPTION);
        String message = answer(JOptionPane.OK_OPTION);
        assertTrue(message.startsWith(msg("toolbox.error.localfirmwaredialog", missing)), message);
    }

    @Test
    void aReleaseFileTheServiceLacksIsAnErrorNotAnImage() throws Exception {
        start();
        // A release id the service has no file for must raise an IOException rather than give a
        // stream to write as an image.
        Release missing = WebService.getGson().fromJson("{\"id\": 99}", Release.class);
        assertThrows(IOException.class, () -> WebService.getFirmwareFile(missing, "18eb", "0400").close());
    }

    /**
     * Clicks the download button, answers Yes and checks the progress, the success dialog and what the device got.
     */
    private static void write(String button, String confirmation, String written) throws Exception {
        JProgressBar bar = get("firmwareProgress");
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // Each change of the bar's value is recorded; the list is copy-on-write because the
        // listener runs on the event dispatch thread while this thread reads it.
        ChangeListener listener = e -> progress.add(bar.getValue());
        onEdt(() -> {
            bar.addChangeListener(listener);
            return null;
        });
        int before = printed().length();
        click(button);
        assertEquals(msg(confirmation), answer(JOptionPane.YES_OPTION));
        assertEquals(msg("toolbox.gui.firmewaresuccessdialog"), answer(JOptionPane.OK_OPTION));
        // The device line may be printed after the success dialog, so it is awaited rather than
        // checked once.
        waitFor(() -> printed().substring(before).contains(written));
        onEdt(() -> {
            bar.removeChangeListener(listener);
            return null;
        });
        // At least ten progress updates are required, the last at 100, so a bar that jumps
        // straight to the end fails.
        assertTrue(progress.size() >= 10 && progress.get(progress.size() - 1) == 100, progress.toString());
    }

    /**
     * Waits for the connected device's release lookup and gives the releases offered.
     */
    private static List<String> releases() throws Exception {
        // Only threads alive at this moment are joined, so this must be called after the lookup
        // has started.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Firmware Version Lookup Thread")) {
                t.join();
            }
        }
        return onEdt(() -> {
            JComboBox<Release> box = get("firmwareVersion");
            List<String> versions = new ArrayList<>();
            for (int i = 0; i < box.getItemCount(); i++) {
                // Each release's toString gives the version text the tests compare against.
                versions.add(box.getItemAt(i).toString());
            }
            return versions;
        });
    }

    private static void chooseRelease(int index) throws Exception {
        onEdt(() -> {
            ((JComboBox<?>) get("firmwareVersion")).setSelectedIndex(index);
            return null;
        });
    }

    private static String text(String label) throws Exception {
        return onEdt(() -> ((JLabel) get(label)).getText());
    }

    private static JRadioButton radio(String name) {
        return get(name);
    }
}
