/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the attached devices: the simulated devices listed in the data file
 * (system property {@code proscript.devices}, default {@code stubs/devices.json}).
 */
public class DeviceManager {

    private static final Logger LOGGER = Logger.getLogger(DeviceManager.class.getName());
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private static final JsonDeserializer<Integer> INT = (json, type, context) -> {
        String s = json.getAsString().toLowerCase();
        return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
    };
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(int.class, INT)
            .registerTypeAdapter(Integer.class, INT)
            .create();
    private static Thread swipeReader;

    private DeviceManager() {
    }

    /**
     * Reads the data file; a device keeps its state as long as the program runs, even when unplugged.
     *
     * @return the attached devices, in file order.
     * @throws IOException if the data file cannot be read.
     */
    public static Device[] getAttachedDevices() throws IOException {
        Device.Entry[] entries;
        try (Reader r = Files.newBufferedReader(Path.of(System.getProperty("proscript.devices", "stubs/devices.json")))) {
            entries = GSON.fromJson(r, Device.Entry[].class);
        } catch (JsonParseException | NumberFormatException ex) {
            throw new IOException("Unable to read the device file: " + ex.getMessage(), ex);
        }
        if (entries == null) {
            return new Device[0];
        }
        Device[] devices = new Device[entries.length];
        for (int i = 0; i < entries.length; i++) {
            Device.Entry entry = entries[i];
            devices[i] = DEVICES.computeIfAbsent(entry.path, path -> new Device(entry));
        }
        return devices;
    }

    /**
     * Starts, once, the thread that reads card swipes from standard input, one a line, for the open devices.
     */
    static synchronized void startSwipeReader() {
        if (swipeReader != null) {
            return;
        }
        swipeReader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String line;
                while ((line = in.readLine()) != null) {
                    for (Device device : DEVICES.values()) {
                        if (device.isOpen()) {
                            device.swipe(line);
                        }
                    }
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Unable to read card swipes.", ex);
            }
        }, "Card swipe reader");
        swipeReader.setDaemon(true);
        swipeReader.start();
    }
}
