/*
 * Drives the Display, Card Reader and Output tabs and the factory restore of the Settings menu
 * against a connected simulated device. Each test changes a control on the event dispatch thread
 * or clicks it through Gui, then checks both the widgets and the configuration the device reports
 * through device(). Device output is checked by searching printed() past a mark taken just before
 * the action. The small helpers read components without an onEdt of their own and are called
 * inside onEdt lambdas; the list helpers below them wrap their reads in onEdt themselves.
 */
package com.garrafen.toolbox;

import com.garrafen.proscript.OutputConfiguration;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garrafen.toolbox.Gui.answer;
import static com.garrafen.toolbox.Gui.attach;
import static com.garrafen.toolbox.Gui.choose;
import static com.garrafen.toolbox.Gui.click;
import static com.garrafen.toolbox.Gui.connect;
import static com.garrafen.toolbox.Gui.device;
import static com.garrafen.toolbox.Gui.entry;
import static com.garrafen.toolbox.Gui.find;
import static com.garrafen.toolbox.Gui.get;
import static com.garrafen.toolbox.Gui.msg;
import static com.garrafen.toolbox.Gui.onEdt;
import static com.garrafen.toolbox.Gui.printed;
import static com.garrafen.toolbox.Gui.start;
import static com.garrafen.toolbox.Gui.waitFor;
import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.OK_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Display, Card Reader and Output tabs and Settings > Factory Restore Regions.
 */
class DeviceSettingsTest {

    /**
     * JUnit gives each test a fresh temporary directory for the picture files it writes.
     */
    @TempDir
    Path dir;

    @Test
    void brightnessAndContrastSlidersSetTheDisplay() throws Exception {
        connect("Pad 400");
        JSlider brightness = get("brightnessSlider"), contrast = get("contrastSlider");
        onEdt(() -> {
            // Both sliders are set in one EDT task; the device must report brightness 3 and
            // contrast 12.
            brightness.setValue(3);
            contrast.setValue(12);
            return null;
        });
        assertEquals(List.of(3, 12), List.of(device().getDisplaySettings().getBrightness(), device().getDisplaySettings().getContrast()));
        // Switching to Pad 204 and back must bring the stored values back into the sliders rather
        // than reset them.
        connect("Pad 204");
        connect("Pad 400");
        assertEquals(List.of(3, 12), onEdt(() -> List.of(brightness.getValue(), contrast.getValue())));
    }

    @Test
    void showContrastPatternReachesTheDevice() throws Exception {
        connect("Pad 400");
        int mark = printed().length();
        click("contrastPatternButton");
        assertTrue(printed().substring(mark).contains("[usb-1] displayContrastPattern"));
    }

    @Test
    void showPictureDrawsTheChosenPictureCroppedOrScaledToTheDisplay() throws Exception {
        connect("Pad 400");
        File picture = dir.resolve("wide.png").toFile();
        // The picture is 400x100, wider than the 320x240 display of Pad 400, so both cropping and
        // scaling show.
        ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", picture);
        click("pictureBrowse");
        choose(picture);
        waitFor(() -> ((JTextField) get("picturePath")).getText().equals(picture.getAbsolutePath()));
        int mark = printed().length();
        setPicture(null, "100", "200", false);
        click("showPicture");
        setPicture(null, "0", "0", true);
        click("showPicture");
        String drawn = printed().substring(mark);
        // Unscaled at (100,200) the image is cut to what is left of the screen: 320-100 = 220 wide
        // and 240-200 = 40 high.
        assertTrue(drawn.contains("[usb-1] drawImage x=100 y=200 size=220x40"), drawn);
        // Scaled to fit, 400x100 shrinks to the 320 display width and keeps its 4:1 ratio, so
        // 320x80.
        assertTrue(drawn.contains("[usb-1] drawImage x=0 y=0 size=320x80"), drawn);
    }

    @Test
    void showPictureReportsAnEmptyOrMissingPicture() throws Exception {
        connect("Pad 400");
        File missing = dir.resolve("missing.png").toFile();
        int mark = printed().length();
        setPicture("", "0", "0", false);
        click("showPicture");
        // An empty path and a path to a missing file each give their own error dialog, the second
        // naming the absolute path.
        assertEquals(msg("toolbox.error.imageemptydialog"), answer(OK_OPTION));
        setPicture(missing.getPath(), "0", "0", false);
        click("showPicture");
        assertEquals(msg("toolbox.error.imageunreadabledialog", missing.getAbsolutePath()), answer(OK_OPTION));
        // Neither error may reach the device, so no drawImage may appear after the mark.
        assertFalse(printed().substring(mark).contains("drawImage"));
    }

