/*
 * Tests of the online features, run against the shared Toolbox from Gui and its WebServiceStub.
 * Each test sets the online preferences through online, or fills the Online Settings frame, then
 * clicks menu items and answers the dialogs they open in the order the program shows them. Results
 * are checked three ways: on the records the web service returns, on the connected device, and on
 * the settings file read back from disk by saved. Cleanup switches online and the proxy off, hides
 * the two frames and reconnects Pad 400, so each test starts from the same state.
 */
package com.garrafen.toolbox;

import com.garrafen.toolbox.webservice.devices.ScripTouchDevice;
import com.garrafen.webservice.WebServiceStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.awt.event.MouseEvent;
import java.io.Reader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.garrafen.toolbox.Gui.answer;
import static com.garrafen.toolbox.Gui.attach;
import static com.garrafen.toolbox.Gui.click;
import static com.garrafen.toolbox.Gui.connect;
import static com.garrafen.toolbox.Gui.device;
import static com.garrafen.toolbox.Gui.entry;
import static com.garrafen.toolbox.Gui.get;
import static com.garrafen.toolbox.Gui.licenses;
import static com.garrafen.toolbox.Gui.msg;
import static com.garrafen.toolbox.Gui.onEdt;
import static com.garrafen.toolbox.Gui.toolbox;
import static com.garrafen.toolbox.Gui.type;
import static com.garrafen.toolbox.Gui.waitFor;
import static javax.swing.JOptionPane.CANCEL_OPTION;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.OK_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The online jobs: Online Settings, Enable Online, device registration, online serial lookup and licences.
 */
class OnlineTest {

    private static final String EMAIL = "tester@example.com";
    private static final String PASSWORD = "secret";
    /**
     * Device uuid the tests expect the web service to already hold, with firmware 1.0.0 and serial
     * ST20000777.
     */
    private static final String PAD_204 = "6f1c2b9e-3d4a-4e5f-9a8b-7c6d5e4f3a21";
    /**
     * Expected to match the refusal message the stub service gives for licence requests, as it is
     * compared with what the licence dialogs show.
     */
    private static final String REFUSED = "No licence file is issued by this server.";
    /**
     * Settings file that saved reads back; Gui.start deletes its folder before the program starts.
     */
    private static final Path SETTINGS = Path.of(System.getProperty("user.home"), ".toolbox", "toolbox.properties");

    @BeforeEach
    void start() throws Exception {
        Gui.start();
    }

    @AfterEach
    void goOffline() throws Exception {
        // The proxy is turned off first, so the following online preferences are not applied
        // through a proxy that no longer runs.
        Preferences.set("online.proxy", "false");
        online(false, false);
        onEdt(() -> {
            ((OnlineSettings) get("onlineSettingsFrame")).setVisible(false);
            ((LicenseViewer) get("licenseViewer")).setVisible(false);
            return null;
        });
        // Puts back the default devices and the device most tests expect, after tests that plugged
        // in other pads.
        connect("Pad 400");
    }

