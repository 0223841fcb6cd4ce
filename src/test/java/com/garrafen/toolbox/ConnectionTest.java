/*
 * Drives the toolbox window end to end through the static helpers of Gui: starting with different
 * sets of simulated devices, switching and dropping connections, the Connect, File and Help menus,
 * the clipboard and the serial number dialog. State is read by looking up components by field name
 * and reading them inside onEdt, so Swing is only touched on the event dispatch thread. Output the
 * simulated devices log is checked by noting the length of printed() before an action and
 * searching only the text after that mark, so earlier tests' lines cannot match. Several tests end
 * with connect("Pad 400"), leaving the shared window with that device connected again.
 */
package com.garrafen.toolbox;

import com.garrafen.proscript.Device;
import com.google.gson.JsonObject;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.garrafen.toolbox.Gui.answer;
import static com.garrafen.toolbox.Gui.attach;
import static com.garrafen.toolbox.Gui.click;
import static com.garrafen.toolbox.Gui.connect;
import static com.garrafen.toolbox.Gui.controller;
import static com.garrafen.toolbox.Gui.device;
import static com.garrafen.toolbox.Gui.entry;
import static com.garrafen.toolbox.Gui.get;
import static com.garrafen.toolbox.Gui.msg;
import static com.garrafen.toolbox.Gui.onEdt;
import static com.garrafen.toolbox.Gui.printed;
import static com.garrafen.toolbox.Gui.start;
import static com.garrafen.toolbox.Gui.startMain;
import static com.garrafen.toolbox.Gui.toolbox;
import static com.garrafen.toolbox.Gui.type;
import static com.garrafen.toolbox.Gui.waitFor;
import static javax.swing.JOptionPane.CANCEL_OPTION;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.OK_OPTION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Start, connection, the File and Help menus and the Information tab.
 */
class ConnectionTest {

    @Test
    void startConnectsTheFirstDeviceAndFillsTheInformationTab() throws Exception {
        start();
        // A second instance started with no device at all must keep its tabs disabled and hide the
        // UUID copy and serial number labels.
        Toolbox empty = startAnother();
        assertFalse(onEdt(() -> ((JTabbedPane) get(empty, "tabPanel")).isEnabled()
                || ((JLabel) get(empty, "copyUUIDLabel")).isVisible() || ((JLabel) get(empty, "setSerialNumber")).isVisible()));
        // Each extra window is retired before the next one starts, so its controller no longer
        // takes the devices the next instance and the tests' own window rely on.
        retire(empty);
        // A lone Pad 204 must not show the GUID label, and a lone Pad 400 must not offer to set
        // its serial number.
        Toolbox pad204 = startAnother(entry("rdp-2", "rdp-start", "Pad 204 Start"));
        assertFalse(onEdt(() -> ((JLabel) get(pad204, "guid")).isVisible()));
        retire(pad204);
        Toolbox pad400 = startAnother(entry("usb-1", "usb-start", "Pad 400 Start"));
        assertFalse(onEdt(() -> ((JLabel) get(pad400, "setSerialNumber")).isVisible()));
        retire(pad400);

        connect("Pad 400");
        // Connect menu entries are numbered from 1 in device order, and the connected device's
        // entry is the selected one.
        assertEquals(List.of("1-Pad 400", "2-Pad 204"), menuItems());
        assertTrue(onEdt(() -> ((JMenu) get("connectMenu")).getItem(0).isSelected()));
        // Expected texts line up one to one with the label names passed to texts, e.g. "320x240"
        // is screenResolution and "8" is supportedRegions.
        assertEquals(List.of("Simulated Pad 400 (18eb:0400)", "84714636-bf5e-4d93-846b-39774d762a8e",
                "a1c64d2f-9e0b-7a35-3f2a-9c1e5b7d40e8", "ST40001234", "4x3", "320x240", msg("toolbox.gui.grayscale"), "8",
                "88x66", "No errors detected", msg("toolbox.gui.connected", "Pad 400"), msg("toolbox.gui.firmwareversion", "4.2.1")),
                texts("deviceModel", "uuid", "guid", "serialNumber", "aspectRatio", "screenResolution", "colorDepth",
                        "supportedRegions", "digitizerSize", "errorMessage", "statusLabel", "firmwareLabel"));
        assertTrue(visible("guid"));
    }

