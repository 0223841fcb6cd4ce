package com.garrafen.toolbox;

import com.garrafen.licenses.LicenseManager;
import com.garrafen.proscript.CalibrationState;
import com.garrafen.proscript.Capabilities;
import com.garrafen.proscript.Device;
import com.garrafen.proscript.DeviceManager;
import com.garrafen.proscript.DeviceStatus;
import com.garrafen.proscript.Display;
import com.garrafen.proscript.DisplaySettings;
import com.garrafen.proscript.ErrorCorrectionTable;
import com.garrafen.proscript.FirmwareListener;
import com.garrafen.proscript.OutputConfiguration;
import com.garrafen.proscript.TuningStatus;
import com.garrafen.proscript.Version;
import com.garrafen.proscript.input.MagneticCardSwipe;
import com.garrafen.toolbox.resources.Resources;
import com.garrafen.toolbox.webservice.ProxyAuthenticator;
import com.garrafen.toolbox.webservice.Release;
import com.garrafen.toolbox.webservice.devices.ScripTouchDevice;
import com.garrafen.toolbox.webservice.devices.ScripTouchProduct;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;

/**
 * Main frame of the Toolbox.
 */
public class Toolbox extends javax.swing.JFrame {

    /**
     * Uses the Java logging utilities.
     */
    private final static Logger LOGGER = Logger.getLogger(Toolbox.class.getName());

    /**
     * This is the controller.
     */
    private transient ToolboxController tController;

    /**
     * Width of the connected display.
     */
    private int displayWidth;

    /**
     * Height of the connected display.
     */
    private int displayHeight;

    /**
     * Side frame for the online settings.
     */
    private final OnlineSettings onlineSettingsFrame = new OnlineSettings(this);

    /**
     * Side frame for the license viewer.
     */
    private final LicenseViewer licenseViewer = new LicenseViewer();

    /**
     * Text of the device uuid, for lookup.
     */
    private String deviceUuid;

    /**
     * Text of the device guid.
     */
    private String deviceGuid;

    /**
     * USB vendor id of the connected device.
     */
    private String vendorId;

    /**
     * USB product id of the connected device.
     */
    private String productId;

    /**
     * The device serial number, as read from the device or set through promptForSerial.
     */
    private String deviceSerial;

    /**
     * Convenience flag to determine if we have a display.
     */
    private boolean hasDisplay;

    /**
     * Convenience flag to determine if we're connected.
     */
    private boolean connected;

    /**
     * Creates new form Toolbox without a controller.
     */
    public Toolbox() {
        this(null);
    }

    /**
     * Creates new form Toolbox with the ToolboxController.
     *
     * @param tController The controller
     */
    public Toolbox(ToolboxController tController) {
        this.tController = tController;

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.lookandfeel"), ex);
        }

        // set the icon image
        this.setIconImage(new ImageIcon(Resources.class.getResource("icon.png")).getImage());

        initComponents();

        // Set the serial number label to act exactly like a link label (change cursor, change font color, change text)
        Font f = setSerialNumber.getFont();
        HashMap<TextAttribute, Object> map = new HashMap<>();
        map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        setSerialNumber.setFont(f.deriveFont(map));
        setSerialNumber.setCursor(new Cursor(Cursor.HAND_CURSOR));

        // The same for the uuid copy label
        copyUUIDLabel.setFont(f.deriveFont(map));
        copyUUIDLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

        if (!showAdvanced.isSelected()) {
            tabPanel.remove(getTabIndex(sensorTab));
        }

        // Use the plain default editor for the spinners.
        jPacketsPerSecondSpinner.setEditor(new JSpinner.DefaultEditor(jPacketsPerSecondSpinner));
        jTimeoutDelaySpinner.setEditor(new JSpinner.DefaultEditor(jTimeoutDelaySpinner));

        setLocalizedText();

        // Show the panel matching the selected firmware source.
        toggleFirmwareButtons();

        // Evaluate online options
        evaluateOnlineOptions();

        // Restore the show advanced state.
        showAdvanced.setSelected("true".equals(Preferences.get("show.advanced")));
        showAdvancedActionPerformed();

