/*
 * Holds the settings in one static Properties object, loaded from ~/.toolbox/toolbox.properties
 * when the class is first used. get and set change only memory until write saves the whole set.
 * getEncrypted and setEncrypted use AES-GCM with a 128-bit key that key() creates in toolbox.key
 * the first time it is needed. Each encrypted value is stored as Base64 of a 12-byte IV followed
 * by the ciphertext and its tag.
 */
package com.garrafen.toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The Toolbox settings, kept in a properties file in the user's home folder.
 * Secret values are stored AES encrypted with a key kept in its own file beside it.
 */
public final class Preferences {

    private static final Logger LOGGER = Logger.getLogger(Preferences.class.getName());

    private static final File FOLDER = new File(System.getProperty("user.home"), ".toolbox");
    private static final File FILE = new File(FOLDER, "toolbox.properties");
    private static final File KEY_FILE = new File(FOLDER, "toolbox.key");
    /**
     * There is one instance for the whole program. Properties extends Hashtable, so each single
     * get or set call is synchronized.
     */
    private static final Properties PROPERTIES = new Properties();

    static {
        // A missing file just means no settings yet. A failed read is logged and leaves whatever
        // load had read before the error, and any key not read gives "".
        if (FILE.exists()) {
            try (InputStream in = new FileInputStream(FILE)) {
                PROPERTIES.load(in);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Unable to read the preferences.", ex);
            }
        }
    }

    private Preferences() {
    }

    /**
     * @param key the setting
     * @return its value, or "" when it is unset
     */
    public static String get(String key) {
        // A missing key gives "" rather than null, so values can go straight into text fields and
        // string comparisons.
        return PROPERTIES.getProperty(key, "");
    }

    /**
     * @param key   the setting
     * @param value its new value
     */
    public static void set(String key, String value) {
        // Changes memory only, so write must be called to keep the change. A null value throws
        // NullPointerException, as Properties does.
        PROPERTIES.setProperty(key, value);
    }

    /**
     * @param key the encrypted setting
     * @return its decrypted value, or "" when it is unset or can't be decrypted
     */
    public static String getEncrypted(String key) {
        String value = get(key);
        // Empty means unset, so the value is returned without touching the key file.
        if (value.isEmpty()) {
            return value;
        }
        try {
            // The decoded bytes hold the 12-byte IV first, then the ciphertext with its 16-byte
            // tag.
            ByteBuffer buf = ByteBuffer.wrap(Base64.getDecoder().decode(value));
            byte[] iv = new byte[12];
            buf.get(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            // buf.array() is the whole decoded array, so decryption starts at offset 12 and takes
            // the bytes left after the IV. GCM checks the tag, so an altered value or a different
            // key throws AEADBadTagException, and the method returns "".
            return new String(cipher.doFinal(buf.array(), 12, buf.remaining()), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to decrypt the setting " + key, ex);
            return "";
        }
    }

    /**
     * @param key   the encrypted setting
     * @param value its new value, stored encrypted
     */
    public static void setEncrypted(String key, String value) {
        try {
            byte[] iv = new byte[12];
            // A fresh random IV is drawn on every call, so saving the same value twice stores
            // different text. GCM must not reuse an IV under one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            // doFinal appends the 16-byte tag. A 5-byte value becomes 21 bytes, and with the IV
            // that is 33 bytes, stored as 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            set(key, Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + encrypted.length).put(iv).put(encrypted).array()));
        } catch (GeneralSecurityException | IOException ex) {
            // On failure the old stored value stays unchanged, and only a warning is logged.
            LOGGER.log(Level.WARNING, "Unable to encrypt the setting " + key, ex);
        }
    }

    /**
     * Saves the settings.
     */
    public static void write() {
        // The result of mkdirs is ignored. If the folder can't be made, opening the file throws
        // FileNotFoundException, which is caught and logged below.
        FOLDER.mkdirs();
        try (OutputStream out = new FileOutputStream(FILE)) {
            // store rewrites the whole file, with the comment header and a timestamp line.
            PROPERTIES.store(out, "Toolbox settings");
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to write the preferences.", ex);
        }
    }

    /**
     * Reads the encryption key, making it on first use.
     */
    private static SecretKey key() throws IOException, GeneralSecurityException {
        // The key is made once and then reused. If toolbox.key is deleted, a new key is made, and
        // every value encrypted under the old key then decrypts to "".
        if (!KEY_FILE.exists()) {
            FOLDER.mkdirs();
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            Files.write(KEY_FILE.toPath(), generator.generateKey().getEncoded());
        }
        // The file's raw bytes are used as the key, so the file's length decides the AES key size:
        // 16 bytes as generated here.
        return new SecretKeySpec(Files.readAllBytes(KEY_FILE.toPath()), "AES");
    }
}