    @Test
    void onlineSettingsCheckTheAccountAndStoreItEncryptedWithTheProxy() throws Exception {
        // With no address and no organization stored, online cannot be enabled, which the
        // assertion below checks before the settings are saved.
        Preferences.set("online.email.address", "");
        Preferences.set("online.org.id", "");
        onEdt(() -> {
            toolbox.evaluateOnlineOptions();
            return null;
        });
        assertFalse(onEdt(() -> ((AbstractButton) get("enableOnline")).isEnabled()));
        // The proxy is a second stand-in service, whose user is in organization 43: only a login through it gives 43.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/webservice.json"))).getAsJsonObject();
        data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("organizationId", 43);
        // The proxy is a second WebServiceStub, on its own free port, that serves the edited data
        // from the test folder.
        HttpServer proxyServer = WebServiceStub.start(0, Files.writeString(Gui.dir.resolve("proxy.json"), data.toString()));
        int port = proxyServer.getAddress().getPort();
        click("onlineSettings");
        OnlineSettings settings = get("onlineSettingsFrame");
        fill(settings, EMAIL, PASSWORD);
        onEdt(() -> {
            ((AbstractButton) get(settings, "proxyCheckBox")).setSelected(true);
            ((JTextField) get(settings, "proxyHostField")).setText("127.0.0.1");
            ((JTextField) get(settings, "proxyPortField")).setText(String.valueOf(port));
            ((AbstractButton) get(settings, "proxyAuthCheckBox")).setSelected(true);
            ((JTextField) get(settings, "proxyUserField")).setText("proxy-user");
            ((JTextField) get(settings, "proxyPasswordField")).setText("proxy-pass");
            return null;
        });
        // Requests to this machine skip a proxy unless the list of hosts that skip it is emptied.
        System.setProperty("http.nonProxyHosts", "");
        // The save runs the login through the configured proxy before the frame closes.
        click((AbstractButton) get(settings, "saveButton"));
        System.clearProperty("http.nonProxyHosts");
        proxyServer.stop(0);
        assertTrue(onEdt(() -> ((AbstractButton) get("enableOnline")).isEnabled() && !settings.isShowing()));
        // Organization 43 can only come from the proxy's data, so this shows the login went
        // through the proxy.
        assertEquals("43", Preferences.get("online.org.id"));
        assertEquals(EMAIL, Preferences.getEncrypted("online.email.address"));
        assertEquals(PASSWORD, Preferences.getEncrypted("online.password"));
        String file = Files.readString(SETTINGS);
        // The file on disk must hold none of the four secrets in plain text; the email and
        // password are read back through getEncrypted.
        assertFalse(file.contains(EMAIL) || file.contains(PASSWORD) || file.contains("proxy-user") || file.contains("proxy-pass"));
        // The proxy settings are expected to be applied as the standard Java http.proxyHost and
        // http.proxyPort system properties.
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals(String.valueOf(port), System.getProperty("http.proxyPort"));
        // Asks the default Authenticator for proxy credentials, showing the program installed one
        // that answers with the saved proxy user and password.
        PasswordAuthentication proxy = Authenticator.requestPasswordAuthentication(
                "127.0.0.1", null, port, "http", "", "basic", null, Authenticator.RequestorType.PROXY);
        assertEquals("proxy-user", proxy.getUserName());
        assertEquals("proxy-pass", new String(proxy.getPassword()));
    }

    @Test
    void refusedLoginKeepsTheSettingsAndNoEmailTurnsOnlineOff() throws Exception {
        // Starts from a working account, so the refused login can be checked for keeping it.
        online(true, false);
        click("onlineSettings");
        OnlineSettings settings = get("onlineSettingsFrame");
        fill(settings, EMAIL, "wrong");
        click((AbstractButton) get(settings, "saveButton"));
        // A wrong password leaves the stored password and the online switch as they were.
        assertEquals("Invalid e-mail address or password.", answer(OK_OPTION));
        assertEquals(PASSWORD, Preferences.getEncrypted("online.password"));
        assertTrue(onEdt(() -> ((AbstractButton) get("enableOnline")).isSelected()));

        // Clearing only the address is enough to disable every online menu item and write
        // online.enabled as false.
        Preferences.set("online.email.address", "");
        onEdt(() -> {
            toolbox.evaluateOnlineOptions();
            return null;
        });
        for (String item : new String[]{"enableOnline", "autoRegister", "checkLicenses", "cleanUpLicenses", "registerDevice"}) {
            assertFalse(onEdt(() -> ((AbstractButton) get(item)).isEnabled()), item);
        }
        // Read from the file, not from Preferences, so this checks that the change was written to
        // disk.
        assertEquals("false", saved("online.enabled"));
    }

    @Test
    void enableOnlineAndAutoRegisterAreWrittenToTheSettingsFile() throws Exception {
        online(false, false);
        // Each click is expected to write the setting to the file at once, since saved reads it
        // straight after.
        click("enableOnline");
        click("autoRegister");
        assertEquals("true", saved("online.enabled"));
        assertEquals("true", saved("online.autoregister"));
        click("autoRegister");
        click("enableOnline");
        assertEquals("false", saved("online.enabled"));
        assertEquals("false", saved("online.autoregister"));
    }

    @Test
    void registerDeviceCreatesAnUnknownDeviceAndAssociatesIt() throws Exception {
        String uuid = "0b5e8a52-4c1d-4f7e-8a31-6d2c9f0e4b41";
        // A new uuid on a copy of usb-1, so the service holds no record for it yet and registering
        // must create one.
        plugIn(pad("usb-1", "usb-41", "Pad 441", uuid));
        online(true, false);
        click("registerDevice");
        assertEquals(msg("toolbox.gui.successfulregister"), answer(OK_OPTION));
        ScripTouchDevice record = WebService.getDevice(uuid);
        // Serial and firmware are expected to come from the copied usb-1 entry, and organization
        // 42 from the preferences that online sets.
        assertEquals("ST40001234", record.getSerial());
        assertEquals("4.2.1", record.getFirmwareVersion());
        assertEquals(42, (Integer) get(record, "organizationId"));
    }