    @Test
    void connectSwitchesDevicesDisconnectClearsAndUnpluggingConnectsTheRemainingOne() throws Exception {
        connect("Pad 400");
        JMenu menu = get("connectMenu");
        // Item 1 is Pad 204, so clicking it switches the connection away from Pad 400.
        click(menu.getItem(1));
        assertEquals("Pad 204", device().getModel());
        assertEquals(List.of("Simulated Pad 204 (18eb:0204)", msg("toolbox.gui.connected", "Pad 204")), texts("deviceModel", "statusLabel"));
        assertFalse(visible("guid"));

        click("disconnect");
        assertNull(device());
        // Disconnecting empties the model and UUID labels, deselects the menu entry and disables
        // Disconnect until a device is connected again.
        assertEquals(List.of("", "", msg("toolbox.gui.disconnected")), texts("deviceModel", "uuid", "statusLabel"));
        assertFalse(onEdt(() -> menu.getItem(1).isSelected() || ((JMenuItem) get("disconnect")).isEnabled()));

        click(menu.getItem(0));
        // The mark is taken after Pad 400 is connected again, so only the close caused by the
        // following attach can match.
        int mark = printed().length();
        // Attaching only rdp-2 takes usb-1 away; the controller closes it and falls back to the
        // remaining Pad 204.
        attach(entry("rdp-2"));
        assertTrue(printed().substring(mark).contains("[usb-1] close"));
        assertEquals("Pad 204", device().getModel());
        assertEquals(List.of(msg("toolbox.gui.connected", "Pad 204")), texts("statusLabel"));

        // With both pads back, the list shows both again but the connection stays on Pad 204 at
        // index 1.
        attach(entry("usb-1"), entry("rdp-2"));
        assertEquals(List.of("1-Pad 400", "2-Pad 204"), menuItems());
        assertTrue(onEdt(() -> menu.getItem(1).isSelected()));
    }

    @Test
    void identifyDevicesDrawsEachDevicesNumber() throws Exception {
        connect("Pad 400");
        int mark = printed().length();
        click("identifyDevices");
        // Polled with waitFor because the drawing may finish after click returns; each device
        // draws its own menu number, usb-1 "1" and rdp-2 "2".
        waitFor(() -> printed().substring(mark).contains("[usb-1] drawText \"1\"")
                && printed().substring(mark).contains("[rdp-2] drawText \"2\""));
    }

    @Test
    void showAdvancedShowsTheSensorTabAndIsRememberedAtTheNextStart() throws Exception {
        start();
        JCheckBoxMenuItem showAdvanced = get("showAdvanced");
        boolean shown = onEdt(showAdvanced::isSelected);
        // Toggles twice, first to the opposite of the current state and then back, so both true
        // and false are checked and the setting ends as the test found it.
        for (boolean show : new boolean[]{!shown, shown}) {
            click(showAdvanced);
            assertEquals(show, sensorTabShown(toolbox));
            // The choice must be stored at once in toolbox.properties under the user's home
            // directory, before any new window reads it.
            assertTrue(Files.readAllLines(Path.of(System.getProperty("user.home"), ".toolbox", "toolbox.properties"))
                    .contains("show.advanced=" + show));
            // A fresh Toolbox on the same controller shows the sensor tab only if it reads back
            // the saved choice; it is disposed so it does not linger on screen.
            Toolbox next = onEdt(() -> new Toolbox(controller));
            assertEquals(show, sensorTabShown(next));
            onEdt(() -> {
                next.dispose();
                return null;
            });
        }
    }

    @Test
    void copyUuidPutsTheUuidOnTheClipboard() throws Exception {
        connect("Pad 400");
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Filling the clipboard with other text first means a UUID left there by an earlier run
        // cannot make the test pass.
        clipboard.setContents(new StringSelection("none"), null);
        clickLabel("copyUUIDLabel");
        assertEquals("84714636-bf5e-4d93-846b-39774d762a8e", clipboard.getData(DataFlavor.stringFlavor));
    }

