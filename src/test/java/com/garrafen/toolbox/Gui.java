/*
 * Test fixture that starts the Toolbox once through its real main and lets the test classes drive
 * its window from the test thread. start copies the device list into a temporary file, starts a
 * WebServiceStub on a free port and points system properties at both. It also clears the user's
 * settings folder and tees standard output into a buffer before main opens the window. All later
 * helpers read this shared static state. Helpers that click, answer dialogs or read components hop
 * onto the Swing thread through onEdt, and waitFor polls a condition there until it holds or 15
 * seconds pass.
 */
package com.garrafen.toolbox;

import com.garrafen.proscript.Device;
import com.garrafen.webservice.WebServiceStub;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test fixture: starts the Toolbox once, as its main does, on a copy of the simulated devices and on the web service
 * stand-in, and drives its window as a user would.
 */
final class Gui {

    /**
     * Temporary folder created by start; it holds the devices file, the licences folder and any
     * extra files a test writes, such as a proxy's data.
     */
    static Path dir;
    /**
     * Device list file the program is pointed at; attach overwrites it to change which devices are
     * plugged in.
     */
    static Path devicesFile;
    static Path licenses;
    static HttpServer server;
    /**
     * Null until start has run once, which is how start knows not to launch a second window.
     */
    static Toolbox toolbox;
    static ToolboxController controller;
    /**
     * Parsed device list from stubs/devices.json, kept so entry can hand out copies of its
     * objects.
     */
    private static JsonArray stubDevices;
    /**
     * Everything printed to System.out since start, read through printed; the simulated devices'
     * commands show up here.
     */
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    private Gui() {
    }