    @Test
    void registerDeviceAsksForAMissingSerialAndCreatesNothingWithoutOne() throws Exception {
        String uuid = "0b5e8a52-4c1d-4f7e-8a31-6d2c9f0e4b42";
        // rdp-2 is expected to lack a serial, so registering asks for one.
        plugIn(pad("rdp-2", "rdp-42", "Pad 242", uuid));
        online(true, false);
        click("registerDevice");
        // NO declines the online lookup, which opens the serial input; CANCEL then leaves no
        // serial, so no record is created.
        assertEquals(msg("toolbox.gui.checkonlinedialog"), answer(NO_OPTION));
        answer(CANCEL_OPTION);
        assertEquals(msg("toolbox.gui.problemregister", "No serial number provided."), answer(OK_OPTION));
        assertNull(WebService.getDevice(uuid));

        click("registerDevice");
        // Second attempt: the typed serial is confirmed first, then the registration succeeds, and
        // both the record and the device take it.
        answer(NO_OPTION);
        type("ST20000999");
        assertEquals(msg("toolbox.gui.serialsuccessdialog"), answer(OK_OPTION));
        assertEquals(msg("toolbox.gui.successfulregister"), answer(OK_OPTION));
        assertEquals("ST20000999", WebService.getDevice(uuid).getSerial());
        assertEquals("ST20000999", device().getSerialNumber());
    }

    @Test
    void registerDeviceUpdatesAKnownDevice() throws Exception {
        // Reuses PAD_204, which the service already holds with firmware 1.0.0, so registering
        // updates that record instead of creating one.
        plugIn(pad("rdp-2", "rdp-43", "Pad 243", PAD_204));
        assertEquals("1.0.0", WebService.getDevice(PAD_204).getFirmwareVersion());
        online(true, false);
        click("registerDevice");
        assertEquals(msg("toolbox.gui.successfulregister"), answer(OK_OPTION));
        ScripTouchDevice record = WebService.getDevice(PAD_204);
        assertEquals("3.5.0", record.getFirmwareVersion());
        // Registering also links the record to the account's organization and gives the device the
        // serial the service holds.
        assertEquals(42, (Integer) get(record, "organizationId"));
        assertEquals("ST20000777", device().getSerialNumber());
    }

    @Test
    void connectingOnlineUpdatesTheRecordFixesTheSerialPrefixAndAssociatesOnlyWithAutoRegister() throws Exception {
        String uuid = "0b5e8a52-4c1d-4f7e-8a31-6d2c9f0e4b44";
        // The record is inserted before the pad is plugged in, with a serial whose prefix the
        // connect is expected to replace.
        ScripTouchDevice known = new ScripTouchDevice();
        known.setUuid(uuid);
        known.setSerial("XX20000777");
        known.setFirmwareVersion("1.0.0");
        known.setProductId(2);
        WebService.insertDevice(known, EMAIL, PASSWORD);
        online(true, false);
        // With online on and autoregister off, connecting alone updates the firmware and corrects
        // the serial prefix, but leaves organizationId null.
        plugIn(pad("rdp-2", "rdp-44", "Pad 244", uuid));
        ScripTouchDevice record = WebService.getDevice(uuid);
        assertEquals("3.5.0", record.getFirmwareVersion());
        assertEquals("ST20000777", record.getSerial());
        assertEquals("ST20000777", device().getSerialNumber());
        assertNull(get(record, "organizationId"));

        // Turning autoregister on only takes effect at the next connect, hence the disconnect and
        // reconnect.
        online(true, true);
        click("disconnect");
        waitFor(() -> device() == null);
        // Item 0 is the only item, since plugIn attached this pad alone.
        click(((JMenu) get("connectMenu")).getItem(0));
        waitFor(() -> device() != null);
        assertEquals(42, (Integer) get(WebService.getDevice(uuid), "organizationId"));
    }