    @Test
    void swipeShowsTheTracksOrTheirStatusAndClearEmptiesThem() throws Exception {
        connect("Pad 400");
        // Tracks in the swipe text are split by "|"; the first two carry card data and the third
        // gives the unknown-format message.
        device().swipe("%B41^DOE/J^28?|;41=28?|!16");
        // The swipe reaches the labels later, so the test waits for track one to change before
        // reading all three.
        waitFor(() -> texts("trackOne").get(0).startsWith("%B"));
        assertEquals(List.of("%B41^DOE/J^28?", ";41=28?", msg("toolbox.track.unknownfmt")),
                onEdt(() -> texts("trackOne", "trackTwo", "trackThree")));
        // In this swipe each track yields a status message instead of data, in the order parity,
        // corrupt, unknown.
        device().swipe("!1|!17|!99");
        waitFor(() -> texts("trackOne").get(0).equals(msg("toolbox.track.parity")));
        assertEquals(List.of(msg("toolbox.track.parity"), msg("toolbox.track.corrupt"), msg("toolbox.track.unknown")),
                onEdt(() -> texts("trackOne", "trackTwo", "trackThree")));

        onEdt(() -> {
            ((JTextPane) get("trackData")).setText("%B41?");
            return null;
        });
        // The tab's clear button is looked up by type with find; it must empty the three track
        // fields and the raw data pane.
        click(find(get("cardReaderTab"), JButton.class));
        assertEquals(List.of("", "", "", ""), onEdt(() -> texts("trackOne", "trackTwo", "trackThree", "trackData")));
    }

    @Test
    void cardReaderModesSetTheCardOutputAndSwitchTheView() throws Exception {
        connect("Pad 400");
        click("jProScriptPreambleIncludeRadioButton");
        // Include, exclude and pro-mode card set magCardOutput to 8, 4 and 1; the two ProScript
        // modes show the raw data pane, and pro mode shows the track fields instead.
        assertEquals(8, device().getPeripheralConfiguration().getMagCardOutput());
        assertEquals(List.of(true, false, true, false, false), cardReaderView());
        click("jProScriptPreambleExcludeRadioButton");
        assertEquals(4, device().getPeripheralConfiguration().getMagCardOutput());
        assertEquals(List.of(true, false, false, true, false), cardReaderView());
        click("jProScriptProModeCardRadioButton");
        assertEquals(1, device().getPeripheralConfiguration().getMagCardOutput());
        assertEquals(List.of(false, true, false, false, true), cardReaderView());
    }

    @Test
    void outputSettingsReachTheDeviceAndFollowTheMode() throws Exception {
        connect("Pad 400");
        // Restoring defaults first gives a known start; compress is then off and stream on, as the
        // later check of the defaults shows.
        click("jRestoreOutputFactoryDefaultsButton");
        click("jCompressCheckBox");
        click("jStreamCheckBox");
        onEdt(() -> {
            ((JSpinner) get("jPacketsPerSecondSpinner")).setValue(100);
            ((JSpinner) get("jTimeoutDelaySpinner")).setValue(30);
            return null;
        });
        // The two clicks turn compress on and stream off, which reads back as compression true and
        // output mode 1, with 100 packets per second and a timeout of 30.
        assertEquals(List.of(0L, true, 1, 100, 30), output());

        click("jProScriptRadioButton");
        // ProScript sets the bit of value 2 in outputReport and disables the other output controls
        // and the card reader shortcut; EasyScript clears the bit and enables them again.
        assertEquals(2L, device().getOutputConfiguration().getOutputReport() & 2L);
        assertEquals(List.of(true, false, false, false, false, false), outputControls());
        click("jEasyScriptRadioButton");
        assertEquals(0L, device().getOutputConfiguration().getOutputReport() & 2L);
        assertEquals(List.of(false, true, true, true, true, true), outputControls());

        click("jRestoreOutputFactoryDefaultsButton");
        // The defaults read back as report 0, no compression, mode 0, 250 packets per second and
        // timeout 15, and the widgets must follow with compress off and stream on.
        assertEquals(List.of(0L, false, 0, 250, 15), output());
        assertEquals(List.of(false, true, 250, 15), onEdt(() -> List.of(selected("jCompressCheckBox"), selected("jStreamCheckBox"),
                ((JSpinner) get("jPacketsPerSecondSpinner")).getValue(), ((JSpinner) get("jTimeoutDelaySpinner")).getValue())));

        click("jCardReaderShortcut");
        // The shortcut must switch the tab panel to the Card Reader tab.
        assertSame(get("cardReaderTab"), onEdt(() -> ((JTabbedPane) get("tabPanel")).getSelectedComponent()));
    }