    /**
     * Starts the Toolbox, once for all tests.
     */
    static synchronized void start() throws Exception {
        // Guarded by the synchronized method, so concurrent callers still get one Toolbox and one
        // stub server.
        if (toolbox == null) {
            dir = Files.createTempDirectory("toolbox-test");
            devicesFile = dir.resolve("devices.json");
            licenses = dir.resolve("licenses");
            try (Reader r = Files.newBufferedReader(Path.of("stubs/devices.json"))) {
                JsonReader reader = new JsonReader(r);
                // Lenient parsing accepts input that strict JSON would reject; the copy written
                // below is re-serialised by Gson as strict JSON.
                reader.setLenient(true);
                stubDevices = JsonParser.parseReader(reader).getAsJsonArray();
            }
            Files.writeString(devicesFile, stubDevices.toString());
            // These properties are all set before startMain calls main, so they are already in
            // place when the program starts.
            System.setProperty("proscript.devices", devicesFile.toString());
            System.setProperty("licenses.path", licenses.toString());
            // Port 0 lets the system pick a free port; the URL below is built from the port the
            // server actually bound.
            server = WebServiceStub.start(0, Path.of("stubs/webservice.json"));
            System.setProperty("toolbox.webservice.url", "http://localhost:" + server.getAddress().getPort());
            Path settings = Path.of(System.getProperty("user.home"), ".toolbox");
            if (Files.exists(settings)) {
                try (Stream<Path> files = Files.walk(settings)) {
                    // Reverse order sorts each child path before its parent (a/b sorts after a),
                    // so files are deleted before the folders that hold them and every folder is
                    // empty when its turn comes.
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            PrintStream console = System.out;
            // Each byte goes both to the real console and to PRINTED, so the output still shows
            // while tests can search it; the stream autoflushes.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public synchronized void write(int b) {
                    console.write(b);
                    PRINTED.write(b);
                }

                @Override
                public synchronized void write(byte[] b, int off, int len) {
                    console.write(b, off, len);
                    PRINTED.write(b, off, len);
                }
            }, true));
            toolbox = startMain();
            // Field name of the Toolbox is used as it stands.
            controller = get(toolbox, "tController");
            // The program is expected to connect to a device on its own; start returns only once
            // the controller holds one.
            waitFor(() -> device() != null);
        }
    }

    /**
     * Starts a Toolbox as the program does, through its main.
     *
     * @return the window that main opened
     */
    static Toolbox startMain() throws Exception {
        // Windows that existed before main are excluded, so an earlier Toolbox cannot be mistaken
        // for the new one.
        List<Window> before = Arrays.asList(Window.getWindows());
        ToolboxController.main(new String[0]);
        AtomicReference<Toolbox> found = new AtomicReference<>();
        // Polled on the Swing thread until main has opened and shown a new Toolbox; if several
        // match, the last one found is kept.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Toolbox && w.isShowing() && !before.contains(w)) {
                    found.set((Toolbox) w);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * @return a private field of the object, or of the Toolbox when the object is a field name.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones; a
            // missing name fails the test through an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * @return the Toolbox component in the named field
     */
    static <T> T get(String name) {
        return get(toolbox, name);
    }

    /**
     * @return the controller's connected device, or null
     */
    static Device device() {
        return get(controller, "device");
    }

    /**
     * Runs the call on the Swing thread and gives its result.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // invokeAndWait blocks the test thread until the call has run; a checked exception is
        // wrapped so it can leave the Runnable, and it reaches the caller through invokeAndWait's
        // exception.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return result.get();
    }

    /**
     * Clicks the button or menu item; returns when the click is done or waits in a dialog it opened.
     */
    static void click(String name) throws Exception {
        click((AbstractButton) get(name));
    }

    static void click(AbstractButton button) throws Exception {
        // doClick is queued rather than run through invokeAndWait, because a modal dialog it opens
        // would block invokeAndWait until the dialog closed.
        SwingUtilities.invokeLater(button::doClick);
        // This empty task runs after the click, either once doClick has returned or inside the
        // event loop of a modal dialog it opened, so the test can go on to answer that dialog.
        SwingUtilities.invokeAndWait(() -> { });
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Deadline is 15 seconds from now; the condition is checked on the Swing thread every 50
        // ms.
        long end = System.currentTimeMillis() + 15000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting.");
            }
            Thread.sleep(50);
        }
    }

    /**
     * @return the dialog that is showing
     */
    static JDialog dialog() throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        // Waits until some JDialog is showing; if several show, the last one in Window.getWindows
        // order is returned.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /**
     * Answers the option dialog that is showing.
     *
     * @param option JOptionPane.YES_OPTION, NO_OPTION, OK_OPTION or CANCEL_OPTION
     * @return its message
     */
    static String answer(int option) throws Exception {
        JOptionPane pane = find(dialog(), JOptionPane.class);
        // The message is read before the answer, because setting the value closes the dialog.
        String message = String.valueOf(pane.getMessage());
        onEdt(() -> {
            // Setting the pane's value is what closes the dialog and returns the option to the
            // code that opened it.
            pane.setValue(option);
            return null;
        });
        return message;
    }

    /**
     * Types the text into the input dialog that is showing and presses OK.
     */
    static void type(String text) throws Exception {
        JOptionPane pane = find(dialog(), JOptionPane.class);
        onEdt(() -> {
            // The input value has to be set before OK, since the code that opened the dialog reads
            // it once the value changes.
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    /**
     * Chooses the file in the file chooser that is showing.
     */
    static void choose(File file) throws Exception {
        JFileChooser chooser = find(dialog(), JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser with the chosen file, as pressing its approve
            // button would.
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Depth-first search in component order that returns the first component of the type, or null
     * when none is found.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return the message of the bundle, formatted with the arguments
     */
    static String msg(String key, Object... args) {
        // Formats the bundle text with MessageFormat, so {0}-style placeholders take the
        // arguments; a missing key throws from the bundle.
        return new MessageFormat(ToolboxController.getMsgs().getString(key)).format(args);
    }

    /**
     * @return all that the program printed so far, the simulated devices' commands among it
     */
    static String printed() {
        // Locks the buffer while it is copied to a String, so a write from another thread cannot
        // land halfway through.
        synchronized (PRINTED) {
            return PRINTED.toString();
        }
    }

    /**
     * @return a copy of the stand-in's device entry with that path
     */
    static JsonObject entry(String path) {
        for (JsonElement e : stubDevices) {
            if (e.getAsJsonObject().get("path").getAsString().equals(path)) {
                // Deep copy, so tests can change the entry without changing stubDevices for later
                // calls.
                return e.getAsJsonObject().deepCopy();
            }
        }
        // A path that is not in the device list fails loudly rather than returning null.
        throw new IllegalArgumentException(path);
    }

    /**
     * @return a copy of the stand-in's device entry with that path, as a new device with its own path and model
     */
    static JsonObject entry(String from, String path, String model) {
        JsonObject entry = entry(from);
        entry.addProperty("path", path);
        entry.addProperty("model", model);
        return entry;
    }

    /**
     * Plugs in exactly these devices and waits until File > Connect lists them.
     */
    static void attach(JsonObject... entries) throws Exception {
        JsonArray array = new JsonArray();
        for (JsonObject e : entries) {
            array.add(e);
        }
        // The file is replaced, not appended to, so only these entries stay plugged in; an empty
        // call unplugs everything.
        Files.writeString(devicesFile, array.toString());
        JMenu menu = get("connectMenu");
        // Waits until the menu has one item per entry and its last item ends with the last entry's
        // model. For example, attach(entry("usb-1"), entry("rdp-2")) waits for two items, the
        // second ending in rdp-2's model; with no entries only the count of zero is checked.
        waitFor(() -> menu.getItemCount() == entries.length && (entries.length == 0
                || menu.getItem(entries.length - 1).getText().endsWith(entries[entries.length - 1].get("model").getAsString())));
    }

    /**
     * Plugs in the stand-in's devices and connects the one with that model through File > Connect.
     */
    static void connect(String model) throws Exception {
        // Calls start itself, so it works both as setup and from cleanup.
        start();
        // Always plugs back the two default devices, so whatever a test attached before is
        // removed.
        attach(entry("usb-1"), entry("rdp-2"));
        Device device = device();
        // No click is made when the wanted model is already connected.
        if (device == null || !device.getModel().equals(model)) {
            JMenu menu = get("connectMenu");
            for (int i = 0; i < menu.getItemCount(); i++) {
                // Matches on the "-model" suffix of the item text, so the model must end the
                // item's label.
                if (menu.getItem(i).getText().endsWith("-" + model)) {
                    click(menu.getItem(i));
                }
            }
        }
        waitFor(() -> device() != null && device().getModel().equals(model));
    }
}
