/*
 * Shows license text files in a two-pane window. Each time the window is made visible, it rebuilds
 * the file list from every folder that LicenseManager.getLicensePath returns. Choosing a name
 * loads that file's text, read as UTF-8, into the read-only area. The files list and the names
 * model are filled in the same order, so a list index picks the matching file.
 */
package com.garrafen.toolbox;

import com.garrafen.licenses.LicenseManager;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * The License Viewer window: lists the license files and shows the chosen one.
 */
public class LicenseViewer extends JFrame {

    private static final Logger LOGGER = Logger.getLogger(LicenseViewer.class.getName());

    /**
     * Runs parallel to names: entry i is the file shown as row i, so the two must always be
     * changed together.
     */
    private final List<File> files = new ArrayList<>();
    private final DefaultListModel<String> names = new DefaultListModel<>();
    private final JList<String> licenseList = new JList<>(names);
    private final JTextArea licenseText = new JTextArea(20, 60);

    /**
     * Builds the window; the list is filled each time it is shown.
     */
    public LicenseViewer() {
        super("License Viewer");
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        licenseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener passes the selected index on; -1, meaning nothing is selected, empties the
        // text area.
        licenseList.addListSelectionListener(e -> showLicense(licenseList.getSelectedIndex()));
        licenseText.setEditable(false);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(licenseList), new JScrollPane(licenseText)));
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows or hides the window; showing it lists the .lic files of the license folders.
     *
     * @param visible true to show the window
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Both lists are cleared before refilling, which keeps them parallel and stops entries
            // from repeating each time the window reopens.
            files.clear();
            names.clear();
            for (File folder : LicenseManager.getLicensePath()) {
                // listFiles returns null for a folder that is missing or can't be read, and such a
                // folder is skipped. The filter matches the ".lic" suffix exactly, with case
                // counting.
                File[] found = folder.listFiles((dir, name) -> name.endsWith(".lic"));
                if (found != null) {
                    // Files are sorted by path within each folder, while the folders keep the
                    // order the license path gives them.
                    Arrays.sort(found);
                    for (File f : found) {
                        files.add(f);
                        names.addElement(f.getName());
                    }
                }
            }
        }
        super.setVisible(visible);
    }

    /**
     * An index below zero means no selection, so the text is cleared instead of read.
     */
    private void showLicense(int index) {
        if (index < 0) {
            licenseText.setText("");
            return;
        }
        try {
            licenseText.setText(new String(Files.readAllBytes(files.get(index).toPath()), StandardCharsets.UTF_8));
            // Scrolls back to the start of the text just loaded.
            licenseText.setCaretPosition(0);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to read the license file.", ex);
            // A read error is shown in the text area itself, so picking another license still
            // works.
            licenseText.setText("Unable to read " + files.get(index) + ": " + ex.getMessage());
        }
    }
}