    @Test
    void setSerialNumberWritesTheTypedSerialAndCancelKeepsIt() throws Exception {
        start();
        // A Pad 204 entry with its serial unset makes the label read the unset message and shows
        // the set link.
        JsonObject pad = entry("rdp-2", "rdp-serial", "Pad 204 Unset");
        attach(pad);
        assertEquals(List.of(msg("toolbox.gui.unset")), texts("serialNumber"));
        assertTrue(visible("setSerialNumber"));

        clickLabel("setSerialNumber");
        // The first dialog asks whether to check online; answering No leads to the input where the
        // serial is typed, then to the success dialog.
        assertEquals(msg("toolbox.gui.checkonlinedialog"), answer(NO_OPTION));
        type("SN-204");
        assertEquals(msg("toolbox.gui.serialsuccessdialog"), answer(OK_OPTION));
        assertEquals(List.of("SN-204"), texts("serialNumber"));
        assertEquals("SN-204", device().getSerialNumber());

        clickLabel("setSerialNumber");
        // This time the input is cancelled, so both the label and the device must keep SN-204.
        answer(NO_OPTION);
        answer(CANCEL_OPTION);
        assertEquals(List.of("SN-204"), texts("serialNumber"));
        assertEquals("SN-204", device().getSerialNumber());
        connect("Pad 400");
    }

    @Test
    void aboutShowsTheNameAndVersion() throws Exception {
        start();
        ResourceBundle version = ResourceBundle.getBundle("com.garrafen.toolbox.toolbox");
        click("about");
        String message = answer(OK_OPTION);
        assertTrue(message.contains(msg("toolbox.gui.title")), message);
        // The expected version is joined from the bundle's major, minor and release keys with
        // dots, the same form the About dialog must contain.
        assertTrue(message.contains(version.getString("version.major") + "." + version.getString("version.minor") + "."
                + version.getString("version.release")), message);
    }