        // Centralize the window, if possible.
        this.setLocationRelativeTo(null);
    }

    /**
     * Updates the menu bar, the labels, and the tooltips in the selected language.
     */
    private void setLocalizedText() {
        this.setTitle(ToolboxController.getMsgs().getString("toolbox.gui.title"));
        fileMenu.setText(ToolboxController.getMsgs().getString("toolbox.gui.file"));
        connectMenu.setText(ToolboxController.getMsgs().getString("toolbox.gui.connect"));
        disconnect.setText(ToolboxController.getMsgs().getString("toolbox.gui.disconnect"));
        identifyDevices.setText(ToolboxController.getMsgs().getString("toolbox.gui.identifydevices"));
        showAdvanced.setText(ToolboxController.getMsgs().getString("toolbox.gui.showadvanced"));
        exit.setText(ToolboxController.getMsgs().getString("toolbox.gui.exit"));
        helpMenu.setText(ToolboxController.getMsgs().getString("toolbox.gui.help"));
        guide.setText(ToolboxController.getMsgs().getString("toolbox.gui.guide"));
        about.setText(ToolboxController.getMsgs().getString("toolbox.gui.about"));
        onlineMenu.setText(ToolboxController.getMsgs().getString("toolbox.gui.settings"));
        onlineSettings.setText(ToolboxController.getMsgs().getString("toolbox.gui.onlinesettings"));
        enableOnline.setText(ToolboxController.getMsgs().getString("toolbox.gui.enableonline"));
        autoRegister.setText(ToolboxController.getMsgs().getString("toolbox.gui.autoregister"));
        checkLicenses.setText(ToolboxController.getMsgs().getString("toolbox.gui.checklicenses"));
        cleanUpLicenses.setText(ToolboxController.getMsgs().getString("toolbox.gui.cleanuplicenses"));
        registerDevice.setText(ToolboxController.getMsgs().getString("toolbox.gui.registerdevice"));
        licenses.setText(ToolboxController.getMsgs().getString("toolbox.gui.licenseviewer"));
        tabPanel.setTitleAt(getTabIndex(informationTab), ToolboxController.getMsgs().getString("toolbox.gui.information"));
        tabPanel.setTitleAt(getTabIndex(firmwareTab), ToolboxController.getMsgs().getString("toolbox.gui.firmware"));
        tabPanel.setTitleAt(getTabIndex(displayTab), ToolboxController.getMsgs().getString("toolbox.gui.display"));
        tabPanel.setTitleAt(getTabIndex(cardReaderTab), ToolboxController.getMsgs().getString("toolbox.gui.cardreader"));
        tabPanel.setTitleAt(getTabIndex(outputTab), ToolboxController.getMsgs().getString("toolbox.gui.outputtab"));
        deviceModel.setText(ToolboxController.getMsgs().getString("toolbox.gui.model"));
        uuid.setText(ToolboxController.getMsgs().getString("toolbox.gui.uuid"));
        guid.setText(ToolboxController.getMsgs().getString("toolbox.gui.guid"));
        serialNumber.setText(ToolboxController.getMsgs().getString("toolbox.gui.serialnumber"));
        aspectRatio.setText(ToolboxController.getMsgs().getString("toolbox.gui.aspect"));
        screenResolution.setText(ToolboxController.getMsgs().getString("toolbox.gui.resolution"));
        colorDepth.setText(ToolboxController.getMsgs().getString("toolbox.gui.depth"));
        supportedRegions.setText(ToolboxController.getMsgs().getString("toolbox.gui.regions"));
        digitizerSize.setText(ToolboxController.getMsgs().getString("toolbox.gui.digitizersize"));
        installedFirmware.setText(ToolboxController.getMsgs().getString("toolbox.gui.currentfirmware"));
        availableFirmware.setText(ToolboxController.getMsgs().getString("toolbox.gui.latestfirmware"));
        firmwareSourceLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.downloadfrom"));
        firmwareInternet.setText(ToolboxController.getMsgs().getString("toolbox.gui.frominternet"));
        firmwareLocal.setText(ToolboxController.getMsgs().getString("toolbox.gui.fromcomputer"));
        firmwareVersionLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.downloadversion"));
        firmwareDownloadInternet.setText(ToolboxController.getMsgs().getString("toolbox.gui.internetdownload"));
        firmwareFileLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.firmwarefile"));
        firmwareLocalBrowse.setText(ToolboxController.getMsgs().getString("toolbox.gui.firmwarebrowse"));
        downloadLocalFirmware.setText(ToolboxController.getMsgs().getString("toolbox.gui.localdownload"));
        firmwareProgressLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.progress"));
        errorCorrectionLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.ect"));
        downloadEct.setText(ToolboxController.getMsgs().getString("toolbox.gui.downloadect"));
        uploadEct.setText(ToolboxController.getMsgs().getString("toolbox.gui.uploadect"));
        calibrate.setText(ToolboxController.getMsgs().getString("toolbox.gui.calibrate"));
        calibrationStatusLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.calibrationstatus"));
        calibrationStatus.setText(ToolboxController.getMsgs().getString("toolbox.cal.unknown"));
        tune.setText("Tune Device");
        tuneStatusLabel.setText("Tuning Status:");
        tuneStatus.setText("Unknown");
        brightnessLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.brightness"));
        contrastLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.contrast"));
        contrastPatternButton.setText(ToolboxController.getMsgs().getString("toolbox.gui.showpattern"));
        pictureLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.picture"));
        pictureBrowse.setText(ToolboxController.getMsgs().getString("toolbox.gui.picturebrowse"));
        showPicture.setText(ToolboxController.getMsgs().getString("toolbox.gui.showpicture"));
        pictureXLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.x"));
        pictureYLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.y"));
        scaleToFit.setText(ToolboxController.getMsgs().getString("toolbox.gui.scale"));
        trackOneLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.trackone"));
        trackTwoLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.tracktwo"));
        trackThreeLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.trackthree"));
        trackDataLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.trackdata"));
        jRestoreOutputFactoryDefaultsButton.setText(ToolboxController.getMsgs().getString("toolbox.gui.restorefactorydefaults"));
        jOutputModeLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.outputmode"));
        jCompressCheckBox.setText(ToolboxController.getMsgs().getString("toolbox.gui.compressoutput"));
        jStreamCheckBox.setText(ToolboxController.getMsgs().getString("toolbox.gui.streamoutput"));
        jPacketsPerSecondLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.packetspersecond"));
        statusLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.disconnected"));
        MessageFormat formatter = new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.firmwareversion"));
        firmwareLabel.setText(formatter.format(new Object[]{""}));
    }

    /**
     * Evaluates the menu options for the online settings and sets them according to current settings.
     */
    final void evaluateOnlineOptions() {
        // We have to have an email address and a password, or we're going to disable all of the online options.
        // There's no other way to authenticate with the web service.
        if (Preferences.getEncrypted("online.email.address").isEmpty()
                || Preferences.getEncrypted("online.password").isEmpty()) {
            enableOnline.setEnabled(false);
            enableOnline.setSelected(false);
            Preferences.set("online.enabled", "false");
            Preferences.write();
        } else {
            enableOnline.setEnabled(true);
            enableOnline.setSelected("true".equals(Preferences.get("online.enabled")));
        }

        autoRegister.setEnabled(enableOnline.isSelected());
        checkLicenses.setEnabled(enableOnline.isSelected());
        cleanUpLicenses.setEnabled(enableOnline.isSelected());
        registerDevice.setEnabled(enableOnline.isSelected() && connected);
        // Factory restore only needs a connected device.
        factoryRestore.setEnabled(connected);

        // Match autoRegister with the online property.
        autoRegister.setSelected("true".equals(Preferences.get("online.autoregister")));

        if ("true".equals(Preferences.get("online.proxy"))) {
            System.setProperty("http.proxyHost", Preferences.get("online.proxy.host"));
            System.setProperty("http.proxyPort", Preferences.get("online.proxy.port"));
            if ("true".equals(Preferences.get("online.proxy.needs.auth"))) {
                Authenticator.setDefault(new ProxyAuthenticator(Preferences.getEncrypted("online.proxy.auth.username"), Preferences.getEncrypted("online.proxy.auth.password")));
            } else {
                Authenticator.setDefault(null);
            }
        } else {
            System.getProperties().remove("http.proxyHost");
            System.getProperties().remove("http.proxyPort");
            Authenticator.setDefault(null);
        }
    }

    /**
     * Attempts to register the device online.
     * This will create the device if it doesn't exist, and then associate it with the configured organization.
     *
     * @throws IOException if the web service calls fail for some reason.
     */
    private void registerDevice() throws IOException {
        ScripTouchDevice device = upsertDevice(WebService.getDevice(deviceUuid), false);

        if (device != null) {
            WebService.associateDevice(
                    device.getUuid(),
                    Integer.parseInt(Preferences.get("online.org.id")),
                    Preferences.getEncrypted("online.email.address"),
                    Preferences.getEncrypted("online.password")
            );
        }
    }

    /**
     * Gathers relevant information from the device, and updates the web service with it.
     *
     * @param device       The device to update/upsert. May be null.
     * @param skipJOptions If true, this will skip prompting for the serial number of a device that has none.
     * @return The associated device (freshly inserted or updated)
     * @throws IOException If there's a problem talking to the web service
     */
    private ScripTouchDevice upsertDevice(ScripTouchDevice device, boolean skipJOptions) throws IOException {
        if (device != null) {
            boolean saveDevice = false;

            // Determine if we have a mismatched product id.
            if (!device.getProduct().getVendorId().equals(vendorId)
                    || !device.getProduct().getProductId().equals(productId)) {
                // If they are, update the product id.
                ScripTouchProduct product = getProduct();

                // getProduct can return null.  In that case, don't update info.
                if (product == null) {
                    return null;
                }

                device.setProduct(product);
                device.setProductId(product.getId());

                saveDevice = true;
            }

            // Check to make sure the firmware version displayed is the firmware version recorded.
            if (!device.getFirmwareVersion().equals(installedFirmware.getText())) {
                device.setFirmwareVersion(installedFirmware.getText());

                saveDevice = true;
            }

            // Check to make sure the serial number matches.
            // If it doesn't, attempt to reset it to the one defined in the web service,
            // with the product's serial prefix replacing the start of the serial.
            if(deviceSerial == null) {
                String serial = fixSerial(device.getProduct().getSerialPrefix(), device.getSerial());
                try {
                    tController.setSerialNumber(serial);
                } catch (IOException ex) {
                    // This may fail here, but at least we'll have the serial number stored in the web service.
                }

                deviceSerial = serial;
            } else {
                String serial = fixSerial(device.getProduct().getSerialPrefix(), device.getSerial());
                if(!serial.equals(deviceSerial)) {
                    try {
                        tController.setSerialNumber(serial);
                    } catch (IOException ex) {
                        // This may fail here, but at least we'll have the serial number stored in the web service.
                    }
                }
                deviceSerial = serial;
            }
            if(!deviceSerial.equals(device.getSerial())) {
                device.setSerial(deviceSerial);
                saveDevice = true;
            }

            // Save the device only if something's changed.
            if (saveDevice) {
                return WebService.updateDevice(device, Preferences.getEncrypted("online.email.address"), Preferences.getEncrypted("online.password"));
            } else {
                return device;
            }
        } else {
            // There is no such device in the web service, so create it.

            // We do need to check to see if we have a serial number first, and then fill that in
            if (deviceSerial == null || deviceSerial.isEmpty()) {
                if (!skipJOptions) {
                    promptForSerial();
                }

                // If we *still* don't have a serial number, bail.
                if (deviceSerial == null || deviceSerial.isEmpty()) {
                    throw new IOException("No serial number provided.");
                }
            }

            ScripTouchDevice d = new ScripTouchDevice();
            ScripTouchProduct product = getProduct();

            d.setUuid(deviceUuid);
            d.setSerial(deviceSerial);
            d.setFirmwareVersion(installedFirmware.getText());
            d.setCreated(new Date());
            d.setLastUpdated(new Date());
            d.setManufactureDate(new Date());

            // Placeholder glass serial.
            d.setGlassSerial("00000");

            d.setId(100);

            // Only set the product if one matches the USB ids.
            if (product != null) {
                d.setProduct(product);
                d.setProductId(product.getId());
            }

            // Insert the device into the web service.
            return WebService.insertDevice(d, Preferences.getEncrypted("online.email.address"), Preferences.getEncrypted("online.password"));
        }
    }

    /**
     * Fixes a serial number with a prefix attached to it.
     *
     * @param prefix The prefix to set on the serial number
     * @param serial The serial number
     * @return A serial number with a prefix attached.
     */
    private String fixSerial(String prefix, String serial) {
        return prefix + serial.substring(prefix.length());
    }

    /**
     * Retrieves the product information for the USB ids currently set.
     *
     * @return The product associated with the vid/pid, or null if there is none.
     * @throws IOException If there's a problem talking to the web service
     */
    private ScripTouchProduct getProduct() throws IOException {
        List<ScripTouchProduct> products = WebService.getProducts();

        for (ScripTouchProduct p : products) {
            if (p.getProductId().equals(productId) && p.getVendorId().equals(vendorId)) {
                return p;
            }
        }

        return null;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        javax.swing.ButtonGroup buttonGroup1 = new javax.swing.ButtonGroup();
        javax.swing.JPanel statusPanel = new javax.swing.JPanel();
        connectedIcon = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        firmwareLabel = new javax.swing.JLabel();
        tabPanel = new javax.swing.JTabbedPane();
        informationTab = new javax.swing.JPanel();
        javax.swing.JLabel deviceModelLabel = new javax.swing.JLabel();
        deviceModel = new javax.swing.JLabel();
        javax.swing.JLabel uuidLabel = new javax.swing.JLabel();
        guidLabel = new javax.swing.JLabel();
        javax.swing.JLabel serialNumberLabel = new javax.swing.JLabel();
        javax.swing.JLabel supportedRegionsLabel = new javax.swing.JLabel();
        javax.swing.JLabel screenResolutionLabel = new javax.swing.JLabel();
        screenResolution = new javax.swing.JLabel();
        javax.swing.JLabel colorDepthLabel = new javax.swing.JLabel();
        colorDepth = new javax.swing.JLabel();
        javax.swing.JLabel aspectRatioLabel = new javax.swing.JLabel();
        aspectRatio = new javax.swing.JLabel();
        supportedRegions = new javax.swing.JLabel();
        serialNumber = new javax.swing.JLabel();
        uuid = new javax.swing.JLabel();
        guid = new javax.swing.JLabel();
        setSerialNumber = new javax.swing.JLabel();
        javax.swing.JLabel digitizerSizeLabel = new javax.swing.JLabel();
        digitizerSize = new javax.swing.JLabel();
        javax.swing.JLabel errorMessageLabel = new javax.swing.JLabel();
        errorMessage = new javax.swing.JLabel();
        copyUUIDLabel = new javax.swing.JLabel();
        firmwareTab = new javax.swing.JPanel();
        javax.swing.JLabel installedFirmwareLabel = new javax.swing.JLabel();
        javax.swing.JLabel availableFirmwareLabel = new javax.swing.JLabel();
        installedFirmware = new javax.swing.JLabel();
        availableFirmware = new javax.swing.JLabel();
        firmwareProgress = new javax.swing.JProgressBar();
        firmwareProgressLabel = new javax.swing.JLabel();
        firmwareInternet = new javax.swing.JRadioButton();
        firmwareLocal = new javax.swing.JRadioButton();
        firmwareSourceLabel = new javax.swing.JLabel();
        javax.swing.JPanel firmwareSourcePanel = new javax.swing.JPanel();
        firmwareInternetPanel = new javax.swing.JPanel();
        firmwareVersion = new javax.swing.JComboBox<Release>();
        firmwareVersionLabel = new javax.swing.JLabel();
        firmwareDownloadInternet = new javax.swing.JButton();
        firmwareLocalPanel = new javax.swing.JPanel();
        firmwareFileLabel = new javax.swing.JLabel();
        firmwareFile = new javax.swing.JTextField();
        firmwareLocalBrowse = new javax.swing.JButton();
        downloadLocalFirmware = new javax.swing.JButton();
        firmwareNotification = new javax.swing.JLabel();
        outputTab = new javax.swing.JPanel();
        jCompressCheckBox = new javax.swing.JCheckBox();
        jStreamCheckBox = new javax.swing.JCheckBox();
        jPacketsPerSecondLabel = new javax.swing.JLabel();
        jRestoreOutputFactoryDefaultsButton = new javax.swing.JButton();
        jPacketsPerSecondSlider = new javax.swing.JSlider();
        jPacketsPerSecondSpinner = new javax.swing.JSpinner();
        jTimeoutDelayLabel = new javax.swing.JLabel();
        jTimeoutDelaySpinner = new javax.swing.JSpinner();
        jTimeoutDelaySlider = new javax.swing.JSlider();
        jOutputModeLabel = new javax.swing.JLabel();
        jProScriptRadioButton = new javax.swing.JRadioButton();
        jEasyScriptRadioButton = new javax.swing.JRadioButton();
        jCardReaderPreambleLabel = new javax.swing.JLabel();
        jCardReaderShortcut = new javax.swing.JButton();
        sensorTab = new javax.swing.JPanel();
        errorCorrectionLabel = new javax.swing.JLabel();
        downloadEct = new javax.swing.JButton();
        uploadEct = new javax.swing.JButton();
        calibrate = new javax.swing.JButton();
        ectDisplayWrapper = new javax.swing.JPanel();
        calibrationStatusLabel = new javax.swing.JLabel();
        calibrationStatus = new javax.swing.JLabel();
        tune = new javax.swing.JButton();
        tuneStatusLabel = new javax.swing.JLabel();
        tuneStatus = new javax.swing.JLabel();
        displayTab = new javax.swing.JPanel();
        brightnessLabel = new javax.swing.JLabel();
        contrastLabel = new javax.swing.JLabel();
        brightnessSlider = new javax.swing.JSlider();
        contrastSlider = new javax.swing.JSlider();
        pictureLabel = new javax.swing.JLabel();
        picturePath = new javax.swing.JTextField();
        pictureBrowse = new javax.swing.JButton();
        pictureXLabel = new javax.swing.JLabel();
        pictureX = new javax.swing.JTextField();
        pictureYLabel = new javax.swing.JLabel();
        pictureY = new javax.swing.JTextField();
        showPicture = new javax.swing.JButton();
        contrastPatternButton = new javax.swing.JButton();
        scaleToFit = new javax.swing.JCheckBox();
        cardReaderTab = new javax.swing.JPanel();
        trackOneLabel = new javax.swing.JLabel();
        trackTwoLabel = new javax.swing.JLabel();
        trackTwo = new javax.swing.JTextField();
        trackOne = new javax.swing.JTextField();
        trackThreeLabel = new javax.swing.JLabel();
        trackThree = new javax.swing.JTextField();
        trackDataLabel = new javax.swing.JLabel();
        trackDataLabel.setVisible(false);
        trackData = new javax.swing.JTextPane();
        trackData.setVisible(false);
        trackData.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.gray));
        javax.swing.JButton clearMsrTrackData = new javax.swing.JButton();
        javax.swing.JMenuBar jMenuBar1 = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        connectMenu = new javax.swing.JMenu();
        disconnect = new javax.swing.JMenuItem();
        identifyDevices = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator jSeparator1 = new javax.swing.JPopupMenu.Separator();
        showAdvanced = new javax.swing.JCheckBoxMenuItem();
        javax.swing.JPopupMenu.Separator jSeparator2 = new javax.swing.JPopupMenu.Separator();
        exit = new javax.swing.JMenuItem();
        onlineMenu = new javax.swing.JMenu();
        onlineSettings = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator jSeparator3 = new javax.swing.JPopupMenu.Separator();
        enableOnline = new javax.swing.JCheckBoxMenuItem();
        autoRegister = new javax.swing.JCheckBoxMenuItem();
        javax.swing.JPopupMenu.Separator jSeparator4 = new javax.swing.JPopupMenu.Separator();
        checkLicenses = new javax.swing.JMenuItem();
        cleanUpLicenses = new javax.swing.JMenuItem();
        registerDevice = new javax.swing.JMenuItem();
        factoryRestore = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        licenses = new javax.swing.JMenuItem();
        javax.swing.JPopupMenu.Separator jSeparator5 = new javax.swing.JPopupMenu.Separator();
        guide = new javax.swing.JMenuItem();
        about = new javax.swing.JMenuItem();
        jProScriptProModeCardRadioButton = new javax.swing.JRadioButton();
        jProScriptMagModeLabel = new javax.swing.JLabel();
        jProScriptPreambleIncludeRadioButton = new javax.swing.JRadioButton();
        jProScriptPreambleExcludeRadioButton = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ScripTouch\u2122 Toolbox");
        setName("parentFrame"); // NOI18N
        setResizable(false);

        statusPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        statusPanel.setPreferredSize(new java.awt.Dimension(400, 20));

        connectedIcon.setBackground(new java.awt.Color(255, 0, 0));
        connectedIcon.setPreferredSize(new java.awt.Dimension(30, 20));

        javax.swing.GroupLayout connectedIconLayout = new javax.swing.GroupLayout(connectedIcon);
        connectedIcon.setLayout(connectedIconLayout);
        connectedIconLayout.setHorizontalGroup(
            connectedIconLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 30, Short.MAX_VALUE)
        );
        connectedIconLayout.setVerticalGroup(
            connectedIconLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        statusLabel.setText("Disconnected");

        firmwareLabel.setText("Firmware Version:");

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(connectedIcon, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 363, Short.MAX_VALUE)
                .addComponent(firmwareLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(connectedIcon, javax.swing.GroupLayout.DEFAULT_SIZE, 16, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusLabel)
                    .addComponent(firmwareLabel)))
        );

        getContentPane().add(statusPanel, java.awt.BorderLayout.PAGE_END);

        deviceModelLabel.setText("Device Model:");

        deviceModel.setText("Unknown");

        uuidLabel.setText("Device UUID:");

        guidLabel.setText("PCB GUID: ");

        serialNumberLabel.setText("Serial Number:");

        supportedRegionsLabel.setText("Supported Regions:");

        screenResolutionLabel.setText("Screen Resolution:");

        screenResolution.setText("240x64");

        colorDepthLabel.setText("Color Depth:");

        colorDepth.setText("Black and White");

        aspectRatioLabel.setText("Aspect Ratio:");

        aspectRatio.setText("1x5");

        supportedRegions.setText("30");

        serialNumber.setText("000000000");

        uuid.setText("00000000-0000-0000-0000-000000000000");

        guid.setText(ToolboxController.getMsgs().getString("toolbox.gui.guid"));

        setSerialNumber.setForeground(new java.awt.Color(0, 0, 255));
        setSerialNumber.setText("Set Serial Number");
        setSerialNumber.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setSerialNumberMouseClicked();
            }
        });

        digitizerSizeLabel.setText("Digitizer Size (mm):");

        digitizerSize.setText("Unknown");

        errorMessageLabel.setText("Last Error Message:");

        errorMessage.setText("No Devices Connected!");

        copyUUIDLabel.setForeground(new java.awt.Color(0, 0, 255));
        copyUUIDLabel.setText("Copy UUID");
        copyUUIDLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                copyUUIDLabelMouseClicked();
            }
        });

        javax.swing.GroupLayout informationTabLayout = new javax.swing.GroupLayout(informationTab);
        informationTab.setLayout(informationTabLayout);
        informationTabLayout.setHorizontalGroup(
            informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(informationTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(errorMessageLabel)
                    .addComponent(digitizerSizeLabel)
                    .addComponent(uuidLabel)
                    .addComponent(guidLabel)
                    .addComponent(colorDepthLabel)
                    .addComponent(supportedRegionsLabel)
                    .addComponent(screenResolutionLabel)
                    .addComponent(aspectRatioLabel)
                    .addComponent(serialNumberLabel)
                    .addComponent(deviceModelLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(informationTabLayout.createSequentialGroup()
                        .addComponent(uuid)
                        .addGap(18, 18, 18)
                        .addComponent(copyUUIDLabel))
                    .addComponent(guid)
                    .addComponent(deviceModel)
                    .addComponent(supportedRegions)
                    .addComponent(colorDepth)
                    .addComponent(screenResolution)
                    .addComponent(aspectRatio)
                    .addGroup(informationTabLayout.createSequentialGroup()
                        .addComponent(serialNumber)
                        .addGap(18, 18, 18)
                        .addComponent(setSerialNumber))
                    .addComponent(digitizerSize)
                    .addComponent(errorMessage))
                .addContainerGap(165, Short.MAX_VALUE))
        );
        informationTabLayout.setVerticalGroup(
            informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(informationTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(deviceModelLabel)
                    .addComponent(deviceModel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(uuidLabel)
                    .addComponent(uuid)
                    .addComponent(copyUUIDLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(guidLabel)
                    .addComponent(guid))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(serialNumberLabel)
                    .addComponent(serialNumber)
                    .addComponent(setSerialNumber))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(aspectRatioLabel)
                    .addComponent(aspectRatio))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(screenResolutionLabel)
                    .addComponent(screenResolution))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(colorDepthLabel)
                    .addComponent(colorDepth))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(supportedRegionsLabel)
                    .addComponent(supportedRegions))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(digitizerSizeLabel)
                    .addComponent(digitizerSize))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(informationTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(errorMessageLabel)
                    .addComponent(errorMessage))
                .addContainerGap(125, Short.MAX_VALUE))
        );

        tabPanel.addTab("Information", informationTab);

        installedFirmwareLabel.setText("Currently Installed Firmware:");

        availableFirmwareLabel.setText("Latest Available Firmware:");

        installedFirmware.setText("0.0.0");

        availableFirmware.setText("0.0.0");

        firmwareProgressLabel.setText("Firmware Download Progress");

        buttonGroup1.add(firmwareInternet);
        firmwareInternet.setSelected(true);
        firmwareInternet.setText("Internet");
        firmwareInternet.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firmwareInternetActionPerformed();
            }
        });

        buttonGroup1.add(firmwareLocal);
        firmwareLocal.setText("This Computer");
        firmwareLocal.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firmwareLocalActionPerformed();
            }
        });

        firmwareSourceLabel.setText("Download Firmware From:");

        firmwareSourcePanel.setLayout(new java.awt.BorderLayout());

        firmwareVersion.setModel(new javax.swing.DefaultComboBoxModel<Release>());

        firmwareVersionLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        firmwareVersionLabel.setText("Firmware Version:");

        firmwareDownloadInternet.setText("Download");
        firmwareDownloadInternet.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firmwareDownloadInternetActionPerformed();
            }
        });

        javax.swing.GroupLayout firmwareInternetPanelLayout = new javax.swing.GroupLayout(firmwareInternetPanel);
        firmwareInternetPanel.setLayout(firmwareInternetPanelLayout);
        firmwareInternetPanelLayout.setHorizontalGroup(
            firmwareInternetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(firmwareInternetPanelLayout.createSequentialGroup()
                .addComponent(firmwareVersionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(firmwareVersion, 0, 297, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(firmwareDownloadInternet)
                .addContainerGap())
        );
        firmwareInternetPanelLayout.setVerticalGroup(
            firmwareInternetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(firmwareInternetPanelLayout.createSequentialGroup()
                .addGroup(firmwareInternetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(firmwareVersionLabel)
                    .addComponent(firmwareVersion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(firmwareDownloadInternet))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        firmwareSourcePanel.add(firmwareInternetPanel, java.awt.BorderLayout.CENTER);

        firmwareFileLabel.setText("Firmware File:");

        firmwareLocalBrowse.setText("Browse");
        firmwareLocalBrowse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firmwareLocalBrowseActionPerformed();
            }
        });

        downloadLocalFirmware.setText("Download");
        downloadLocalFirmware.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downloadLocalFirmwareActionPerformed();
            }
        });

        javax.swing.GroupLayout firmwareLocalPanelLayout = new javax.swing.GroupLayout(firmwareLocalPanel);
        firmwareLocalPanel.setLayout(firmwareLocalPanelLayout);
        firmwareLocalPanelLayout.setHorizontalGroup(
            firmwareLocalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(firmwareLocalPanelLayout.createSequentialGroup()
                .addGroup(firmwareLocalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(firmwareLocalPanelLayout.createSequentialGroup()
                        .addGap(83, 83, 83)
                        .addComponent(firmwareFileLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(firmwareFile, javax.swing.GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(firmwareLocalBrowse))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, firmwareLocalPanelLayout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(downloadLocalFirmware, javax.swing.GroupLayout.PREFERRED_SIZE, 102, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        firmwareLocalPanelLayout.setVerticalGroup(
            firmwareLocalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(firmwareLocalPanelLayout.createSequentialGroup()
                .addGroup(firmwareLocalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(firmwareFileLabel)
                    .addComponent(firmwareFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(firmwareLocalBrowse))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(downloadLocalFirmware)
                .addGap(0, 55, Short.MAX_VALUE))
        );

        firmwareSourcePanel.add(firmwareLocalPanel, java.awt.BorderLayout.PAGE_START);

        firmwareNotification.setText("             ");

        javax.swing.GroupLayout firmwareTabLayout = new javax.swing.GroupLayout(firmwareTab);
        firmwareTab.setLayout(firmwareTabLayout);
        firmwareTabLayout.setHorizontalGroup(
            firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(firmwareSourcePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(firmwareTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(firmwareProgress, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(firmwareTabLayout.createSequentialGroup()
                        .addGroup(firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(firmwareTabLayout.createSequentialGroup()
                                .addGroup(firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(firmwareSourceLabel)
                                    .addComponent(availableFirmwareLabel)
                                    .addComponent(installedFirmwareLabel))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(firmwareTabLayout.createSequentialGroup()
                                        .addComponent(installedFirmware)
                                        .addGap(18, 18, 18)
                                        .addComponent(firmwareNotification))
                                    .addComponent(availableFirmware)
                                    .addGroup(firmwareTabLayout.createSequentialGroup()
                                        .addComponent(firmwareInternet)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(firmwareLocal))))
                            .addComponent(firmwareProgressLabel))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        firmwareTabLayout.setVerticalGroup(
            firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(firmwareTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installedFirmwareLabel)
                    .addComponent(installedFirmware)
                    .addComponent(firmwareNotification))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(availableFirmwareLabel)
                    .addComponent(availableFirmware))
                .addGap(18, 18, 18)
                .addGroup(firmwareTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(firmwareSourceLabel)
                    .addComponent(firmwareInternet)
                    .addComponent(firmwareLocal))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(firmwareSourcePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(firmwareProgressLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(firmwareProgress, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(106, Short.MAX_VALUE))
        );

        tabPanel.addTab("Firmware", firmwareTab);

        jCompressCheckBox.setText("Compress output");
        jCompressCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCompressCheckBoxActionPerformed();
            }
        });

        jStreamCheckBox.setText("Stream output");
        jStreamCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jStreamCheckBoxActionPerformed();
            }
        });

        jPacketsPerSecondLabel.setText("Packets per second");

        jRestoreOutputFactoryDefaultsButton.setText("Restore factory defaults");
        jRestoreOutputFactoryDefaultsButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRestoreOutputFactoryDefaultsButtonActionPerformed();
            }
        });

        jPacketsPerSecondSlider.setMaximum(500);
        jPacketsPerSecondSlider.setMinimum(10);
        jPacketsPerSecondSlider.setValue(250);
        jPacketsPerSecondSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jPacketsPerSecondSliderStateChanged();
            }
        });

        jPacketsPerSecondSpinner.setModel(new javax.swing.SpinnerNumberModel(250, 10, 500, 1));
        jPacketsPerSecondSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jPacketsPerSecondSpinnerStateChanged();
            }
        });

        jTimeoutDelayLabel.setText("Timeout Delay");

        jTimeoutDelaySpinner.setModel(new javax.swing.SpinnerNumberModel(15, 5, 60, 1));
        jTimeoutDelaySpinner.setMinimumSize(new java.awt.Dimension(47, 20));
        jTimeoutDelaySpinner.setPreferredSize(new java.awt.Dimension(47, 20));
        jTimeoutDelaySpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTimeoutDelaySpinnerStateChanged();
            }
        });

        jTimeoutDelaySlider.setMaximum(60);
        jTimeoutDelaySlider.setMinimum(5);
        jTimeoutDelaySlider.setValue(15);
        jTimeoutDelaySlider.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTimeoutDelaySliderStateChanged();
            }
        });

        jOutputModeLabel.setText("Signature Output Mode:");

        jProScriptRadioButton.setText("ProScript Mode");
        jProScriptRadioButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jProScriptRadioButtonActionPerformed();
            }
        });

        jEasyScriptRadioButton.setText("EasyScript Mode");
        jEasyScriptRadioButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jEasyScriptRadioButtonActionPerformed();
            }
        });

        jProScriptMagModeLabel.setText("Card Reader Swipe Protocol");

        jProScriptProModeCardRadioButton.setText("ProScript Mode");
        jProScriptProModeCardRadioButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jProScriptMagModeActionPerformed();
            }
        });

        jProScriptPreambleIncludeRadioButton.setText("EasyScript Mode");
        jProScriptPreambleIncludeRadioButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jProScriptPreambleIncludeRadioButtonActionPerformed();
            }
        });

        jProScriptPreambleExcludeRadioButton.setText("Keyboard (KB) Emulation Mode");
        jProScriptPreambleExcludeRadioButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jProScriptPreambleExcludeRadioButtonActionPerformed();
            }
        });

        jCardReaderPreambleLabel.setText("Card Reader Preamble can be set in ");

        jCardReaderShortcut.setText("Card Reader tab");
        jCardReaderShortcut.setForeground(java.awt.Color.blue);
        jCardReaderShortcut.setBackground(java.awt.Color.lightGray);
        jCardReaderShortcut.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        jCardReaderShortcut.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabPanel.setSelectedComponent(cardReaderTab);
            }
        });

        javax.swing.GroupLayout outputTabLayout = new javax.swing.GroupLayout(outputTab);
        outputTab.setLayout(outputTabLayout);
        outputTabLayout.setHorizontalGroup(
            outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, outputTabLayout.createSequentialGroup()
                .addGap(38, 38, 38)
                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRestoreOutputFactoryDefaultsButton)
                    .addGroup(outputTabLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jOutputModeLabel)
                            .addComponent(jCardReaderPreambleLabel)
                            .addComponent(jCardReaderShortcut)
                            .addGroup(outputTabLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jEasyScriptRadioButton)
                                    .addComponent(jProScriptRadioButton)))))
                )
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 48, Short.MAX_VALUE)
                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPacketsPerSecondSlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTimeoutDelayLabel)
                    .addComponent(jTimeoutDelaySlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPacketsPerSecondSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTimeoutDelaySpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 61, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCompressCheckBox)
                    .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(jPacketsPerSecondLabel)
                        .addComponent(jStreamCheckBox)))
                .addGap(69, 69, 69))
        );
        outputTabLayout.setVerticalGroup(
            outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(outputTabLayout.createSequentialGroup()
                .addGap(48, 48, 48)
                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRestoreOutputFactoryDefaultsButton)
                    .addComponent(jCompressCheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jStreamCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jPacketsPerSecondLabel)
                    .addComponent(jOutputModeLabel))
                .addGap(10, 10, 10)
                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jPacketsPerSecondSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jProScriptRadioButton))
                .addGap(0, 0, 0)
                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPacketsPerSecondSlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jEasyScriptRadioButton))
                .addGroup(outputTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(outputTabLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(jTimeoutDelayLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTimeoutDelaySpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTimeoutDelaySlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(outputTabLayout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addComponent(jCardReaderPreambleLabel)
                        .addComponent(jCardReaderShortcut)))
                .addContainerGap(48, Short.MAX_VALUE))
        );

        tabPanel.addTab("Output", outputTab);

        errorCorrectionLabel.setText("Error Correction Table");

        downloadEct.setText("Download ECT");
        downloadEct.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downloadEctActionPerformed();
            }
        });

        uploadEct.setText("Upload ECT");
        uploadEct.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadEctActionPerformed();
            }
        });

        calibrate.setText("Calibrate Device");
        calibrate.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calibrateActionPerformed();
            }
        });

        tune.setText("Tune Device");
        tune.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tuneActionPerformed();
            }
        });

        ectDisplayWrapper.setLayout(null);

        calibrationStatusLabel.setText("Calibration Status:");

        calibrationStatus.setText("Unknown");

        javax.swing.GroupLayout sensorTabLayout = new javax.swing.GroupLayout(sensorTab);
        sensorTab.setLayout(sensorTabLayout);
        sensorTabLayout.setHorizontalGroup(
            sensorTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(ectDisplayWrapper, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(sensorTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sensorTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(sensorTabLayout.createSequentialGroup()
                        .addComponent(downloadEct, javax.swing.GroupLayout.PREFERRED_SIZE, 155, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(uploadEct, javax.swing.GroupLayout.PREFERRED_SIZE, 159, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(errorCorrectionLabel)
                    .addGroup(sensorTabLayout.createSequentialGroup()
                        .addComponent(calibrationStatusLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(calibrationStatus))
                    .addGroup(sensorTabLayout.createSequentialGroup()
                        .addComponent(tuneStatusLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tuneStatus)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(calibrate, javax.swing.GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tune, javax.swing.GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                .addContainerGap())
        );
        sensorTabLayout.setVerticalGroup(
            sensorTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sensorTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(errorCorrectionLabel)
                .addGap(3, 3, 3)
                .addComponent(ectDisplayWrapper, javax.swing.GroupLayout.PREFERRED_SIZE, 136, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sensorTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(downloadEct)
                    .addComponent(uploadEct)
                    .addComponent(calibrate)
                    .addComponent(tune))
                .addGap(18, 18, 18)
                .addGroup(sensorTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(calibrationStatusLabel)
                    .addComponent(calibrationStatus))
                .addGap(18, 18, 18)
                .addGroup(sensorTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(tuneStatusLabel)
                    .addComponent(tuneStatus))
                .addContainerGap(85, Short.MAX_VALUE))
        );

        tabPanel.addTab("Sensor", sensorTab);

        brightnessLabel.setText("Brightness:");

        contrastLabel.setText("Contrast:");

        brightnessSlider.setMajorTickSpacing(20);
        brightnessSlider.setMinorTickSpacing(5);
        brightnessSlider.setPaintTicks(true);
        brightnessSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                brightnessSliderStateChanged();
            }
        });

        contrastSlider.setMajorTickSpacing(20);
        contrastSlider.setMinorTickSpacing(5);
        contrastSlider.setPaintTicks(true);
        contrastSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                contrastSliderStateChanged();
            }
        });

        pictureLabel.setText("Show Picture on Display:");

        pictureBrowse.setText("Browse");
        pictureBrowse.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pictureBrowseActionPerformed();
            }
        });

        pictureXLabel.setText("X:");

        pictureYLabel.setText("Y:");

        showPicture.setText("Show Picture");
        showPicture.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showPictureActionPerformed();
            }
        });

        contrastPatternButton.setText("Show Contrast Pattern");
        contrastPatternButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                contrastPatternButtonActionPerformed();
            }
        });

        scaleToFit.setText("Scale to Fit");

        javax.swing.GroupLayout displayTabLayout = new javax.swing.GroupLayout(displayTab);
        displayTab.setLayout(displayTabLayout);
        displayTabLayout.setHorizontalGroup(
            displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(displayTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(displayTabLayout.createSequentialGroup()
                        .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(contrastLabel)
                            .addComponent(brightnessLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(contrastSlider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(brightnessSlider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(displayTabLayout.createSequentialGroup()
                        .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(picturePath, javax.swing.GroupLayout.PREFERRED_SIZE, 346, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(pictureLabel)
                            .addGroup(displayTabLayout.createSequentialGroup()
                                .addComponent(pictureXLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pictureX, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(pictureYLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pictureY, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(scaleToFit)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(pictureBrowse, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(showPicture, javax.swing.GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, displayTabLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(contrastPatternButton)))
                .addContainerGap())
        );
        displayTabLayout.setVerticalGroup(
            displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(displayTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(brightnessSlider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(brightnessLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(contrastSlider, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(contrastLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(contrastPatternButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pictureLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(picturePath, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(pictureBrowse))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(displayTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(pictureXLabel)
                    .addComponent(pictureX, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(pictureYLabel)
                    .addComponent(pictureY, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(showPicture)
                    .addComponent(scaleToFit))
                .addContainerGap(124, Short.MAX_VALUE))
        );

        tabPanel.addTab("Display", displayTab);

        trackOneLabel.setText("Track 1:");

        trackTwoLabel.setText("Track 2:");

        trackThreeLabel.setText("Track 3:");

        trackDataLabel.setText("Card Data:");

        clearMsrTrackData.setText("Clear");
        clearMsrTrackData.setToolTipText("");
        clearMsrTrackData.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearMsrTrackDataButtonActionPerformed();
            }
        });

        javax.swing.GroupLayout cardReaderTabLayout = new javax.swing.GroupLayout(cardReaderTab);
        cardReaderTab.setLayout(cardReaderTabLayout);
        cardReaderTabLayout.setHorizontalGroup(
            cardReaderTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(cardReaderTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(cardReaderTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(trackTwo)
                    .addComponent(trackOne)
                    .addComponent(trackThree)
                    .addComponent(trackData)
                    .addGroup(cardReaderTabLayout.createSequentialGroup()
                        .addGroup(cardReaderTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(trackOneLabel)
                            .addComponent(trackTwoLabel)
                            .addComponent(trackThreeLabel)
                            .addComponent(trackDataLabel)
                            .addComponent(clearMsrTrackData)
                            .addComponent(jProScriptMagModeLabel)
                            .addComponent(jProScriptProModeCardRadioButton)
                            .addComponent(jProScriptPreambleIncludeRadioButton)
                            .addComponent(jProScriptPreambleExcludeRadioButton))
                        .addGap(0, 329, Short.MAX_VALUE)))
                .addContainerGap())
        );
        cardReaderTabLayout.setVerticalGroup(
            cardReaderTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(cardReaderTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(trackOneLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(trackOne, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(trackTwoLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(trackTwo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(trackThreeLabel)
                .addComponent(trackDataLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(trackThree, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(trackData, 112, 112, 112)
                .addGap(18, 18, 18)
                .addComponent(clearMsrTrackData)
                .addGap(18, 18, 18)
                .addComponent(jProScriptMagModeLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProScriptProModeCardRadioButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProScriptPreambleIncludeRadioButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProScriptPreambleExcludeRadioButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(26, Short.MAX_VALUE))
        );

        tabPanel.addTab("Card Reader", cardReaderTab);
        tabPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                if(tabPanel.getSelectedComponent() == cardReaderTab) {
                    trackData.requestFocus();
                }
            }

        });

        getContentPane().add(tabPanel, java.awt.BorderLayout.PAGE_START);

        fileMenu.setText("File");

        connectMenu.setText("Connect");
        fileMenu.add(connectMenu);

        disconnect.setText("Disconnect");
        disconnect.setEnabled(false);
        disconnect.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                disconnectActionPerformed();
            }
        });
        fileMenu.add(disconnect);

        identifyDevices.setText("Identify Devices");
        identifyDevices.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                identifyDevicesActionPerformed();
            }
        });
        fileMenu.add(identifyDevices);
        fileMenu.add(jSeparator1);

        showAdvanced.setText("Show Advanced");
        showAdvanced.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showAdvancedActionPerformed();
            }
        });
        fileMenu.add(showAdvanced);
        fileMenu.add(jSeparator2);

        exit.setText("Exit");
        exit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitActionPerformed();
            }
        });
        fileMenu.add(exit);

        jMenuBar1.add(fileMenu);

        onlineMenu.setText("Settings");

        onlineSettings.setText("Online Settings");
        onlineSettings.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onlineSettingsActionPerformed();
            }
        });
        onlineMenu.add(onlineSettings);
        onlineMenu.add(jSeparator3);

        enableOnline.setText("Enable Online");
        enableOnline.setEnabled(false);
        enableOnline.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableOnlineActionPerformed();
            }
        });
        onlineMenu.add(enableOnline);

        autoRegister.setText("Auto Register Devices");
        autoRegister.setEnabled(false);
        autoRegister.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoRegisterActionPerformed();
            }
        });
        onlineMenu.add(autoRegister);
        onlineMenu.add(jSeparator4);

        checkLicenses.setText("Check for Licenses");
        checkLicenses.setEnabled(false);
        checkLicenses.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkLicensesActionPerformed();
            }
        });
        onlineMenu.add(checkLicenses);

        cleanUpLicenses.setText("Clean up Licenses");
        cleanUpLicenses.setEnabled(false);
        cleanUpLicenses.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cleanUpLicensesActionPerformed();
            }
        });
        onlineMenu.add(cleanUpLicenses);

        registerDevice.setText("Register Device");
        registerDevice.setEnabled(false);
        registerDevice.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                registerDeviceActionPerformed();
            }
        });
        onlineMenu.add(registerDevice);

        factoryRestore.setText("Factory Restore Regions");
        factoryRestore.setEnabled(false);
        factoryRestore.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                factoryRestoreActionPerformed();
            }
        });
        onlineMenu.add(factoryRestore);

        jMenuBar1.add(onlineMenu);

        helpMenu.setText("Help");

        licenses.setText("License Viewer");
        licenses.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                licensesActionPerformed();
            }
        });
        helpMenu.add(licenses);

        guide.setText("User Guide");
        guide.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                guideActionPerformed();
            }
        });
        helpMenu.add(guide);
        helpMenu.add(jSeparator5);

        about.setText("About");
        about.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutActionPerformed();
            }
        });
        helpMenu.add(about);

        jMenuBar1.add(helpMenu);

        setJMenuBar(jMenuBar1);

        pack();
    }

    /**
     * Switches to the internet firmware upload mode.
     */
    private void firmwareInternetActionPerformed() {
        // Ensure the toggling is done correctly
        toggleFirmwareButtons();
    }

    /**
     * Downloads firmware from the internet, if internet is available to download the firmware file from.
     */
    private void firmwareDownloadInternetActionPerformed() {
        Object selectedObject = firmwareVersion.getSelectedItem();
        if (selectedObject instanceof Release) {
            final Release r = (Release) selectedObject;
            try {
                int choice;
                Version v = tController.getVersionInfo();
                // Give slightly more intelligent advice re firmware version.
                if (v.firmwareEquals(r.getVersionMajor(), r.getVersionMinor(), r.getVersionRelease())) {
                    choice = JOptionPane.showConfirmDialog(this, ToolboxController.getMsgs().getString("toolbox.gui.firmwaresame"),
                            ToolboxController.getMsgs().getString("toolbox.gui.firmwareconfirmtitle"), JOptionPane.YES_NO_OPTION);
                } else if (v.firmwareAfter(r.getVersionMajor(), r.getVersionMinor(), r.getVersionRelease())) {
                    choice = JOptionPane.showConfirmDialog(this, ToolboxController.getMsgs().getString("toolbox.gui.firmwareolder"),
                            ToolboxController.getMsgs().getString("toolbox.gui.firmwareconfirmtitle"), JOptionPane.YES_NO_OPTION);
                } else {
                    choice = JOptionPane.showConfirmDialog(this, ToolboxController.getMsgs().getString("toolbox.gui.firmwareconfirm"),
                            ToolboxController.getMsgs().getString("toolbox.gui.firmwareconfirmtitle"), JOptionPane.YES_NO_OPTION);
                }

                Runnable update = () -> {
                    try (InputStream is = WebService.getFirmwareFile(r, formatUsbHex(tController.getVendorId()), formatUsbHex(tController.getProductId()))) {
                        tController.setExpectingDisconnect();
                        tController.setCommandMode();
                        tController.updateFirmwareFromFw(is, new ToolboxFirmwareListener());
                    } catch (IOException ex) {
                        LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.firmwareupdate"), ex);
                        JOptionPane.showMessageDialog(
                                this,
                                new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.firmwareupdatedialog")).format(new Object[]{ex.getMessage()}),
                                ToolboxController.getMsgs().getString("toolbox.error.firmwareupdatetitle"),
                                JOptionPane.ERROR_MESSAGE
                        );
                    }
                };

                if (choice == JOptionPane.YES_OPTION) {
                    new Thread(update).start();
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.firmwareupdate"), ex);
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.firmwareupdatedialog")).format(new Object[]{ex.getMessage()}),
                        ToolboxController.getMsgs().getString("toolbox.error.firmwareupdatetitle"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }

    /**
     * Downloads the ECT from the connected device.
     */
    private void downloadEctActionPerformed() {
        JFileChooser jf = new JFileChooser(picturePath.getText());
        jf.setAcceptAllFileFilterUsed(false);
        jf.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String name = f.getName().toLowerCase();
                return name.endsWith(".dat") || name.endsWith(".mot");
            }

            @Override
            public String getDescription() {
                return ToolboxController.getMsgs().getString("toolbox.filetype.ect");
            }
        });
        if (jf.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try (FileWriter fw = new FileWriter(jf.getSelectedFile())) {
                ErrorCorrectionTable ect = tController.getErrorCorrectionTable();
                ect.toSrecord(fw);

                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.ectexportdialog")).format(new Object[]{jf.getSelectedFile()}),
                        ToolboxController.getMsgs().getString("toolbox.gui.ectexporttitle"),
                        JOptionPane.INFORMATION_MESSAGE
                );
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.ectexport"), ex);
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.ectexportdialog")).format(new Object[]{ex.getMessage()}),
                        ToolboxController.getMsgs().getString("toolbox.error.ectexporttitle"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }

    /**
     * Uploads the ECT to the connected device.
     */
    private void uploadEctActionPerformed() {
        JFileChooser jf = new JFileChooser(picturePath.getText());
        jf.setAcceptAllFileFilterUsed(false);
        jf.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String name = f.getName().toLowerCase();
                return name.endsWith(".dat") || name.endsWith(".mot");
            }

            @Override
            public String getDescription() {
                return ToolboxController.getMsgs().getString("toolbox.filetype.ect");
            }
        });
        if (jf.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try (BufferedReader br = new BufferedReader(new FileReader(jf.getSelectedFile()))) {
                final ErrorCorrectionTable ect = ErrorCorrectionTable.fromSrecord(br);

                tController.setErrorCorrectionTable(ect);

                JOptionPane.showMessageDialog(
                        this,
                        ToolboxController.getMsgs().getString("toolbox.gui.ectimportdialog"),
                        ToolboxController.getMsgs().getString("toolbox.gui.ectimporttitle"),
                        JOptionPane.INFORMATION_MESSAGE
                );
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.ectimport"), ex);
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.ectimportdialog")).format(new Object[]{ex.getMessage()}),
                        ToolboxController.getMsgs().getString("toolbox.error.ectimporttitle"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }

    /**
     * Performs a device calibration if possible.
     */
    private void calibrateActionPerformed() {
        Timer calibrationTimer;

        try {
            tController.calibrate();

            calibrationTimer = new Timer(1000, new CalibrationTimerTask());
            calibrationTimer.setInitialDelay(0);
            calibrationTimer.start();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.calibration"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.calibrationdialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.calibrationtitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Starts tuning the device and polls the tuning state until it is done.
     */
    private void tuneActionPerformed() {
        Timer tuneTimer;

        try {
            tController.tune();

            tuneTimer = new Timer(1000, new TuneTimerTask());
            tuneTimer.setInitialDelay(0);
            tuneTimer.start();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.tune"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.tunedialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.tunetitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Switches the GUI to show only the options for local file upload.
     */
    private void firmwareLocalActionPerformed() {
        toggleFirmwareButtons();
    }

    /**
     * Displays the contrast pattern on the display of the connected device, if possible.
     */
    private void contrastPatternButtonActionPerformed() {
        try {
            tController.displayContrastPattern();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.contrastpattern"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.contrastpatterndialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.contrastpatterntitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Sets the brightness of the connected display, if possible.
     */
    private void brightnessSliderStateChanged() {
        try {
            if (!brightnessSlider.getValueIsAdjusting() && brightnessSlider.getValue() >= 0) {
                tController.setBrightness(brightnessSlider.getValue());
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.brightness"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.brightnessdialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.brightnesstitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Sets the contrast of the connected display, if possible.
     */
    private void contrastSliderStateChanged() {
        try {
            if (!contrastSlider.getValueIsAdjusting() && contrastSlider.getValue() >= 0) {
                tController.setContrast(contrastSlider.getValue());
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.contrast"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.contrastdialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.contrasttitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Allows the user to select the image file for drawing a picture on the device.
     */
    private void pictureBrowseActionPerformed() {
        JFileChooser jf = new JFileChooser(picturePath.getText());
        jf.setAcceptAllFileFilterUsed(false);
        jf.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String s = f.getName().toLowerCase();
                String[] extensions = new String[]{
                    ".png", ".jpg", ".jpeg", ".gif", ".bmp"
                };
                for (String extension : extensions) {
                    if (s.endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDescription() {
                return ToolboxController.getMsgs().getString("toolbox.filetype.images");
            }
        });
        if (jf.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            picturePath.setText(jf.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Attempts to draw the selected image on the connected device screen at the given coordinates,
     * optionally scaled to fit the display.
     */
    private void showPictureActionPerformed() {
        String s = picturePath.getText();
        File f = new File(s);
        if (s.isEmpty()) {
            JOptionPane.showMessageDialog(
                    this,
                    ToolboxController.getMsgs().getString("toolbox.error.imageemptydialog"),
                    ToolboxController.getMsgs().getString("toolbox.error.imageemptytitle"),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        } else if (!f.exists() || !f.canRead()) {
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.imageunreadabledialog")).format(new Object[]{f.getAbsolutePath()}),
                    ToolboxController.getMsgs().getString("toolbox.error.imageunreadabletitle"),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        try {
            BufferedImage image = ImageIO.read(f);
            int x = 0, y = 0;

            try {
                x = Integer.parseInt(pictureX.getText());
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.WARNING, "Unable to parse x coordinate.", ex);
            }

            try {
                y = Integer.parseInt(pictureY.getText());
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.WARNING, "Unable to parse y coordinate.", ex);
            }

            if (scaleToFit.isSelected()) {
                // Figure out the scaling factor.
                double scaleX = (double) displayWidth / image.getWidth();
                double scaleY = (double) displayHeight / image.getHeight();
                // The smaller of the two is our scaling factor.
                double scale = scaleX < scaleY ? scaleX : scaleY;

                BufferedImage scaledImage = new BufferedImage(
                        (int) (image.getWidth() * scale),
                        (int) (image.getHeight() * scale),
                        BufferedImage.TYPE_INT_ARGB
                );

                AffineTransform at = new AffineTransform();
                at.scale(scale, scale);
                AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BICUBIC);
                image = scaleOp.filter(image, scaledImage);
            }

            boolean xBounds = x + image.getWidth() > displayWidth;
            boolean yBounds = y + image.getHeight() > displayHeight;
            BufferedImage displayImage;

            // If the image runs past the display bounds, crop it to fit.
            if (!xBounds && !yBounds) {
                displayImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            } else {
                int width = xBounds ? image.getWidth() - (x + image.getWidth() - displayWidth) : image.getWidth();
                int height = yBounds ? image.getHeight() - (y + image.getHeight() - displayHeight) : image.getHeight();
                displayImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }

            Graphics2D g = displayImage.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, displayImage.getWidth(), displayImage.getHeight());
            g.drawImage(image, 0, 0, null);
            tController.drawImage(x, y, displayImage);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.imageproblem"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.imageproblemdialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.imageproblemtitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Brings up a file chooser dialog to select the firmware file.
     */
    private void firmwareLocalBrowseActionPerformed() {
        JFileChooser jf = new JFileChooser(picturePath.getText());
        jf.setAcceptAllFileFilterUsed(false);
        jf.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String s = f.getName().toLowerCase();
                return s.endsWith(".fw") || s.endsWith(".mot");
            }

            @Override
            public String getDescription() {
                return ToolboxController.getMsgs().getString("toolbox.filetype.firmware");
            }
        });
        if (jf.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            firmwareFile.setText(jf.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Attempts to upgrade the device to the firmware inside the selected firmware file.
     */
    private void downloadLocalFirmwareActionPerformed() {
        int choice = JOptionPane.showConfirmDialog(
                this,
                ToolboxController.getMsgs().getString("toolbox.gui.firmwarelocalconfirmdialog"),
                ToolboxController.getMsgs().getString("toolbox.gui.firmwarelocalconfirmtitle"),
                JOptionPane.YES_NO_OPTION
        );

        if (choice == JOptionPane.YES_OPTION) {
            Runnable r = () -> {
                tController.setExpectingDisconnect();
                try (FileInputStream fis = new FileInputStream(firmwareFile.getText())) {
                    tController.setCommandMode();
                    if (firmwareFile.getText().toLowerCase().endsWith(".mot")) {
                        tController.updateFirmwareFromMot(fis, new ToolboxFirmwareListener());
                    } else {
                        tController.updateFirmwareFromFw(fis, new ToolboxFirmwareListener());
                    }
                } catch (IOException ex) {
                    LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.localfirmware"), ex);
                    JOptionPane.showMessageDialog(
                            this,
                            new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.localfirmwaredialog")).format(new Object[]{ex.getMessage()}),
                            ToolboxController.getMsgs().getString("toolbox.error.localfirmwaretitle"),
                            JOptionPane.ERROR_MESSAGE
                    );
                }
            };
            new Thread(r).start();
        }
    }

    /**
     * Disconnects the connected device, if we can.
     */
    private void disconnectActionPerformed() {
        tController.disconnect();
    }

    /**
     * Closes the Toolbox.
     */
    private void exitActionPerformed() {
        this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Prompts for the serial number of the connected device.
     */
    private void setSerialNumberMouseClicked() {
        promptForSerial();
    }

    /**
     * Toggles the advanced sensor tab on or off based on the checkbox state and stores the choice.
     */
    private void showAdvancedActionPerformed() {
        if (!showAdvanced.isSelected()) {
            int tabIndex = getTabIndex(sensorTab);
            if (tabIndex > 0) {
                tabPanel.remove(tabIndex);
            }
        } else {
            tabPanel.insertTab(ToolboxController.getMsgs().getString("toolbox.gui.sensor"), null, sensorTab, null, getTabIndex(displayTab));
            tabPanel.setEnabledAt(getTabIndex(sensorTab), hasDisplay || "true".equals(Preferences.get("break.old.devices")));
        }
        Preferences.set("show.advanced", showAdvanced.isSelected() ? "true" : "false");
        Preferences.write();
    }

    /**
     * Brings up the about dialog.
     */
    private void aboutActionPerformed() {
        ToolboxController.getUpdater().showAboutDialog();
    }

    private void jPacketsPerSecondSpinnerStateChanged() {
        jPacketsPerSecondSlider.setValue((Integer) jPacketsPerSecondSpinner.getValue());
    }

    private void jPacketsPerSecondSliderStateChanged() {
        jPacketsPerSecondSpinner.setValue(jPacketsPerSecondSlider.getValue());
        if (!jPacketsPerSecondSlider.getValueIsAdjusting()) {
            int packetsPerSecond = jPacketsPerSecondSlider.getValue();
            try {
                tController.setPacketsPerSecond(packetsPerSecond);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputconfiguration"), ex);
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationdialog")).format(new Object[]{ex.getMessage()}),
                        ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationtitle"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }

    private void jRestoreOutputFactoryDefaultsButtonActionPerformed() {
        try {
            setOutputTabValues(tController.setOutputModeFactoryDefaults());
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputconfiguration"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationdialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationtitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    private void licensesActionPerformed() {
        licenseViewer.setVisible(true);
    }

    private void guideActionPerformed() {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                URI uri = new URI("https://wiki.vendor.example/w/ScripTouch_Toolbox#User_Guide");
                Desktop.getDesktop().browse(uri);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void jCompressCheckBoxActionPerformed() {
        try {
            tController.setCompressedOutput(jCompressCheckBox.isSelected());
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputconfiguration"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationdialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationtitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    private void jStreamCheckBoxActionPerformed() {
        try {
            tController.setStreamingOutput(jStreamCheckBox.isSelected());
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputconfiguration"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationdialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationtitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    private void copyUUIDLabelMouseClicked() {
        StringSelection stringSelection = new StringSelection(uuid.getText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
    }

    private void identifyDevicesActionPerformed() {
        Thread t = new Thread(new IdentifyingDevices());
        t.setName("Identifying Devices");
        t.start();
    }

    private void jTimeoutDelaySpinnerStateChanged() {
        jTimeoutDelaySlider.setValue((int) jTimeoutDelaySpinner.getValue());
    }

    private void jTimeoutDelaySliderStateChanged() {
        jTimeoutDelaySpinner.setValue(jTimeoutDelaySlider.getValue());
        if (!jTimeoutDelaySlider.getValueIsAdjusting()) {
            int timeoutDelay = jTimeoutDelaySlider.getValue();
            try {
                tController.setTimeoutDelay(timeoutDelay);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputconfiguration"), ex);
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationdialog")).format(new Object[]{ex.getMessage()}),
                        ToolboxController.getMsgs().getString("toolbox.error.outputconfigurationtitle"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }

    private void jProScriptRadioButtonActionPerformed() {
        jEasyScriptRadioButton.setSelected(false);
        try {
            tController.setProscriptOutput(true);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputswitchfail"), ex);
        }
    }

    private void jEasyScriptRadioButtonActionPerformed() {
        jProScriptRadioButton.setSelected(false);
        try {
            tController.setProscriptOutput(false);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputswitchfail"), ex);
        }
    }

    private void clearMsrTrackDataButtonActionPerformed() {
        trackOne.setText("");
        trackTwo.setText("");
        trackThree.setText("");
        trackData.setText("");

        trackData.requestFocus();
    }

    private void registerDeviceActionPerformed() {
        try {
            registerDevice();
            JOptionPane.showMessageDialog(
                    this,
                    ToolboxController.getMsgs().getString("toolbox.gui.successfulregister"),
                    ToolboxController.getMsgs().getString("toolbox.gui.successfulregister.title"),
                    JOptionPane.INFORMATION_MESSAGE
            );
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.problemregister")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.gui.problemregister.title"),
                    JOptionPane.ERROR_MESSAGE
            );
            LOGGER.log(Level.WARNING, "Problem registering device.", ex);
        }
    }

    private void cleanUpLicensesActionPerformed() {
        boolean failure = false;
        StringBuilder sb = new StringBuilder();
        int deleted = 0;

        if (JOptionPane.showConfirmDialog(
                this,
                ToolboxController.getMsgs().getString("toolbox.gui.licensefilecleanupconfirm"),
                ToolboxController.getMsgs().getString("toolbox.gui.licensefilecleanupconfirm.title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {

            // Download license file first.
            File f;
            try {
                f = downloadLicense();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.licensefiledownloadfailure")).format(new Object[]{ex.getMessage()}),
                        ToolboxController.getMsgs().getString("toolbox.gui.licensefiledownloadfailure.title"),
                        JOptionPane.ERROR_MESSAGE
                );
                LOGGER.log(Level.WARNING, "Problem downloading license file for cleanup.", ex);
                return;
            }

            // Go through all of our license paths that may exist, and delete all the other lic files.
            for (File p : LicenseManager.getLicensePath()) {
                if (!p.exists() || !p.isDirectory()) {
                    continue;
                }

                File[] files = p.listFiles();

                if (files == null) {
                    continue;
                }

                for (File fi : files) {
                    // Ensure that we don't delete the freshly downloaded license.
                    if (fi.equals(f)) {
                        continue;
                    }

                    if (fi.getName().endsWith(".lic")) {
                        if (!fi.delete()) {
                            failure = true;
                            if (sb.length() > 0) {
                                sb.append('\n');
                            }
                            sb.append(ToolboxController.getMsgs().getString("toolbox.gui.problemdeleting")).append(fi.getAbsolutePath());
                        } else {
                            deleted++;
                        }
                    }
                }
            }

            if (!failure) {
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.successfulcleanup")).format(new Object[]{deleted, f.getAbsolutePath()}),
                        ToolboxController.getMsgs().getString("toolbox.gui.successfulcleanup.title"),
                        JOptionPane.INFORMATION_MESSAGE
                );
            } else {
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.problemcleanup")).format(new Object[]{deleted, f.getAbsolutePath(), sb.toString()}),
                        ToolboxController.getMsgs().getString("toolbox.gui.problemcleanup.title"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }

    private void checkLicensesActionPerformed() {
        File f;
        try {
            f = downloadLicense();
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.licensefiledownloadsuccess")).format(new Object[]{f.getCanonicalPath()}),
                    ToolboxController.getMsgs().getString("toolbox.gui.licensefiledownloadsuccess.title"),
                    JOptionPane.INFORMATION_MESSAGE
            );

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.licensefiledownloadfailure")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.gui.licensefiledownloadfailure.title"),
                    JOptionPane.ERROR_MESSAGE
            );
            LOGGER.log(Level.WARNING, "Problem downloading license file.", ex);
        }
    }

    private void autoRegisterActionPerformed() {
        Preferences.set("online.autoregister", autoRegister.isSelected() ? "true" : "false");
        Preferences.write();
    }

    private void enableOnlineActionPerformed() {
        Preferences.set("online.enabled", enableOnline.isSelected() ? "true" : "false");
        Preferences.write();
        evaluateOnlineOptions();
    }

    private void onlineSettingsActionPerformed() {
        onlineSettingsFrame.setVisible(true);
    }

    private void factoryRestoreActionPerformed() {
        if (JOptionPane.showConfirmDialog(
                this,
                ToolboxController.getMsgs().getString("toolbox.gui.restoredefaultsconfim"),
                ToolboxController.getMsgs().getString("toolbox.gui.restoredefaults.title"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            try {
                tController.resetDevice();
                setOutputTabValues(tController.setOutputModeFactoryDefaults());
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.factoryreset"), ex);
            }
        }
    }

    private void jProScriptPreambleIncludeRadioButtonActionPerformed() {
        jProScriptPreambleExcludeRadioButton.setSelected(false);
        jProScriptPreambleIncludeRadioButton.setSelected(true);
        jProScriptProModeCardRadioButton.setSelected(false);

        showCardReaderRaw();

        try {
            tController.setCardReaderPreamble(true);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.cardreaderpreamble"), ex);
        }
    }

    private void jProScriptPreambleExcludeRadioButtonActionPerformed() {
        jProScriptPreambleIncludeRadioButton.setSelected(false);
        jProScriptPreambleExcludeRadioButton.setSelected(true);
        jProScriptProModeCardRadioButton.setSelected(false);

        showCardReaderRaw();

        try {
            tController.setCardReaderPreamble(false);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.cardreaderpreamble"), ex);
        }
    }

    private void jProScriptMagModeActionPerformed() {
        jProScriptPreambleIncludeRadioButton.setSelected(false);
        jProScriptPreambleExcludeRadioButton.setSelected(false);
        jProScriptProModeCardRadioButton.setSelected(true);

        showCardReaderTracks();

        try {
            tController.setCardProtocolModeProScript();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.outputconfiguration"), ex);
        }
    }

    /**
     * Downloads the license file and moves it into the first writable license path.
     *
     * @return the file that the license was moved to.
     * @throws IOException if the download fails or no license path is writable.
     */
    private File downloadLicense() throws IOException {
        File f = WebService.getLicenseFile(Preferences.getEncrypted("online.email.address"), Preferences.getEncrypted("online.password"));

        for (File p : LicenseManager.getLicensePath()) {
            try {

                // if the path doesn't exist, create the path, bomb if we fail.
                if (!p.exists()) {
                    if (!p.mkdirs()) {
                        throw new IOException("Unable to create path: " + p.getAbsolutePath());
                    }
                }

                File target = new File(p.getAbsolutePath() + File.separator + f.getName());

                if (f.renameTo(target)) {
                    return target;
                }
            } catch (IOException ioex) {
                // Try the next path.
            }
        }

        throw new IOException(ToolboxController.getMsgs().getString("toolbox.gui.nowritablelicensepath"));
    }

    /**
     * Sets the application state to disconnected.
     */
    void setDisconnected() {
        connected = false;
        disconnect.setEnabled(false);
        clearAll();
        disableAll();
        clearConnectMenuChecks();
        evaluateOnlineOptions();
    }

    /**
     * Unchecks all of the connect menu options.
     */
    private void clearConnectMenuChecks() {
        for (MenuElement me : connectMenu.getSubElements()) {
            for (MenuElement se : me.getSubElements()) {
                if (se instanceof JCheckBoxMenuItem) {
                    ((JCheckBoxMenuItem) se).setSelected(false);
                }
            }
        }
    }

    /**
     * Toggles firmware upgrade options based on current settings.
     */
    private void toggleFirmwareButtons() {
        if (firmwareInternet.isSelected()) {
            firmwareLocalPanel.setVisible(false);
            firmwareInternetPanel.setVisible(true);
        } else {
            firmwareLocalPanel.setVisible(true);
            firmwareInternetPanel.setVisible(false);
        }
    }

    /**
     * Sets the tracks on the GUI for a swipe.
     *
     * @param swipe the swipe to display.
     */
    void setSwipe(MagneticCardSwipe swipe) {
        // A track status of 0 means the track was read successfully.
        if (swipe.getTrackOneStatus() == 0) {
            trackOne.setText(swipe.getTrackOne());
        } else {
            // Set the status so that the user has an idea what went wrong.
            trackOne.setText(getCardStatus(swipe.getTrackOneStatus()));
        }
        if (swipe.getTrackTwoStatus() == 0) {
            trackTwo.setText(swipe.getTrackTwo());
        } else {
            trackTwo.setText(getCardStatus(swipe.getTrackTwoStatus()));
        }
        if (swipe.getTrackThreeStatus() == 0) {
            trackThree.setText(swipe.getTrackThree());
        } else {
            trackThree.setText(getCardStatus(swipe.getTrackThreeStatus()));
        }
    }

    /**
     * Converts a MagneticCard status code into a reasonable display message.
     *
     * @param status The status code to check.
     * @return A string indicating a reasonable interpretation of a MagneticCardSwipe status code.
     */
    private String getCardStatus(int status) {
        String s;
        switch (status) {
            case 0:
                s = ToolboxController.getMsgs().getString("toolbox.track.valid");
                break;
            case 1:
                s = ToolboxController.getMsgs().getString("toolbox.track.parity");
                break;
            case 16:
                s = ToolboxController.getMsgs().getString("toolbox.track.unknownfmt");
                break;
            case 17:
                s = ToolboxController.getMsgs().getString("toolbox.track.corrupt");
                break;
            default:
                s = ToolboxController.getMsgs().getString("toolbox.track.unknown");
                break;
        }
        return s;
    }

    /**
     * Disables the content of the main GUI window.
     */
    protected void disableAll() {
        tabPanel.setEnabled(false);
    }

    /**
     * Enables the content of the main GUI window.
     */
    protected void enableAll() {
        tabPanel.setEnabled(true);
    }

    /**
     * Clears the content of the main GUI window.
     */
    protected void clearAll() {
        deviceModel.setText("");
        uuid.setText("");
        guid.setText("");
        guid.setVisible(false);
        guidLabel.setVisible(false);
        tune.setVisible(false);
        serialNumber.setText("");
        aspectRatio.setText("");
        screenResolution.setText("");
        colorDepth.setText("");
        supportedRegions.setText("");
        setSerialNumber.setVisible(false);
        digitizerSize.setText("");
        installedFirmware.setText("");
        availableFirmware.setText("");
        firmwareNotification.setText("");
        firmwareInternet.setSelected(true);
        firmwareLocal.setSelected(false);
        toggleFirmwareButtons();
        firmwareFile.setText("");
        errorMessage.setText("");
        copyUUIDLabel.setVisible(false);
        if (firmwareVersion.getItemCount() > 0) {
            firmwareVersion.setSelectedIndex(0);
        }
        firmwareProgress.setValue(0);
        brightnessSlider.setValue(0);
        contrastSlider.setValue(0);
        picturePath.setText("");
        pictureX.setText("0");
        pictureY.setText("0");

        trackOne.setText("");
        trackTwo.setText("");
        trackThree.setText("");
        statusLabel.setText(ToolboxController.getMsgs().getString("toolbox.gui.disconnected"));
        connectedIcon.setBackground(Color.RED);
        firmwareLabel.setText("");
        tabPanel.setSelectedIndex(0);
    }

    /**
     * @param devices The list of devices that we need to enumerate on the connect menu.
     */
    public void setDevices(Device[] devices) {
        connectMenu.removeAll();

        int r = 1;
        for (final Device device : devices) {
            // Make the check box menu item with a listener.
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem();

            // Find and set a driver icon if it's a remote driver.
            try {
                String driver = device.getDriverName();
                Image i = null;
                if ("REAL".equals(driver)) {
                    i = ImageIO.read(Resources.class.getResource("usb-device.png"));
                } else if ("MSRDP".equals(driver)) {
                    i = ImageIO.read(Resources.class.getResource("rdp-device.png"));
                } else if ("CITRIXVC".equals(driver)) {
                    i = ImageIO.read(Resources.class.getResource("citrix-device.png"));
                }

                if (i != null) {
                    i = i.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
                    item.setIcon(new ImageIcon(i));
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Unknown proscript driver.", ex);
            }

            item.addActionListener(event -> {
                if (!item.isSelected()) { // low probability of this case, but possible, and always want to disconnect here
                    tController.disconnect();
                } else {
                    try {
                        if (connected) { // just in case
                            tController.disconnect();
                        }

                        tController.connect(device);
                        clearConnectMenuChecks();
                        item.setSelected(true);
                    } catch (IOException iex) {
                        LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.connecting"), iex);
                        JOptionPane.showMessageDialog(
                                this,
                                new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.connectingdialog")).format(new Object[]{iex.getMessage()}),
                                ToolboxController.getMsgs().getString("toolbox.error.connectingtitle"),
                                JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            });

            item.setText(r + "-" + device.getModel());
            connectMenu.add(item);

            // Check to see if we're connected to this already and display as such if we are.
            if (connected && device.getPath().equals(tController.getPath())) {
                item.setSelected(true);
            } // Otherwise, if we're not connected to anything, connect to this one automatically.
            else if (!connected) {
                try {
                    item.setSelected(true);
                    tController.connect(device);
                } catch (IOException ex) {
                    LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.autoconnect"), ex);
                    JOptionPane.showMessageDialog(
                            this,
                            new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.autoconnectdialog")).format(new Object[]{ex.getMessage()}),
                            ToolboxController.getMsgs().getString("toolbox.error.autoconnecttitle"),
                            JOptionPane.ERROR_MESSAGE
                    );
                }
            }
            r++;
        }
    }

    /**
     * Displays the information about the connected device.
     *
     * @param device the device to connect to.
     */
    void setConnectedDevice(Device device) {
        connected = true;
        disconnect.setEnabled(true);
        enableAll();
        deviceModel.setText(device.getManufacturer() + " " + device.getModel() + " (" + formatUsbHex(device.getVendorId()) + ":" + formatUsbHex(device.getProductId()) + ")");

        vendorId = formatUsbHex(device.getVendorId());
        productId = formatUsbHex(device.getProductId());

        // Look up the available firmware versions in the background so a slow web service doesn't block the GUI.
        FirmwareVersionLookupThread f = new FirmwareVersionLookupThread(formatUsbHex(device.getVendorId()), formatUsbHex(device.getProductId()));
        Thread firmwareLookup = new Thread(f);
        firmwareLookup.setName("Firmware Version Lookup Thread - " + device.getPath());
        firmwareLookup.start();

        try {
            Display info = device.getDisplayInfo();
            Version version = device.getVersionInfo();
            Capabilities capabilities = null;
            DisplaySettings settings = null;

            String serial = ToolboxController.getMsgs().getString("toolbox.gui.notsupported");
            if (device.getVendorId() == 0x18EB && version.firmwareAfter(3, 0, 0)) {
                try {
                    serial = device.getSerialNumber();
                    this.deviceSerial = serial;
                } catch (IOException e) {
                    deviceSerial = null;
                    LOGGER.log(Level.WARNING, "Unable to get device serial number and version is greater than 3.0.0.", e);
                }
            } else if (device.getVendorId() != 0x18EB) {
                try {
                    serial = device.getSerialNumber();
                    this.deviceSerial = serial;
                } catch (IOException e) {
                    deviceSerial = null;
                    LOGGER.log(Level.WARNING, "Unable to get device serial number from non-garrafen device", e);
                }
            }

            // These product ids report a PCB GUID and support tuning.
            if (device.getProductId() == 0xFF00 || device.getProductId() >= 0x0400 && device.getProductId() <= 0x0443) {
                guidLabel.setVisible(true);
                guid.setVisible(true);
                tune.setVisible(true);
                byte[] guidBytes = device.getGENIIGuid();
                ByteBuffer buf = ByteBuffer.allocate(16);
                buf.put(guidBytes);
                buf.position(0);
                long firstHalf = buf.getLong();
                long secondHalf = buf.getLong();
                // The halves are stored in swapped order.
                UUID guidUuid = new UUID(secondHalf, firstHalf);
                guid.setText(guidUuid.toString());
                if (refreshTuneState()) {
                    Timer tuneTimer = new Timer(1000, new TuneTimerTask());
                    tuneTimer.setInitialDelay(0);
                    tuneTimer.start();
                }
            }

            if (device.getVendorId() == 0x18EB && version.firmwareAfter(3, 4, 61)) {
                try {
                    capabilities = device.getCapabilities();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Unable to get device capabilities and firmware is greater than 3.4.61.", e);
                }
            } else if (device.getVendorId() != 0x18EB) {
                try {
                    capabilities = device.getCapabilities();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Unable to get device capabilities from non-garrafen device", e);
                }
            }

            // Determining the aspect ratio
            int divisor = this.gcd(info.getWidth(), info.getHeight());
            int x = info.getWidth() / divisor;
            int y = info.getHeight() / divisor;

            this.uuid.setText(device.getUuidString());
            copyUUIDLabel.setVisible(true);
            deviceUuid = this.uuid.getText();

            serialNumber.setText(serial.isEmpty() ? ToolboxController.getMsgs().getString("toolbox.gui.unset") : serial);
            if (serial.isEmpty()) {
                setSerialNumber.setVisible(true);
            }

            screenResolution.setText(info.getWidth() + "x" + info.getHeight());
            switch (info.getColorDepth()) {
                case 1:
                    colorDepth.setText(ToolboxController.getMsgs().getString("toolbox.gui.blackandwhite"));
                    break;
                case 4:
                    colorDepth.setText(ToolboxController.getMsgs().getString("toolbox.gui.grayscale"));
                    break;
                case 24:
                    colorDepth.setText(ToolboxController.getMsgs().getString("toolbox.gui.fullcolor"));
                    break;
            }
            supportedRegions.setText(Integer.toString(info.getRegionCount()));
            aspectRatio.setText(x + "x" + y);

            installedFirmware.setText(version.getFirmwareVersionString());

            displayWidth = info.getWidth();
            displayHeight = info.getHeight();

            if (capabilities != null) {
                digitizerSize.setText(capabilities.getDigitizerWidth() + "x" + capabilities.getDigitizerHeight());
            } else {
                digitizerSize.setText("Unknown");
            }

            // Check to see if there's an error on the device.
            try {
                DeviceStatus deviceStatus = device.getDeviceStatus();
                if (deviceStatus.getLastError() == 0) {
                    errorMessage.setForeground(Color.black);
                    errorMessage.setText("No errors detected");
                } else {
                    errorMessage.setForeground(Color.red);
                    if (deviceStatus.getErrorInfo() != null && !deviceStatus.getErrorInfo().isEmpty()) {
                        errorMessage.setText(deviceStatus.getErrorInfo());
                    } else {
                        switch (deviceStatus.getLastError()) {
                            case 17:
                                errorMessage.setText("Error correction table invalid (error code " + deviceStatus.getLastError() + ")");
                                break;
                            case 49:
                                errorMessage.setText("ASIC Frequency Test Failed (error code " + deviceStatus.getLastError() + ")");
                                break;
                            default:
                                errorMessage.setText("Error code " + deviceStatus.getLastError() + " detected");
                                break;
                        }
                    }
                    LOGGER.log(Level.WARNING, "Detected an error code in device status: code={0}, message={1}", new Object[]{deviceStatus.getLastError(), deviceStatus.getErrorInfo()});
                }
            } catch (IOException ex) {
                errorMessage.setForeground(Color.black);
                errorMessage.setText("Unknown");
                LOGGER.log(Level.WARNING, "Unable to get the device status.", ex);
            }

            connectedIcon.setBackground(Color.GREEN);
            MessageFormat mf = new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.connected"));
            statusLabel.setText(mf.format(new Object[]{device.getModel()}));
            mf.applyPattern(ToolboxController.getMsgs().getString("toolbox.gui.firmwareversion"));
            firmwareLabel.setText(mf.format(new Object[]{version.getFirmwareVersionString()}));

            if (refreshCalibrationState()) {
                // Only kick off a timer if we're in calibration mode.
                Timer t = new Timer(1000, new CalibrationTimerTask());
                t.setInitialDelay(0);
                t.start();
            }

            hasDisplay = capabilities != null && (capabilities.getDisplayId() != 0 || capabilities.getDisplayHeight() != 0 && capabilities.getDisplayWidth() != 0);

            // There has to be a display for these settings to make sense to look
            if (hasDisplay) {
                try {
                    settings = device.getDisplaySettings();
                } catch (IOException ex) {
                    // We failed to grab the display settings, so treat the device as having no display.
                    LOGGER.log(
                            Level.WARNING,
                            "Found ancient ST1500, pretending we have a display even though we can't prove it.",
                            ex
                    );
                    hasDisplay = false;
                }
            }

            OutputConfiguration outputConfiguration = device.getOutputConfiguration();
            boolean hasPeripheralConfig = false;
            boolean can57600 = false;

            if (capabilities != null) {
                try {
                    LOGGER.log(Level.INFO, capabilities.toString());
                    can57600 = capabilities.isKeyboardOutSupported() || "true".equals(Preferences.get("break.old.devices"));

                    boolean outMot = (outputConfiguration.getOutputReport() & 2L) == 2L;

                    // If we don't have an output format available, do not allow changing any of the card reader settings.
                    boolean msr = device.getPeripheralConfiguration().getMagCardOutput() > 0;
                    hasPeripheralConfig = true;
                    enableCardReaderTab(msr);

                    if (msr) {
                        setCardReaderTabValues(device);
                    }
                } catch (IOException ex) {
                    // Without a peripheral configuration, fall back to the card reader capability.
                    boolean msr = capabilities.getCardReader() == 1;
                    tabPanel.setEnabledAt(getTabIndex(cardReaderTab), msr);

                    if (msr) {
                        setCardReaderTabValues(device);
                    }
                }

                if (hasDisplay) {
                    brightnessSlider.setMaximum(capabilities.getBrightnessLevels() - 1);
                    if (capabilities.getBrightnessLevels() < 20) {
                        brightnessSlider.setMajorTickSpacing(1);
                        brightnessSlider.setMinorTickSpacing(1);
                    } else {
                        brightnessSlider.setMajorTickSpacing(20);
                        brightnessSlider.setMinorTickSpacing(5);
                    }

                    contrastSlider.setMaximum(capabilities.getContrastLevels() - 1);
                    if (capabilities.getContrastLevels() < 20) {
                        contrastSlider.setMajorTickSpacing(1);
                        contrastSlider.setMinorTickSpacing(1);
                    } else {
                        contrastSlider.setMajorTickSpacing(20);
                        contrastSlider.setMinorTickSpacing(5);
                    }
                }
                if (can57600) {
                    // Keyboard output is allowed; only disable the card options without a peripheral configuration.
                    if (!hasPeripheralConfig) {
                        jProScriptProModeCardRadioButton.setEnabled(false);
                        jProScriptPreambleExcludeRadioButton.setEnabled(false);
                        jProScriptPreambleIncludeRadioButton.setEnabled(false);
                    }
                } else {
                    // If firmware version >= 4.3.0 we shall allow card reader
                    if (version.firmwareAfter(4, 3, 0) || version.firmwareEquals(4, 3, 0)) {
                        jProScriptProModeCardRadioButton.setEnabled(true);
                        jProScriptPreambleExcludeRadioButton.setEnabled(true);
                        jProScriptPreambleIncludeRadioButton.setEnabled(true);
                    } // Otherwise, disable all the things.
                    else {
                        jProScriptProModeCardRadioButton.setEnabled(false);
                        jProScriptPreambleExcludeRadioButton.setEnabled(false);
                        jProScriptPreambleIncludeRadioButton.setEnabled(false);
                    }
                }
            } else {
                if (hasDisplay) {
                    brightnessSlider.setMaximum(100);
                    brightnessSlider.setMajorTickSpacing(20);
                    brightnessSlider.setMinorTickSpacing(5);

                    contrastSlider.setMaximum(100);
                    contrastSlider.setMajorTickSpacing(20);
                    contrastSlider.setMinorTickSpacing(5);
                }
            }
            tabPanel.setEnabledAt(getTabIndex(displayTab), hasDisplay);
            tabPanel.setEnabledAt(getTabIndex(outputTab), can57600);
            if (can57600) {
                setOutputTabValues(device);
            }

            if (hasDisplay) {
                if (settings != null) {
                    brightnessSlider.setValue(settings.getBrightness());
                    contrastSlider.setValue(settings.getContrast());
                }
                brightnessSlider.setEnabled(true);
                contrastSlider.setEnabled(true);
                pictureX.setEnabled(true);
                pictureY.setEnabled(true);
                picturePath.setEnabled(true);
                pictureBrowse.setEnabled(true);
                showPicture.setEnabled(true);
                tabPanel.setEnabledAt(getTabIndex(firmwareTab), true);
                if (getTabIndex(sensorTab) >= 0) {
                    tabPanel.setEnabledAt(getTabIndex(sensorTab), true);
                }
            } else {
                screenResolution.setText(ToolboxController.getMsgs().getString("toolbox.gui.na"));
                colorDepth.setText(ToolboxController.getMsgs().getString("toolbox.gui.na"));
                brightnessSlider.setEnabled(false);
                contrastSlider.setEnabled(false);
                pictureX.setEnabled(false);
                pictureY.setEnabled(false);
                picturePath.setEnabled(false);
                pictureBrowse.setEnabled(false);
                showPicture.setEnabled(false);
                if (!"true".equals(Preferences.get("break.old.devices"))) {
                    tabPanel.setEnabledAt(getTabIndex(firmwareTab), false);
                    if (getTabIndex(sensorTab) >= 0) {
                        tabPanel.setEnabledAt(getTabIndex(sensorTab), false);
                    }
                } else {
                    tabPanel.setEnabledAt(getTabIndex(firmwareTab), true);
                    if (getTabIndex(sensorTab) >= 0) {
                        tabPanel.setEnabledAt(getTabIndex(sensorTab), true);
                    }
                }
            }

            // Finally, grab the error correction table and display it.
            ErrorCorrectionTable ect = new ErrorCorrectionTable(device.getErrorCorrectionTable());
            drawErrorCorrection(ect, x, y);
            uploadEct.setEnabled(!ect.isValid());
        } // If we failed here, we kind of have to give up.
        catch (IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.deviceinfo"), ex);
            JOptionPane.showMessageDialog(
                    this,
                    new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.deviceinfodialog")).format(new Object[]{ex.getMessage()}),
                    ToolboxController.getMsgs().getString("toolbox.error.deviceinfotitle"),
                    JOptionPane.ERROR_MESSAGE
            );
        }

        evaluateOnlineOptions();
        if ("true".equals(Preferences.get("online.enabled"))) {
            try {
                ScripTouchDevice d = WebService.getDevice(deviceUuid);

                // Update the device
                upsertDevice(d, true);

                // Only devices already known to the web service are registered automatically.
                if (d != null) {
                    if ("true".equals(Preferences.get("online.autoregister"))) {
                        try {
                            WebService.associateDevice(
                                    d.getUuid(),
                                    Integer.parseInt(Preferences.get("online.org.id")),
                                    Preferences.getEncrypted("online.email.address"),
                                    Preferences.getEncrypted("online.password")
                            );
                            LOGGER.log(
                                    Level.INFO,
                                    "Successfully automatically updated device: {0}",
                                    new Object[]{d.getUuid()}
                            );
                        } catch (IOException ex) {
                            LOGGER.log(Level.WARNING, "Unable to automatically register device.", ex);
                            JOptionPane.showMessageDialog(
                                    this,
                                    "There was a problem registering your device: " + ex.getMessage(),
                                    "Problem Automatically Registering Device",
                                    JOptionPane.ERROR_MESSAGE
                            );
                        }
                    }
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Unable to update web service.", ex);
            }

        }

        // These product ids only get firmware updates from a local file.
        if (productId.equals("0200") || productId.equals("0204") || productId.equals("01c5") || productId.equals("0246")) {
            firmwareInternet.setSelected(false);
            firmwareInternet.setEnabled(false);
            firmwareLocal.setSelected(true);
            toggleFirmwareButtons();
        } else {
            firmwareInternet.setEnabled(true);
            firmwareInternet.setSelected(true);
            firmwareLocal.setSelected(false);
            toggleFirmwareButtons();
        }
    }

    void resetOutputTab(Device device) throws IOException {
        setOutputTabValues(device);
    }

    /**
     * Selects the card reader mode buttons from the device's magnetic card output flags
     * (0x08 include preamble, 0x04 exclude preamble, 0x01 ProScript).
     *
     * @param device the connected device.
     */
    void setCardReaderTabValues(Device device) {
        try {
            if ((device.getPeripheralConfiguration().getMagCardOutput() & 8) == 8
                    && (device.getPeripheralConfiguration().getMagCardOutput() & 1) != 1) {
                showCardReaderRaw();
                jProScriptPreambleIncludeRadioButton.setSelected(true);
                jProScriptPreambleExcludeRadioButton.setSelected(false);
                jProScriptProModeCardRadioButton.setSelected(false);
                trackData.requestFocus();
            } else if ((device.getPeripheralConfiguration().getMagCardOutput() & 4) == 4
                    && (device.getPeripheralConfiguration().getMagCardOutput() & 1) != 1) {
                showCardReaderRaw();
                jProScriptPreambleExcludeRadioButton.setSelected(true);
                jProScriptPreambleIncludeRadioButton.setSelected(false);
                jProScriptProModeCardRadioButton.setSelected(false);
                trackData.requestFocus();
            } else {
                showCardReaderTracks();
                jProScriptPreambleExcludeRadioButton.setSelected(false);
                jProScriptPreambleIncludeRadioButton.setSelected(false);
                jProScriptProModeCardRadioButton.setSelected(true);
            }
        } catch (IOException ex) {
            showCardReaderTracks();
            jProScriptPreambleExcludeRadioButton.setSelected(false);
            jProScriptPreambleIncludeRadioButton.setSelected(false);
            jProScriptProModeCardRadioButton.setSelected(false);
        }
    }

    void showCardReaderTracks() {
        trackData.setVisible(false);
        trackDataLabel.setVisible(false);
        trackOneLabel.setVisible(true);
        trackOne.setVisible(true);
        trackTwoLabel.setVisible(true);
        trackTwo.setVisible(true);
        trackThreeLabel.setVisible(true);
        trackThree.setVisible(true);
    }

    void showCardReaderRaw() {
        trackData.setVisible(true);
        trackDataLabel.setVisible(true);
        trackOneLabel.setVisible(false);
        trackOne.setVisible(false);
        trackTwoLabel.setVisible(false);
        trackTwo.setVisible(false);
        trackThreeLabel.setVisible(false);
        trackThree.setVisible(false);
        trackData.requestFocus();
    }

    private void setOutputTabValues(Device device) throws IOException {
        OutputConfiguration outputConfiguration = device.getOutputConfiguration();
        Capabilities capabilities = device.getCapabilities();

        jCompressCheckBox.setEnabled(capabilities.isCompressionSupported());
        jCompressCheckBox.setSelected(outputConfiguration.isCompressionEnabled());

        jStreamCheckBox.setEnabled(capabilities.isStreamingSupported());
        // Output mode 0 is streaming.
        jStreamCheckBox.setSelected(outputConfiguration.getOutputMode() == 0);

        int packetsPerSecond = outputConfiguration.getPacketsPerSecond();
        if (packetsPerSecond == 0) {
            packetsPerSecond = 500;
        } else if (packetsPerSecond < 10) {
            packetsPerSecond = 10;
        }

        jPacketsPerSecondSpinner.setValue(packetsPerSecond);

        if (capabilities.getSupportsScreensResources()) {
            jProScriptRadioButton.setEnabled(true);
            jEasyScriptRadioButton.setEnabled(true);

            jTimeoutDelaySpinner.setEnabled(true);
            jTimeoutDelaySlider.setEnabled(true);

            jTimeoutDelayLabel.setVisible(true);
            jTimeoutDelaySpinner.setVisible(true);
            jTimeoutDelaySlider.setVisible(true);

            jProScriptRadioButton.setVisible(true);
            jEasyScriptRadioButton.setVisible(true);
            jOutputModeLabel.setVisible(true);

            // Bit 0x02 of the output report selects ProScript output.
            jProScriptRadioButton.setSelected((outputConfiguration.getOutputReport() & 2L) == 2L);
            if (jProScriptRadioButton.isSelected()) {
                jEasyScriptRadioButton.setSelected(false);

                jCompressCheckBox.setEnabled(false);
                jStreamCheckBox.setEnabled(false);
                jPacketsPerSecondLabel.setEnabled(false);
                jPacketsPerSecondSpinner.setEnabled(false);
                jPacketsPerSecondSlider.setEnabled(false);
                jTimeoutDelaySpinner.setEnabled(false);
                jTimeoutDelaySlider.setEnabled(false);

                jTimeoutDelayLabel.setVisible(false);
                jTimeoutDelaySpinner.setVisible(false);
                jTimeoutDelaySlider.setVisible(false);

                jCardReaderPreambleLabel.setVisible(false);
                jCardReaderShortcut.setVisible(false);
            } else {
                jEasyScriptRadioButton.setSelected(true);
                jPacketsPerSecondLabel.setEnabled(true);
                jPacketsPerSecondSpinner.setEnabled(true);
                jPacketsPerSecondSlider.setEnabled(true);
                jTimeoutDelaySpinner.setEnabled(true);
                jTimeoutDelaySlider.setEnabled(true);

                jTimeoutDelayLabel.setVisible(true);
                jTimeoutDelaySpinner.setVisible(true);
                jTimeoutDelaySlider.setVisible(true);

                int timeoutDelay = tController.getTimeoutDelay();
                // Clamp the timeout delay to the slider range.
                if (timeoutDelay < 5) {
                    timeoutDelay = 5;
                }
                if (timeoutDelay > 60) {
                    timeoutDelay = 60;
                }
                jTimeoutDelaySpinner.setValue(timeoutDelay);
                jTimeoutDelaySlider.setValue(timeoutDelay);

                // Show the preamble hint when bit 0x80 of the card reader capability is set.
                if ((capabilities.getCardReader() & 0x80) == 0x80) {
                    jCardReaderPreambleLabel.setVisible(true);
                    jCardReaderShortcut.setVisible(true);
                } else {
                    jCardReaderPreambleLabel.setVisible(false);
                    jCardReaderShortcut.setVisible(false);
                }
            }
        } else {
            jProScriptRadioButton.setEnabled(false);
            jEasyScriptRadioButton.setEnabled(false);
            jTimeoutDelaySpinner.setEnabled(false);
            jTimeoutDelaySlider.setEnabled(false);

            jTimeoutDelayLabel.setVisible(false);
            jTimeoutDelaySpinner.setVisible(false);
            jTimeoutDelaySlider.setVisible(false);

            jProScriptRadioButton.setVisible(false);
            jEasyScriptRadioButton.setVisible(false);
            jOutputModeLabel.setVisible(false);

            jCardReaderPreambleLabel.setVisible(false);
            jCardReaderShortcut.setVisible(false);
        }
    }

    /**
     * Queries the calibration state.
     * Updates the GUI status to the current calibration state based on the device query results.
     *
     * @return true if the device is still in calibration mode, false otherwise.
     * @throws IOException IOException if there was a problem querying the calibration state.
     */
    private boolean refreshCalibrationState() throws IOException {
        CalibrationState state = tController.getCalibrationState();

        if (state.isCalibrationMode()) {
            MessageFormat mf = new MessageFormat(ToolboxController.getMsgs().getString("toolbox.gui.calibrating"));
            calibrationStatus.setText(mf.format(new Object[]{getCalibrationState(state.getPoint())}));
            calibrate.setEnabled(false);
        } else {
            calibrationStatus.setText(ToolboxController.getMsgs().getString("toolbox.gui.calibrated"));
            calibrate.setEnabled(true);
        }

        return state.isCalibrationMode();
    }

    /**
     * Queries the tuning state and updates the GUI with it.
     *
     * @return true if the device is still in tuning mode, false otherwise.
     * @throws IOException if there was a problem querying the tuning state.
     */
    private boolean refreshTuneState() throws IOException {
        TuningStatus tuningStatus = tController.getTuningStatus();
        if (tuningStatus.getTuningMode()) {
            String message = "";
            switch (tuningStatus.getTuningState()) {
                case 0:
                    message = "Touch stylus inside box and hold.";
                    break;
                case 1:
                    message = "Remove stylus from sensor.";
                    break;
                case 2:
                    message = "Touch stylus inside box and hold.";
                    break;
                case 3:
                    message = "Remove stylus from sensor.";
                    break;
                default:
                    message = "Touch stylus inside box and hold.";
            }

            tuneStatus.setText(message);
            tune.setEnabled(false);
        } else {
            tuneStatus.setText(ToolboxController.getMsgs().getString("toolbox.gui.tuned"));
            tune.setEnabled(true);
        }
        return tuningStatus.getTuningMode();
    }

    /**
     * Enables or disables the card reader tab based in the enabled parameter.
     *
     * @param enabled if true, card reader tab is enabled.  Otherwise it is disabled.
     */
    void enableCardReaderTab(boolean enabled) {
        tabPanel.setEnabledAt(getTabIndex(cardReaderTab), enabled);
        jProScriptPreambleExcludeRadioButton.setEnabled(enabled);
        jProScriptPreambleIncludeRadioButton.setEnabled(enabled);
        jProScriptProModeCardRadioButton.setEnabled(enabled);
        trackData.requestFocus();
    }

    /**
     * Formats the point that we're calibrating in a friendly string.
     *
     * @param point the point that we're interested in.
     * @return A friendly string describing the calibration step.
     */
    private String getCalibrationState(int point) {
        switch (point) {
            case 0:
                return ToolboxController.getMsgs().getString("toolbox.cal.center");
            case 2:
                return ToolboxController.getMsgs().getString("toolbox.cal.upperleft");
            case 4:
                return ToolboxController.getMsgs().getString("toolbox.cal.lowerleft");
            case 6:
                return ToolboxController.getMsgs().getString("toolbox.cal.lowerright");
            case 8:
                return ToolboxController.getMsgs().getString("toolbox.cal.upperright");
            default:
                return ToolboxController.getMsgs().getString("toolbox.cal.unknown");
        }
    }

    /**
     * Draws the error correction table on the GUI.
     *
     * @param ect The table to draw
     * @param x   Number of horizontal blocks
     * @param y   Number of vertical blocks
     */
    private void drawErrorCorrection(ErrorCorrectionTable ect, int x, int y) {
        // Leave a 5 pixel margin on each side when sizing the blocks.
        int blockSize = Math.min((ectDisplayWrapper.getWidth() - 10) / x, (ectDisplayWrapper.getHeight() - 10) / y);
        int width = x * blockSize;
        int height = y * blockSize;

        // Remove any current components on the panel.
        ectDisplayWrapper.setLayout(null);
        for (int i = ectDisplayWrapper.getComponentCount() - 1; i >= 0; i--) {
            ectDisplayWrapper.remove(ectDisplayWrapper.getComponent(i));
        }
        ECTDisplayPanel panel = new ECTDisplayPanel(ect, width, height);
        panel.setSize(width, height);
        panel.setPreferredSize(new Dimension(width, height));

        // Center the panel
        int x1 = (ectDisplayWrapper.getWidth() - width) / 2;
        Insets insets = ectDisplayWrapper.getInsets();
        panel.setBounds(x1 + insets.left, insets.top, width, height);
        ectDisplayWrapper.add(panel);
    }

    /**
     * Formats an integer as a four digit lowercase hex string, as USB ids are usually written.
     * For example, 1024 is formatted as 0400.
     *
     * @param hex The hex number to format.
     * @return A formatted USB hex string.
     */
    private String formatUsbHex(int hex) {
        StringBuilder sb = new StringBuilder(Integer.toHexString(hex));
        while (sb.length() < 4) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Computes the greatest common divisor with the binary GCD algorithm.
     *
     * @param u the first number
     * @param v the second number
     * @return the greatest common divisor of u and v
     */
    private int gcd(int u, int v) {
        if (u == v) {
            return u;
        }

        if (u == 0) {
            return v;
        }

        if (v == 0) {
            return u;
        }

        if ((~u & 1) > 0) {
            if ((v & 1) > 0) {
                return gcd(u >> 1, v);
            } else {
                return gcd(u >> 1, v >> 1) << 1;
            }
        }

        if ((~v & 1) > 0) {
            return gcd(u, v >> 1);
        }

        if (u > v) {
            return gcd((u - v) >> 1, v);
        }

        return gcd((v - u) >> 1, u);
    }

    /**
     * Retrieve the index of the given component in the tab panel.
     *
     * @param c The tab to check for
     * @return The index of the desired tabbed component, or -1 if it isn't in the tab panel
     */
    private int getTabIndex(JPanel c) {
        for (int i = 0; i < tabPanel.getTabCount(); i++) {
            if (tabPanel.getComponentAt(i).equals(c)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Attempts to get the serial number, either from online or by prompting the user.
     */
    private void promptForSerial() {
        String serial;

        // give the user a yes/no prompt in case they want to go looking online for a serial
        if (JOptionPane.showConfirmDialog(
                this,
                ToolboxController.getMsgs().getString("toolbox.gui.checkonlinedialog"),
                ToolboxController.getMsgs().getString("toolbox.gui.checkonlinetitle"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

            // Look the serial up online.
            ScripTouchDevice device = WebService.getDevice(uuid.getText());
            // If there's no serial online, ask the user for one.
            if (device == null || device.getSerial() == null || device.getSerial().isEmpty()) {
                serial = JOptionPane.showInputDialog(
                        this,
                        ToolboxController.getMsgs().getString("toolbox.gui.noserialdialog"),
                        ToolboxController.getMsgs().getString("toolbox.gui.noserialtitle"),
                        JOptionPane.WARNING_MESSAGE);
            } // otherwise, here we just use the fetched serial
            else {
                serial = device.getSerial();
            }
        } else {
            serial = JOptionPane.showInputDialog(
                    this,
                    ToolboxController.getMsgs().getString("toolbox.gui.noserialdialog"),
                    ToolboxController.getMsgs().getString("toolbox.gui.noserialtitle"),
                    JOptionPane.WARNING_MESSAGE);
        }

        // A null serial means the dialog was cancelled, so leave the serial number as it was.
        if (serial != null) {
            try {
                tController.setSerialNumber(serial);
                this.deviceSerial = serial;
                LOGGER.log(
                        Level.INFO,
                        ToolboxController.getMsgs().getString("toolbox.gui.serialsuccess"),
                        new Object[]{tController.getPath(), serial}
                );
                JOptionPane.showMessageDialog(
                        this,
                        ToolboxController.getMsgs().getString("toolbox.gui.serialsuccessdialog"),
                        ToolboxController.getMsgs().getString("toolbox.gui.serialsuccesstitle"),
                        JOptionPane.INFORMATION_MESSAGE
                );
                serialNumber.setText(serial.isEmpty() ? ToolboxController.getMsgs().getString("toolbox.gui.unset") : serial);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.serialnumber"), ex);
                JOptionPane.showMessageDialog(
                        this,
                        new MessageFormat(ToolboxController.getMsgs().getString("toolbox.error.serialnumberdialog")).format(new Object[]{ex.getMessage()}),
                        ToolboxController.getMsgs().getString("toolbox.error.serialnumbertitle"),
                        JOptionPane.INFORMATION_MESSAGE
                );
            }
        }

    }

    private javax.swing.JMenuItem about;
    private javax.swing.JLabel aspectRatio;
    private javax.swing.JCheckBoxMenuItem autoRegister;
    private javax.swing.JLabel brightnessLabel;
    private javax.swing.JSlider brightnessSlider;
    private javax.swing.JButton calibrate;
    private javax.swing.JLabel calibrationStatus;
    private javax.swing.JLabel calibrationStatusLabel;
    private javax.swing.JPanel cardReaderTab;
    private javax.swing.JMenuItem checkLicenses;
    private javax.swing.JMenuItem cleanUpLicenses;
    private javax.swing.JLabel colorDepth;
    private javax.swing.JMenu connectMenu;
    private javax.swing.JPanel connectedIcon;
    private javax.swing.JButton contrastPatternButton;
    private javax.swing.JLabel contrastLabel;
    private javax.swing.JSlider contrastSlider;
    private javax.swing.JLabel copyUUIDLabel;
    private javax.swing.JLabel supportedRegions;
    private javax.swing.JLabel setSerialNumber;
    private javax.swing.JLabel deviceModel;
    private javax.swing.JLabel digitizerSize;
    private javax.swing.JMenuItem disconnect;
    private javax.swing.JPanel displayTab;
    private javax.swing.JButton downloadEct;
    private javax.swing.JButton downloadLocalFirmware;
    private javax.swing.JPanel ectDisplayWrapper;
    private javax.swing.JCheckBoxMenuItem enableOnline;
    private javax.swing.JLabel errorCorrectionLabel;
    private javax.swing.JLabel errorMessage;
    private javax.swing.JMenuItem exit;
    private javax.swing.JMenuItem factoryRestore;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JButton firmwareDownloadInternet;
    private javax.swing.JTextField firmwareFile;
    private javax.swing.JLabel firmwareFileLabel;
    private javax.swing.JRadioButton firmwareInternet;
    private javax.swing.JPanel firmwareInternetPanel;
    private javax.swing.JLabel firmwareLabel;
    private javax.swing.JRadioButton firmwareLocal;
    private javax.swing.JButton firmwareLocalBrowse;
    private javax.swing.JPanel firmwareLocalPanel;
    private javax.swing.JLabel firmwareNotification;
    private javax.swing.JProgressBar firmwareProgress;
    private javax.swing.JLabel firmwareProgressLabel;
    private javax.swing.JLabel firmwareSourceLabel;
    private javax.swing.JPanel firmwareTab;
    private javax.swing.JComboBox<Release> firmwareVersion;
    private javax.swing.JLabel firmwareVersionLabel;
    private javax.swing.JMenuItem guide;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem identifyDevices;
    private javax.swing.JPanel informationTab;
    private javax.swing.JLabel availableFirmware;
    private javax.swing.JLabel installedFirmware;
    private javax.swing.JLabel jCardReaderPreambleLabel;
    private javax.swing.JCheckBox jCompressCheckBox;
    private javax.swing.JRadioButton jEasyScriptRadioButton;
    private javax.swing.JLabel jOutputModeLabel;
    private javax.swing.JLabel jPacketsPerSecondLabel;
    private javax.swing.JSlider jPacketsPerSecondSlider;
    private javax.swing.JSpinner jPacketsPerSecondSpinner;
    private javax.swing.JRadioButton jProScriptRadioButton;
    private javax.swing.JButton jRestoreOutputFactoryDefaultsButton;
    private javax.swing.JCheckBox jStreamCheckBox;
    private javax.swing.JLabel jTimeoutDelayLabel;
    private javax.swing.JSlider jTimeoutDelaySlider;
    private javax.swing.JSpinner jTimeoutDelaySpinner;
    private javax.swing.JMenuItem licenses;
    private javax.swing.JMenu onlineMenu;
    private javax.swing.JMenuItem onlineSettings;
    private javax.swing.JPanel outputTab;
    private javax.swing.JButton pictureBrowse;
    private javax.swing.JLabel pictureLabel;
    private javax.swing.JTextField picturePath;
    private javax.swing.JTextField pictureX;
    private javax.swing.JLabel pictureXLabel;
    private javax.swing.JTextField pictureY;
    private javax.swing.JLabel pictureYLabel;
    private javax.swing.JMenuItem registerDevice;
    private javax.swing.JCheckBox scaleToFit;
    private javax.swing.JLabel screenResolution;
    private javax.swing.JPanel sensorTab;
    private javax.swing.JLabel serialNumber;
    private javax.swing.JCheckBoxMenuItem showAdvanced;
    private javax.swing.JButton showPicture;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JTabbedPane tabPanel;
    private javax.swing.JTextField trackOne;
    private javax.swing.JLabel trackOneLabel;
    private javax.swing.JTextField trackThree;
    private javax.swing.JLabel trackThreeLabel;
    private javax.swing.JTextField trackTwo;
    private javax.swing.JLabel trackTwoLabel;
    private javax.swing.JLabel trackDataLabel;
    private javax.swing.JTextPane trackData;
    private javax.swing.JButton tune;
    private javax.swing.JLabel tuneStatusLabel;
    private javax.swing.JLabel tuneStatus;
    private javax.swing.JButton uploadEct;
    private javax.swing.JLabel uuid;
    private javax.swing.JLabel guid;
    private javax.swing.JLabel guidLabel;
    private javax.swing.JLabel jProScriptMagModeLabel;
    private javax.swing.JButton jCardReaderShortcut;
    private javax.swing.JRadioButton jProScriptProModeCardRadioButton;
    private javax.swing.JRadioButton jProScriptPreambleExcludeRadioButton;
    private javax.swing.JRadioButton jProScriptPreambleIncludeRadioButton;

    private class FirmwareVersionLookupThread implements Runnable {

        private final String vendorId;
        private final String productId;

        FirmwareVersionLookupThread(String vendorId, String productId) {
            this.vendorId = vendorId;
            this.productId = productId;
            firmwareVersion.removeAllItems();
        }

        @Override
        public void run() {
            try {
                List<Release> releases = WebService.getRelevantFirmwareVersions(vendorId, productId);
                // Read the installed version here, then fill the list and labels on the Swing thread.
                Version installed = releases.isEmpty() ? null : tController.getVersionInfo();
                SwingUtilities.invokeLater(() -> {
                    firmwareVersion.removeAllItems();
                    for (Release release : releases) {
                        firmwareVersion.addItem(release);
                    }
                    if (!releases.isEmpty()) {
                        // The first listed release is treated as the latest one.
                        Release latest = releases.get(0);

                        if (installed.firmwareBefore(latest.getVersionMajor(), latest.getVersionMinor(), latest.getVersionRelease())) {
                            firmwareNotification.setText(ToolboxController.getMsgs().getString("toolbox.gui.updateavailable"));
                            // Highlight the notification in green.
                            firmwareNotification.setForeground(new Color(0x38691f));
                        }

                        availableFirmware.setText(latest.getVersionMajor() + "." + latest.getVersionMinor() + "." + latest.getVersionRelease());
                    }
                });
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.firmwarelookup"), ex);
            }
        }
    }

    private class CalibrationTimerTask implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if (!refreshCalibrationState()) {
                    ((Timer) e.getSource()).stop();
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.calstate"), ex);
            }
        }

    }

    private class TuneTimerTask implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if (!refreshTuneState()) {
                    ((Timer) e.getSource()).stop();
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.error.tunestate"), ex);
            }
        }

    }

    private class ToolboxFirmwareListener implements FirmwareListener {

        @Override
        public void receiveFirmwareUpdateNotification(double progress) {
            // Convert the 0 - 1.0 progress to a percentage
            firmwareProgress.setValue((int) (progress * 100));
        }

        @Override
        public void receiveFirmwareUpdateComplete() {
            firmwareProgress.setValue(100);
            JOptionPane.showMessageDialog(
                    Toolbox.this,
                    ToolboxController.getMsgs().getString("toolbox.gui.firmewaresuccessdialog"),
                    ToolboxController.getMsgs().getString("toolbox.gui.firmewaresuccesstitle"),
                    JOptionPane.INFORMATION_MESSAGE
            );
        }
    }

    private class IdentifyingDevices implements Runnable {

        @Override
        public void run() {
            int r = 1;
            try {
                for (final Device device : DeviceManager.getAttachedDevices()) {
                    try {
                        device.open();
                        device.drawText(String.valueOf(r), 5, 5, 0, false);
                    } catch (IOException ioe) {
                        LOGGER.log(Level.WARNING, "Error in writing number to the device: " + r + "-" + device.getModel(), ioe);
                    } finally {
                        device.close();
                        r++;
                    }
                }
            } catch (IOException ex) {
                // This will occur whenever there's no possible devices, best to ignore it.
            }
        }

    }
}