    @Test
    void outputTabFollowsTheCapabilitiesAndTheModeOfTheConnectedDevice() throws Exception {
        start();
        JsonObject pad = entry("usb-1", "proscript-1", "ProScript Pad");
        // An outputReport of 2 makes the pad start in ProScript mode, so the other output controls
        // come up disabled.
        pad.getAsJsonObject("output").addProperty("outputReport", 2);
        attach(pad);
        assertEquals(List.of(true, false, false, false, false, false), outputControls());

        JsonObject capabilities = pad.getAsJsonObject("capabilities");
        // The same JSON object is attached again under a new path and model so it counts as
        // another device; changes to capabilities stay in pad because it is a child object.
        pad.addProperty("path", "basic-1");
        pad.addProperty("model", "Basic Pad");
        capabilities.addProperty("compressionSupported", false);
        capabilities.addProperty("supportsScreensResources", false);
        attach(pad);
        assertTrue(outputTabEnabled());
        assertEquals(List.of(false, true), onEdt(() -> List.of(enabled("jCompressCheckBox"), enabled("jStreamCheckBox"))));
        // Without screen resources the ProScript radio and the timeout spinner are hidden, and
        // without compression support the compress box is disabled.
        assertFalse(onEdt(() -> visible("jProScriptRadioButton") || visible("jTimeoutDelaySpinner")));

        pad.addProperty("path", "basic-2");
        pad.addProperty("model", "Basic Pad 2");
        capabilities.addProperty("keyboardOutSupported", false);
        attach(pad);
        // With keyboard output also unsupported, the three capabilities set to false together
        // disable the whole Output tab.
        assertFalse(outputTabEnabled());
        connect("Pad 400");
    }

    @Test
    void factoryRestoreRegionsResetsTheDeviceOnlyAfterYes() throws Exception {
        connect("Pad 400");
        // ProScript mode is set first so that a real restore has something to undo.
        click("jProScriptRadioButton");
        int mark = printed().length();
        click("factoryRestore");
        assertEquals(msg("toolbox.gui.restoredefaultsconfim"), answer(NO_OPTION));
        // Answering No must send nothing to usb-1 and keep outputReport at 2.
        assertFalse(printed().substring(mark).contains("[usb-1]"));
        assertEquals(2L, device().getOutputConfiguration().getOutputReport());

        click("factoryRestore");
        answer(YES_OPTION);
        // The reset finishes asynchronously, so the test waits for the EasyScript radio before
        // checking the log and the defaults.
        waitFor(() -> selected("jEasyScriptRadioButton"));
        assertTrue(printed().substring(mark).contains("[usb-1] reset"));
        assertEquals(List.of(0L, false, 0, 250, 15), output());
    }

    private static void setPicture(String path, String x, String y, boolean scale) throws Exception {
        onEdt(() -> {
            // A null path keeps the file chosen earlier in the path field and only sets position
            // and scaling.
            if (path != null) {
                ((JTextField) get("picturePath")).setText(path);
            }
            ((JTextField) get("pictureX")).setText(x);
            ((JTextField) get("pictureY")).setText(y);
            ((AbstractButton) get("scaleToFit")).setSelected(scale);
            return null;
        });
    }

    private static List<String> texts(String... fields) {
        return Arrays.stream(fields).map(f -> ((JTextComponent) get(f)).getText()).toList();
    }

    private static boolean selected(String button) {
        return ((AbstractButton) get(button)).isSelected();
    }

    private static boolean enabled(String component) {
        return ((JComponent) get(component)).isEnabled();
    }

    private static boolean visible(String component) {
        return ((JComponent) get(component)).isVisible();
    }

    private static List<Boolean> cardReaderView() throws Exception {
        return onEdt(() -> List.of(visible("trackData"), visible("trackOne"),
                selected("jProScriptPreambleIncludeRadioButton"), selected("jProScriptPreambleExcludeRadioButton"),
                selected("jProScriptProModeCardRadioButton")));
    }

    private static List<Boolean> outputControls() throws Exception {
        return onEdt(() -> List.of(selected("jProScriptRadioButton"), enabled("jCompressCheckBox"), enabled("jStreamCheckBox"),
                enabled("jPacketsPerSecondSpinner"), enabled("jTimeoutDelaySpinner"), visible("jCardReaderShortcut")));
    }

    private static List<Object> output() throws Exception {
        OutputConfiguration out = device().getOutputConfiguration();
        // Values come in the order the assertions expect: outputReport as a long, compression,
        // output mode, packets per second and the device's timeout delay.
        return List.of(out.getOutputReport(), out.isCompressionEnabled(), out.getOutputMode(), out.getPacketsPerSecond(),
                device().getTimeoutDelay());
    }

    private static boolean outputTabEnabled() throws Exception {
        JTabbedPane tabPanel = get("tabPanel");
        // The Output tab's index is looked up by component, so the check holds wherever the tab
        // sits.
        return onEdt(() -> tabPanel.isEnabledAt(tabPanel.indexOfComponent(get("outputTab"))));
    }
}