    @Test
    void exitClosesTheWindowWithExitStatusZero() throws Exception {
        start();
        List<Integer> exits = new ArrayList<>();
        JMenuItem exit = get("exit");
        // The installed manager lets every other permission through but records each exit status
        // and throws, so the JVM stays up while the status can still be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException();
            }
        });
        try {
            onEdt(() -> {
                try {
                    // The SecurityException from checkExit ends the exit action; it is caught here
                    // on the event dispatch thread so it does not reach the dispatch loop.
                    exit.doClick();
                } catch (SecurityException expected) {
                }
                return null;
            });
        } finally {
            // Removing the manager in finally lets later tests exit and run without it even if the
            // click fails.
            System.setSecurityManager(null);
        }
        assertEquals(List.of(0), exits);
    }

    @Test
    void pcbGuidIsShownOnlyForItsProductIds() throws Exception {
        start();
        // Each case attaches a fresh usb-1 pad under its own serial with only productId changed,
        // so the GUID label's visibility depends on that id alone; Map.of gives no fixed order,
        // and none is needed.
        for (Map.Entry<String, Boolean> id : Map.of("0x03ff", false, "0x0443", true, "0x0444", false, "0xff00", true).entrySet()) {
            JsonObject pad = entry("usb-1", "pid-" + id.getKey(), "Pad " + id.getKey());
            pad.addProperty("productId", id.getKey());
            attach(pad);
            assertEquals(id.getValue(), visible("guid"), id.getKey());
        }
        connect("Pad 400");
    }

    @Test
    void devicesWithoutCapabilitiesOrDisplayDisableTheirTabs() throws Exception {
        start();
        // A pad on firmware 3.0.0 without a capabilities object gets "Unknown" as digitizer size,
        // no serial support, and disabled Display and Output tabs.
        JsonObject old = entry("usb-1", "old-1", "Old Pad");
        old.addProperty("firmware", "3.0.0");
        old.remove("capabilities");
        attach(old);
        assertEquals(List.of("Unknown", msg("toolbox.gui.notsupported")), texts("digitizerSize", "serialNumber"));
        assertEquals(List.of(false, false), tabsEnabled("displayTab", "outputTab"));

        JsonObject blind = entry("usb-1", "blind-1", "Blind Pad");
        // Zeroing the display id and size leaves a pad with no display: resolution and color depth
        // read n/a and the Display tab is disabled, while Output stays enabled.
        JsonObject capabilities = blind.getAsJsonObject("capabilities");
        capabilities.addProperty("displayId", 0);
        capabilities.addProperty("displayWidth", 0);
        capabilities.addProperty("displayHeight", 0);
        attach(blind);
        assertEquals(List.of(msg("toolbox.gui.na"), msg("toolbox.gui.na"), "88x66"), texts("screenResolution", "colorDepth", "digitizerSize"));
        assertEquals(List.of(false, true), tabsEnabled("displayTab", "outputTab"));
        connect("Pad 400");
    }

    /**
     * Starts another Toolbox as main does, with only these devices attached, and gives its window once it has
     * connected the first of them.
     */
    private static Toolbox startAnother(JsonObject... devices) throws Exception {
        // The devices are attached before startMain, so the new instance's first scan sees only
        // them.
        attach(devices);
        Toolbox window = startMain();
        // With no devices nothing ever connects, so the length check ends the wait at once instead
        // of timing out.
        waitFor(() -> devices.length == 0 || get(get(window, "tController"), "device") != null);
        return window;
    }

    /**
     * Closes the window of another Toolbox; its controller, whose device scan goes on, gets a window that ignores
     * the devices, so that it leaves them to the tests' Toolbox.
     */
    private static void retire(Toolbox window) throws Exception {
        // The controller is taken from the window's tController field before the window is
        // disposed.
        ToolboxController other = get(window, "tController");
        onEdt(() -> {
            // Disconnecting first releases the device, so the controller no longer holds it once
            // the window is gone.
            other.disconnect();
            window.dispose();
            // The controller's toolbox field is replaced through reflection with a Toolbox whose
            // setDevices does nothing, so later device lists it finds are dropped instead of being
            // connected.
            Field toolbox = ToolboxController.class.getDeclaredField("toolbox");
            toolbox.setAccessible(true);
            toolbox.set(other, new Toolbox() {
                @Override
                public void setDevices(Device[] devices) {
                }
            });
            return null;
        });
    }

    private static List<String> texts(String... labels) throws Exception {
        return onEdt(() -> Arrays.stream(labels).map(label -> ((JLabel) get(label)).getText()).toList());
    }

    private static List<Boolean> tabsEnabled(String... tabs) throws Exception {
        JTabbedPane tabPanel = get("tabPanel");
        // Tabs are named by their component, and each one's index is looked up so the enabled
        // state is read for that tab wherever it sits in the panel.
        return onEdt(() -> Arrays.stream(tabs).map(tab -> tabPanel.isEnabledAt(tabPanel.indexOfComponent(get(tab)))).toList());
    }

    private static List<String> menuItems() throws Exception {
        // Each menu component is cast to JMenuItem, so the menu is expected to hold only items.
        return onEdt(() -> Arrays.stream(((JMenu) get("connectMenu")).getMenuComponents()).map(c -> ((JMenuItem) c).getText()).toList());
    }

    private static boolean visible(String label) throws Exception {
        return onEdt(() -> ((JLabel) get(label)).isVisible());
    }

    private static boolean sensorTabShown(Toolbox window) throws Exception {
        // indexOfComponent gives -1 once the sensor tab has been removed from the panel, so the
        // check is false when the tab is hidden.
        return onEdt(() -> ((JTabbedPane) get(window, "tabPanel")).indexOfComponent((JPanel) get(window, "sensorTab")) >= 0);
    }

    private static void clickLabel(String name) throws Exception {
        JLabel label = get(name);
        // The synthetic click is queued with invokeLater rather than run through onEdt, so a modal
        // dialog it opens does not block this thread.
        SwingUtilities.invokeLater(() -> label.dispatchEvent(
                new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        // The empty invokeAndWait returns only once the event queue has got past the queued click,
        // so the caller sees its effects.
        SwingUtilities.invokeAndWait(() -> { });
    }
}