    @Test
    void setSerialNumberTakesTheSerialTheServiceHolds() throws Exception {
        plugIn(pad("rdp-2", "rdp-45", "Pad 245", PAD_204));
        JLabel link = get("setSerialNumber");
        assertTrue(onEdt(link::isVisible));
        // The click is queued rather than sent through invokeAndWait, because the dialog it opens
        // is modal and would block the test thread.
        SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        // YES takes the serial from the service, which the service holds for PAD_204.
        assertEquals(msg("toolbox.gui.checkonlinedialog"), answer(YES_OPTION));
        assertEquals(msg("toolbox.gui.serialsuccessdialog"), answer(OK_OPTION));
        assertEquals("ST20000777", device().getSerialNumber());
        assertEquals("ST20000777", onEdt(() -> ((JLabel) get("serialNumber")).getText()));
    }

    @Test
    void checkForLicensesShowsTheServiceRefusal() throws Exception {
        online(true, false);
        click("checkLicenses");
        assertEquals(msg("toolbox.gui.licensefiledownloadfailure", REFUSED), answer(OK_OPTION));
    }

    @Test
    void cleanUpLicensesShowsTheServiceRefusalAndDeletesNothing() throws Exception {
        // An existing licence file must survive a cleanup whose download the service refuses.
        Path old = Files.createDirectories(licenses).resolve("old.lic");
        Files.writeString(old, "old licence");
        online(true, false);
        click("cleanUpLicenses");
        // The confirmation comes first; the refusal is shown only after YES.
        assertEquals(msg("toolbox.gui.licensefilecleanupconfirm"), answer(YES_OPTION));
        assertEquals(msg("toolbox.gui.licensefiledownloadfailure", REFUSED), answer(OK_OPTION));
        assertTrue(Files.exists(old));
    }

    @Test
    void licenseViewerListsTheLicenseFilesAndShowsTheChosenOne() throws Exception {
        Files.createDirectories(licenses);
        try (Stream<Path> files = Files.list(licenses)) {
            // Empties the licence folder, so only the files written below are listed.
            files.forEach(f -> f.toFile().delete());
        }
        Files.writeString(licenses.resolve("a.lic"), "licence A");
        Files.writeString(licenses.resolve("b.lic"), "licence B");
        Files.writeString(licenses.resolve("notes.txt"), "not a licence");
        click("licenses");
        LicenseViewer viewer = get("licenseViewer");
        JList<?> list = get(viewer, "licenseList");
        // Only the .lic files are listed, in name order; notes.txt is left out.
        assertArrayEquals(new Object[]{"a.lic", "b.lic"}, onEdt(() -> ((DefaultListModel<?>) list.getModel()).toArray()));
        onEdt(() -> {
            // Selecting a row is enough for the viewer to show that file's text.
            list.setSelectedIndex(1);
            return null;
        });
        assertEquals("licence B", onEdt(() -> ((JTextArea) get(viewer, "licenseText")).getText()));
    }

    /**
     * Stores a full account with organization 42 and writes it to disk, then has the window
     * re-read the preferences on the Swing thread so its menu items match.
     */
    private static void online(boolean enabled, boolean autoRegister) throws Exception {
        Preferences.setEncrypted("online.email.address", EMAIL);
        Preferences.setEncrypted("online.password", PASSWORD);
        Preferences.set("online.org.id", "42");
        Preferences.set("online.enabled", String.valueOf(enabled));
        Preferences.set("online.autoregister", String.valueOf(autoRegister));
        Preferences.write();
        onEdt(() -> {
            toolbox.evaluateOnlineOptions();
            return null;
        });
    }

    private static void fill(OnlineSettings settings, String email, String password) throws Exception {
        // The frame opens through a queued click, so the fields are filled only once it is
        // showing.
        waitFor(settings::isShowing);
        onEdt(() -> {
            ((JTextField) get(settings, "emailField")).setText(email);
            ((JTextField) get(settings, "passwordField")).setText(password);
            return null;
        });
    }

    /**
     * Reads the settings file from disk each time, so what is checked is what was written, not
     * what Preferences holds in memory.
     */
    private static String saved(String key) throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(SETTINGS)) {
            p.load(r);
        }
        return p.getProperty(key);
    }

    /**
     * @return a copy of the stand-in entry as a new device with that path, model and uuid
     */
    private static JsonObject pad(String from, String path, String model, String uuid) {
        // The uuid is added to the copy, so the new pad is told apart from the entry it came from.
        JsonObject pad = entry(from, path, model);
        pad.addProperty("uuid", uuid);
        return pad;
    }

    private static void plugIn(JsonObject pad) throws Exception {
        attach(pad);
        // Waits until the program has connected to this pad by itself, matched by path, since
        // attach only waits for the menu.
        waitFor(() -> device() != null && device().getPath().equals(pad.get("path").getAsString()));
    }
}
