/*
 * Wraps a remote web service over HTTP for firmware releases, device records, products, user
 * sessions and license files, turning its JSON into model objects through one Gson setup. Plain
 * reads go through the one-argument get, which adds only charset and User-Agent headers, while
 * calls that need credentials send HTTP Basic authorization built from the username and password.
 * The device update, insert and association calls, the license download and the credentialed get
 * accept only status 200; otherwise they read the error body into a ServiceError and throw it as a
 * ServiceErrorException. Class state is the User-Agent built once at class load and a product list
 * cached after its first successful fetch.
 */
package com.garrafen.toolbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garrafen.toolbox.webservice.Project;
import com.garrafen.toolbox.webservice.Release;
import com.garrafen.toolbox.webservice.ReleaseFile;
import com.garrafen.toolbox.webservice.ServiceError;
import com.garrafen.toolbox.webservice.ServiceErrorException;
import com.garrafen.toolbox.webservice.auth.Session;
import com.garrafen.toolbox.webservice.devices.DeviceAssociationResponse;
import com.garrafen.toolbox.webservice.devices.DeviceCreateResponse;
import com.garrafen.toolbox.webservice.devices.DeviceUpdateResponse;
import com.garrafen.toolbox.webservice.devices.ScripTouchDevice;
import com.garrafen.toolbox.webservice.devices.ScripTouchProduct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class WebService {

    private static final Logger LOGGER = Logger.getLogger(WebService.class.getName());
    /**
     * The base URL is read from the system property toolbox.webservice.url once, when the class is
     * first initialized, so the property must be set before then; every endpoint constant below is
     * derived from it, and later changes to the property have no effect.
     */
    private static final String BASE_URL = System.getProperty("toolbox.webservice.url", "https://api.vendor.example");
    private static final String FIRMWARE_URL = BASE_URL + "/releases/firmware";
    private static final String AUTH_URL = BASE_URL + "/auth";
    private static final String LICENSE_URL = BASE_URL + "/licenses/licensefile";
    private static final String DEVICE_URL = BASE_URL + "/devices";
    /**
     * Built once in the static block below and sent as the User-Agent header on every request.
     */
    private static final String USER_AGENT;
    static {
        Properties p = new Properties();
        // If loading fails with an IOException, the warning is logged and the empty Properties
        // make each version part the text "null", so the agent string is still built.
        try(InputStream is = WebService.class.getResourceAsStream("toolbox.properties")) {
            p.load(is);
        }
        catch(IOException ex) {
            LOGGER.log(Level.WARNING, ToolboxController.getMsgs().getString("toolbox.errors.versionproperties"), ex);
        }
        // For properties giving version 2.1.0 on a Linux host, the result starts
        // "ScripTouchToolbox/2.1.0 (Linux;" followed by the OS version, architecture, Java vendor
        // and Java version, separated by semicolons.
        USER_AGENT = "ScripTouchToolbox/" + p.getProperty("version.major") +
                "." + p.getProperty("version.minor") +
                "." + p.getProperty("version.release") +
                " (" + System.getProperty("os.name") +
                "; " + System.getProperty("os.version") +
                "; " + System.getProperty("os.arch") +
                "; " + System.getProperty("java.vendor") +
                "; " + System.getProperty("java.version") + ")";
    }
    /**
     * Cache filled by getProducts; it stays null until a fetch returns non-null JSON, so a failed
     * fetch is retried on the next call, and once set it is never cleared for the life of the
     * class.
     */
    private static List<ScripTouchProduct> products = null;

    private WebService() {}

    /**
     * Locates and returns all the firmware releases available for the
     * specified USB vendor and product id.
     *
     * @param vendorId the USB vendor id
     * @param productId the USB product id
     * @return all firmware releases available for the specified vendor and
     *     product id, may be empty but never {@code null}
     * @throws IOException
     */
    static List<Release> getRelevantFirmwareVersions(final String vendorId, final String productId) throws IOException {
        final List<Release> relevants = new ArrayList<>();
        final String targetFile = vendorId + "_" + productId;
        // The one-argument get does not check the status itself; an error status surfaces as an
        // IOException from getInputStream and propagates to the caller unchanged.
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(get(FIRMWARE_URL), UTF_8))) {
            final Project project = getGson().fromJson(reader, Project.class);
            for(Release release : project.getReleases()) {
                for(ReleaseFile file : release.getFiles()) {
                    // The file name is matched as "vendorId_productId", ignoring case, so vendor
                    // id "18eb" and product id "0400" match a file named "18EB_0400".
                    if(file.getName().equalsIgnoreCase(targetFile)) {
                        // A release is added once per matching file, so a release that lists two
                        // files with the matching name appears twice in the result.
                        relevants.add(release);
                    }
                }
            }
        }
        return relevants;
    }

    /**
     * Returns null instead of throwing when the request or read fails with an IOException,
     * including an error status from the server, so null covers both an unknown device and a
     * network failure.
     */
    static ScripTouchDevice getDevice(final String deviceUuid) {
        // The uuid is lowercased only here; updateDevice and associateDevice put it into the path
        // as given.
        final String deviceOverviewUrl = DEVICE_URL + "/" + deviceUuid.toLowerCase();
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(get(deviceOverviewUrl), UTF_8))) {
            return getGson().fromJson(reader, ScripTouchDevice.class);
        }
        catch(IOException ex) {
            return null;
        }
    }
    
    /**
     * Unlike getDevice, failures here propagate as IOException and leave the cache unset.
     */
    static List<ScripTouchProduct> getProducts() throws IOException {
        if(products != null) {
            return products;
        }
        final String productUrl = DEVICE_URL + "/products";
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(get(productUrl), UTF_8))) {
            // The TypeToken subclass carries the generic type ArrayList<ScripTouchProduct>, so
            // Gson builds product objects rather than untyped maps; the assignment inside the
            // return also stores the list in the cache.
            return products = getGson().fromJson(reader, new TypeToken<ArrayList<ScripTouchProduct>>(){}.getType());
        }
    }

    /**
     * Builds the HTTP Basic credential: "alice" and "secret" become the Base64 encoding of the
     * UTF-8 bytes of "alice:secret", sent after the word Basic.
     */
    private static String encodeAuthorization(final String username, final String password) {
        return Base64.getEncoder().encodeToString((username + ":" + password).getBytes(UTF_8));
    }
    
    /**
     * Sends the device as JSON in a PUT to its uuid path and returns the device that the server
     * sends back inside a DeviceUpdateResponse.
     */
    static ScripTouchDevice updateDevice(final ScripTouchDevice device, final String username, final String password) throws IOException {
        final String deviceOverviewUrl = DEVICE_URL + "/" + device.getUuid();
        final URL deviceOverviewURL = new URL(deviceOverviewUrl);
        final HttpURLConnection deviceOverviewConnection = (HttpURLConnection) deviceOverviewURL.openConnection();
        deviceOverviewConnection.setRequestProperty("Authorization", "Basic " + encodeAuthorization(username, password));
        deviceOverviewConnection.setRequestProperty("Accept-Charset", UTF_8.name());
        deviceOverviewConnection.setRequestProperty("User-Agent", USER_AGENT);
        deviceOverviewConnection.setRequestProperty("Content-Type", "application/json");
        // Method and headers must be set before getOutputStream below, because opening the output
        // stream starts the request, and setting request properties after that throws
        // IllegalStateException.
        deviceOverviewConnection.setRequestMethod("PUT");
        deviceOverviewConnection.setDoInput(true);
        deviceOverviewConnection.setDoOutput(true);
        // Closing the writer at the end of this block flushes the JSON body; the connect call
        // afterwards has no further effect, since the stream already opened the connection.
        try(final PrintWriter deviceOverviewWriter = new PrintWriter(new OutputStreamWriter(deviceOverviewConnection.getOutputStream(), UTF_8))) {
            getGson().toJson(device, deviceOverviewWriter);
        }
        deviceOverviewConnection.connect();
        // Only 200 counts as success; any other code, including other 2xx codes, goes to the error
        // branch.
        if(deviceOverviewConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try(final BufferedReader reader = new BufferedReader(new InputStreamReader(deviceOverviewConnection.getInputStream(), UTF_8))) {
                final DeviceUpdateResponse deviceUpdateResponse = getGson().fromJson(reader, DeviceUpdateResponse.class);
                return deviceUpdateResponse.getDevice();
            }
        }
        else {
            try(final BufferedReader reader = new BufferedReader(new InputStreamReader(deviceOverviewConnection.getErrorStream(), UTF_8))) {
                final ServiceError error = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(error);
            }
        }
    }
    
    /**
     * Follows the same request sequence as updateDevice, but POSTs to the collection URL and reads
     * the created device from a DeviceCreateResponse.
     */
    static ScripTouchDevice insertDevice(final ScripTouchDevice device, final String username, final String password) throws IOException {
        final URL deviceRegistrationURL = new URL(DEVICE_URL);
        final HttpURLConnection deviceRegistrationConnection = (HttpURLConnection) deviceRegistrationURL.openConnection();
        deviceRegistrationConnection.setRequestProperty("Authorization", "Basic " + encodeAuthorization(username, password));
        deviceRegistrationConnection.setRequestProperty("Accept-Charset", UTF_8.name());
        deviceRegistrationConnection.setRequestProperty("User-Agent", USER_AGENT);
        deviceRegistrationConnection.setRequestProperty("Content-Type", "application/json");
        deviceRegistrationConnection.setRequestMethod("POST");
        deviceRegistrationConnection.setDoInput(true);
        deviceRegistrationConnection.setDoOutput(true);
        try(final PrintWriter deviceRegistrationWriter = new PrintWriter(new OutputStreamWriter(deviceRegistrationConnection.getOutputStream(), UTF_8))) {
            getGson().toJson(device, deviceRegistrationWriter);
        }
        deviceRegistrationConnection.connect();
        if(deviceRegistrationConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try(final BufferedReader reader = new BufferedReader(new InputStreamReader(deviceRegistrationConnection.getInputStream(), UTF_8))) {
                final DeviceCreateResponse deviceCreateResponse = getGson().fromJson(reader, DeviceCreateResponse.class);
                return deviceCreateResponse.getDevice();
            }
        }
        else {
            try(final BufferedReader reader = new BufferedReader(new InputStreamReader(deviceRegistrationConnection.getErrorStream(), UTF_8))) {
                final ServiceError error = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(error);
            }
        }
    }
    
    static void associateDevice(final String deviceUuid, final int organizationId, final String username, final String password) throws IOException {
        // For organization 42 and uuid abc the path ends in /devices/organization/42/abc; no body
        // is sent, so output is not enabled.
        final String deviceAssociationUrl = DEVICE_URL + "/organization/" + organizationId + "/" + deviceUuid;
        final URL deviceAssociationURL = new URL(deviceAssociationUrl);
        final HttpURLConnection deviceAssociationConnection = (HttpURLConnection) deviceAssociationURL.openConnection();
        deviceAssociationConnection.setRequestProperty("Authorization", "Basic " + encodeAuthorization(username, password));
        deviceAssociationConnection.setRequestProperty("Accept-Charset", UTF_8.name());
        deviceAssociationConnection.setRequestProperty("User-Agent", USER_AGENT);
        deviceAssociationConnection.setRequestMethod("POST");
        deviceAssociationConnection.setDoInput(true);
        deviceAssociationConnection.connect();
        if(deviceAssociationConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try(final BufferedReader deviceAssociationReader = new BufferedReader(new InputStreamReader(deviceAssociationConnection.getInputStream(), UTF_8))) {
                // The response is parsed only to consume it; nothing is returned, so success is
                // signalled by returning without an exception.
                getGson().fromJson(deviceAssociationReader, DeviceAssociationResponse.class);
            }
        }
        else {
            try(final BufferedReader reader = new BufferedReader(new InputStreamReader(deviceAssociationConnection.getErrorStream(), UTF_8))) {
                final ServiceError error = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(error);
            }
        }
    }
    
    /**
     * Returns an input stream that reads the firmware file of a specific release
     * for a specific USB vendor and product id.
     * 
     * <p/><strong>Important:</strong> It is the responsibility of the caller to
     * close the input stream when it is no longer used.
     * 
     * @param release firmware release
     * @param vendorId USB vendor id
     * @param productId USB product id
     * @return an input stream that reads the specified firmware file 
     * @throws IOException 
     */
    static InputStream getFirmwareFile(final Release release, final String vendorId, final String productId) throws IOException {
        // Vendor id, product id and release id are joined into the path as given, without URL
        // encoding, as ".../firmware/vid_pid/id".
        return get(FIRMWARE_URL + "/" + vendorId + "_" + productId + "/" + release.getId());
    }

    /**
     * Downloads the license for the given credentials into a new temporary file with suffix .lic
     * and returns that file; the caller owns the file, and it is not deleted here.
     */
    static File getLicenseFile(final String username, final String password) throws IOException {
        final URL licenseFileURL = new URL(LICENSE_URL);
        final HttpURLConnection c = (HttpURLConnection) licenseFileURL.openConnection();
        c.setRequestProperty("Authorization", "Basic " + encodeAuthorization(username, password));
        c.setRequestProperty("Accept-Charset", UTF_8.name());
        c.setRequestProperty("User-Agent", USER_AGENT);
        // Reading the response code sends the request implicitly, and since no method is set it
        // goes out as the default GET.
        if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try(InputStream in = c.getInputStream()) {
                final String cd = c.getHeaderField("Content-Disposition");
                final DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                // Fallback prefix, used when the header is absent or has no '=', stamped with the
                // current local time to the second.
                String filename = "license-file-unknown-" + df.format(new Date());
                // Take the name after the last '=' of the header, without its last four characters
                if(cd != null) {
                    final int last = cd.lastIndexOf('=');
                    if(last >= 0) {
                        // For a header ending in filename=site.lic, the text after '=' is
                        // site.lic, and dropping four characters leaves site as the prefix;
                        // createTempFile then inserts a generated part before .lic, so the saved
                        // name differs from the server's.
                        filename = cd.substring(last + 1, cd.length() - 4);
                    }
                }
                final File tmp = File.createTempFile(filename, ".lic");
                try(FileOutputStream out = new FileOutputStream(tmp)) {
                    // transferTo copies until end of stream; both streams are closed by their try
                    // blocks before the file is returned.
                    in.transferTo(out);
                }
                return tmp;
            }
        }
        else {
            // This reader and the one in the credentialed get decode with the platform default
            // charset, while the other readers here name UTF-8.
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(c.getErrorStream()))) {
                throw new ServiceErrorException(getGson().fromJson(reader, ServiceError.class));
            }
        }
    }

    /**
     * Unauthenticated GET that returns the raw body stream for the caller to close; for an HTTP
     * URL an error status makes getInputStream throw IOException, so no ServiceError is parsed on
     * this path.
     */
    private static InputStream get(final String url) throws IOException {
        final URLConnection c = new URL(url).openConnection();
        c.setRequestProperty("Accept-Charset", UTF_8.name());
        c.setRequestProperty("User-Agent", USER_AGENT);
        return c.getInputStream();
    }

    /**
     * Authenticated GET used by authenticateUser; it builds the same Basic credential as
     * encodeAuthorization, and its casts to HttpURLConnection rely on the URL being http or https.
     */
    private static InputStream get(final String url, final String username, final String password) throws IOException {
        final URLConnection c = new URL(url).openConnection();
        final String encoded = Base64
                .getEncoder()
                .encodeToString((username + ":" + password).getBytes(UTF_8));
        c.setRequestProperty("Authorization", "Basic " + encoded );
        c.setRequestProperty("Accept-Charset", UTF_8.name());
        c.setRequestProperty("User-Agent", USER_AGENT);
        // Reading the response code sends the request, so every header must already be set at this
        // point.
        final int responseCode = ((HttpURLConnection) c).getResponseCode();
        if(responseCode == HttpURLConnection.HTTP_OK) {
            return c.getInputStream();
        }
        else {
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(((HttpURLConnection) c).getErrorStream()))) {
                throw new ServiceErrorException(getGson().fromJson(reader, ServiceError.class));
            }
        }
    }

    /**
     * Exchanges the credentials for a Session parsed from the auth endpoint's JSON; a non-200
     * reply surfaces as the ServiceErrorException thrown by the credentialed get.
     */
    static Session authenticateUser(final String username, final String password) throws IOException {
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(get(AUTH_URL, username, password)))) {
            return getGson().fromJson(reader, Session.class);
        }
    }

    /**
     * Builds a new Gson on every call that uses DateSerializer for Date fields, pretty-prints
     * output and writes null fields explicitly, so PUT and POST bodies include every device field
     * even when it is null.
     */
    public static Gson getGson() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        gsonBuilder.setPrettyPrinting();
        gsonBuilder.serializeNulls();
        return gsonBuilder.create();
    }

}
