package com.garrafen.toolbox;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import static com.garrafen.toolbox.Gui.connect;
import static com.garrafen.toolbox.Gui.get;
import static com.garrafen.toolbox.Gui.msg;
import static com.garrafen.toolbox.Gui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Start, connection and the Information tab.
 */
class ConnectionTest {

    @Test
    void startConnectsTheFirstDeviceAndFillsTheInformationTab() throws Exception {
        connect("Pad 400");
        assertEquals("Simulated Pad 400 (18eb:0400)", onEdt(() -> ((JLabel) get("deviceModel")).getText()));
        assertEquals("4x3", onEdt(() -> ((JLabel) get("aspectRatio")).getText()));
        assertEquals(msg("toolbox.gui.connected", "Pad 400"), onEdt(() -> ((JLabel) get("statusLabel")).getText()));
    }
}
