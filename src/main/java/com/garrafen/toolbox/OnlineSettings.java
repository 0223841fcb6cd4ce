/*
 * Edits the web service login and the proxy settings kept by Preferences. Showing the window loads
 * every field from the stored values, with the account and proxy credentials read through
 * getEncrypted. Save stores the proxy values and calls toolbox.evaluateOnlineOptions, then checks
 * the e-mail and password with WebService.authenticateUser. Only when that check succeeds does it
 * store the account and organization id and write the file. Cancel and closing just hide the
 * window, so unsaved edits are replaced the next time it is shown.
 */
package com.garrafen.toolbox;

import com.garrafen.toolbox.webservice.auth.Session;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The Online Settings window: the web service account and the proxy.
 */
public class OnlineSettings extends JFrame {

    private static final Logger LOGGER = Logger.getLogger(OnlineSettings.class.getName());

    /**
     * Told through evaluateOnlineOptions after the proxy values change, and again after a
     * successful save.
     */
    private final Toolbox toolbox;
    private final JTextField emailField = new JTextField(24);
    private final JPasswordField passwordField = new JPasswordField(24);
    private final JCheckBox proxyCheckBox = new JCheckBox("Use a proxy");
    private final JTextField proxyHostField = new JTextField(24);
    private final JTextField proxyPortField = new JTextField(6);
    private final JCheckBox proxyAuthCheckBox = new JCheckBox("Proxy needs authentication");
    private final JTextField proxyUserField = new JTextField(24);
    private final JPasswordField proxyPasswordField = new JPasswordField(24);
    private final JButton saveButton = new JButton("Save");
    private final JButton cancelButton = new JButton("Cancel");

    /**
     * Builds the window; it is filled from the preferences each time it is shown.
     *
     * @param toolbox the main window, told when the settings change
     */
    public OnlineSettings(Toolbox toolbox) {
        super("Online Settings");
        this.toolbox = toolbox;
        // Hiding instead of disposing lets the same window be reopened, and setVisible reloads its
        // fields.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        // Row numbers fix the top-to-bottom order. A null label leaves the label cell of that row
        // empty.
        addRow(0, "E-mail:", emailField);
        addRow(1, "Password:", passwordField);
        addRow(2, null, proxyCheckBox);
        addRow(3, "Proxy Host:", proxyHostField);
        addRow(4, "Proxy Port:", proxyPortField);
        addRow(5, null, proxyAuthCheckBox);
        addRow(6, "Proxy User:", proxyUserField);
        addRow(7, "Proxy Password:", proxyPasswordField);
        JPanel buttons = new JPanel();
        buttons.add(saveButton);
        buttons.add(cancelButton);
        addRow(8, null, buttons);
        saveButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> setVisible(false));
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows or hides the window; showing it loads the fields from the preferences.
     *
     * @param visible true to show the window
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Values that are unset or can't be decrypted come back as "", so fields start empty
            // rather than holding null.
            emailField.setText(Preferences.getEncrypted("online.email.address"));
            passwordField.setText(Preferences.getEncrypted("online.password"));
            // Flags are stored as the text "true" or "false". Any other value, or a missing one,
            // leaves the box unchecked.
            proxyCheckBox.setSelected("true".equals(Preferences.get("online.proxy")));
            proxyHostField.setText(Preferences.get("online.proxy.host"));
            proxyPortField.setText(Preferences.get("online.proxy.port"));
            proxyAuthCheckBox.setSelected("true".equals(Preferences.get("online.proxy.needs.auth")));
            proxyUserField.setText(Preferences.getEncrypted("online.proxy.auth.username"));
            proxyPasswordField.setText(Preferences.getEncrypted("online.proxy.auth.password"));
        }
        super.setVisible(visible);
    }

    private void addRow(int row, String label, JComponent component) {
        // One constraints object serves the whole row: the label keeps the default column and is
        // right-aligned, then the same object is moved to column 1 and left-aligned for the
        // component, sharing the row and insets.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(4, 8, 4, 8);
        if (label != null) {
            c.anchor = GridBagConstraints.LINE_END;
            getContentPane().add(new JLabel(label), c);
        }
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        getContentPane().add(component, c);
    }

    /**
     * Applies the proxy, checks the e-mail and password with the web service through it, then stores the settings.
     */
    private void save() {
        String email = emailField.getText();
        // getPassword returns a char array, which becomes a String here because Preferences and
        // authenticateUser take strings.
        String password = new String(passwordField.getPassword());
        // The proxy settings are stored before the credential check and remain set in memory even
        // if the check fails. This method writes the file only after a successful check.
        Preferences.set("online.proxy", proxyCheckBox.isSelected() ? "true" : "false");
        Preferences.set("online.proxy.host", proxyHostField.getText());
        Preferences.set("online.proxy.port", proxyPortField.getText());
        Preferences.set("online.proxy.needs.auth", proxyAuthCheckBox.isSelected() ? "true" : "false");
        Preferences.setEncrypted("online.proxy.auth.username", proxyUserField.getText());
        Preferences.setEncrypted("online.proxy.auth.password", new String(proxyPasswordField.getPassword()));
        // Must stay before authenticateUser, because the check is meant to go through the proxy
        // values just stored.
        toolbox.evaluateOnlineOptions();
        Session session;
        try {
            // Any IOException ends the save: its message is shown in a dialog, and the typed
            // account stays in the fields for another try.
            session = WebService.authenticateUser(email, password);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to check the credentials with the web service.", ex);
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Online Settings", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reached only after the service accepted the login, so this method stores only an account
        // that passed the check.
        Preferences.setEncrypted("online.email.address", email);
        Preferences.setEncrypted("online.password", password);
        // The organization id is kept as decimal text, like every other preference value.
        Preferences.set("online.org.id", Integer.toString(session.getOrganizationId()));
        // Saves every setting at once, including the proxy values set above.
        Preferences.write();
        // Runs again now that the account and organization id are stored.
        toolbox.evaluateOnlineOptions();
        setVisible(false);
    }
}
