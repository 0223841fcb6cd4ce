/* Stand-in for the vendor's web service: a small HTTP server on this machine that answers the
 * Toolbox's requests from the data in stubs/webservice.json, so that the Toolbox runs without the
 * real service. Devices are kept in memory and never written back. The file of release {id} named
 * {name} is read from firmware/{id}-{name}.fw beside the data file. */
package com.garrafen.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The web service stand-in: firmware releases, logins, products and device records.
 */
public final class WebServiceStub {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    private final JsonObject data;
    private final Path firmwareDir;
    private final Map<String, JsonObject> devices = new HashMap<>();
    private int nextId = 1;

    private WebServiceStub(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        firmwareDir = dataFile.resolveSibling("firmware");
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject device = e.getAsJsonObject();
            device.add("product", product(device.get("productId").getAsInt()));
            devices.put(device.get("uuid").getAsString().toLowerCase(Locale.ROOT), device);
            nextId = Math.max(nextId, device.get("id").getAsInt() + 1);
        }
    }

    /**
     * Loads the data and starts the server on the loopback address.
     *
     * @param port the port, 0 for any free port
     * @param dataFile the data file (users, products, releases, devices)
     * @return the running server
     * @throws IOException if the data cannot be read or the port cannot be bound
     */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        final WebServiceStub stub = new WebServiceStub(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    /**
     * Runs the server: args[0] is the port (default 8080), args[1] the data file (default
     * stubs/webservice.json).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, Path.of(args.length > 1 ? args[1] : "stubs/webservice.json"));
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        System.out.println("Web service stand-in listening on " + url + " (run the Toolbox with -Dtoolbox.webservice.url=" + url + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        final String method = ex.getRequestMethod();
        final String path = ex.getRequestURI().getPath();
        final String[] p = path.substring(1).split("/");
        final boolean get = method.equals("GET");
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            Object answer;
            if (get && path.equals("/releases/firmware")) {
                answer = data.get("project");
            } else if (get && p.length == 4 && p[0].equals("releases") && p[1].equals("firmware")) {
                answer = firmwareFile(p[2], Integer.parseInt(p[3]));
            } else if (get && path.equals("/auth")) {
                JsonObject user = user(ex);
                JsonObject session = new JsonObject();
                session.addProperty("token", UUID.randomUUID().toString());
                session.add("email", user.get("email"));
                session.add("organizationId", user.get("organizationId"));
                session.addProperty("expires", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MILLIS).toString());
                answer = session;
            } else if (get && path.equals("/devices/products")) {
                answer = data.get("products");
            } else if (get && p.length == 2 && p[0].equals("devices")) {
                answer = device(p[1]);
            } else if (method.equals("POST") && path.equals("/devices")) {
                answer = create(ex);
            } else if (method.equals("PUT") && p.length == 2 && p[0].equals("devices")) {
                answer = update(ex, p[1]);
            } else if (method.equals("POST") && p.length == 4 && p[0].equals("devices") && p[1].equals("organization")) {
                answer = associate(ex, Integer.parseInt(p[2]), p[3]);
            } else if (path.equals("/licenses/licensefile")) {
                throw new Refusal(403, "No licence file is issued by this server.");
            } else {
                throw new Refusal(404, "No such resource: " + method + " " + path);
            }
            if (answer instanceof byte[]) {
                type = "application/octet-stream";
                body = (byte[]) answer;
            } else {
                body = GSON.toJson((JsonElement) answer).getBytes(UTF_8);
            }
        } catch (Refusal r) {
            status = r.status;
            body = error(status, r.getMessage());
        } catch (RuntimeException r) {
            status = 400;
            body = error(status, "Malformed request: " + r);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        System.out.println(method + " " + path + " " + status);
    }

    /** The ServiceError body {status, error, message}. */
    private static byte[] error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("error", switch (status) {
            case 401 -> "Unauthorized";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            case 409 -> "Conflict";
            default -> "Bad Request";
        });
        error.addProperty("message", message);
        return GSON.toJson(error).getBytes(UTF_8);
    }

    private byte[] firmwareFile(String name, int id) throws IOException {
        for (JsonElement r : data.getAsJsonObject("project").getAsJsonArray("releases")) {
            if (r.getAsJsonObject().get("id").getAsInt() == id) {
                for (JsonElement f : r.getAsJsonObject().getAsJsonArray("files")) {
                    String fileName = f.getAsJsonObject().get("name").getAsString();
                    if (fileName.equalsIgnoreCase(name)) {
                        return Files.readAllBytes(firmwareDir.resolve(id + "-" + fileName + ".fw"));
                    }
                }
            }
        }
        throw new Refusal(404, "No firmware file " + name + " in release " + id + ".");
    }

    /** The user whose Basic credentials the request carries. */
    private JsonObject user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), UTF_8).split(":", 2);
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (credentials.length == 2 && user.get("email").getAsString().equalsIgnoreCase(credentials[0])
                        && user.get("password").getAsString().equals(credentials[1])) {
                    return user;
                }
            }
        }
        throw new Refusal(401, "Invalid e-mail address or password.");
    }

    private JsonObject product(int id) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal(400, "Unknown product id " + id + ".");
    }

    private JsonObject device(String uuid) {
        JsonObject device = devices.get(uuid.toLowerCase(Locale.ROOT));
        if (device == null) {
            throw new Refusal(404, "Unknown device " + uuid + ".");
        }
        return device;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(ex.getRequestBody(), UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private JsonObject create(HttpExchange ex) throws IOException {
        user(ex);
        JsonObject device = body(ex);
        String uuid = device.get("uuid").getAsString().toLowerCase(Locale.ROOT);
        if (devices.containsKey(uuid)) {
            throw new Refusal(409, "Device " + uuid + " already exists.");
        }
        String now = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        device.addProperty("id", nextId++);
        device.addProperty("uuid", uuid);
        device.add("product", product(device.get("productId").getAsInt()));
        device.add("organizationId", JsonNull.INSTANCE);
        device.addProperty("created", now);
        device.addProperty("lastUpdated", now);
        devices.put(uuid, device);
        JsonObject answer = new JsonObject();
        answer.add("device", device);
        return answer;
    }

    private JsonObject update(HttpExchange ex, String uuid) throws IOException {
        user(ex);
        JsonObject device = device(uuid);
        JsonObject changes = body(ex);
        device.add("serial", changes.get("serial"));
        device.add("firmwareVersion", changes.get("firmwareVersion"));
        device.add("productId", changes.get("productId"));
        device.add("product", product(changes.get("productId").getAsInt()));
        device.addProperty("lastUpdated", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
        JsonObject answer = new JsonObject();
        answer.add("device", device);
        return answer;
    }

    private JsonObject associate(HttpExchange ex, int organizationId, String uuid) {
        if (user(ex).get("organizationId").getAsInt() != organizationId) {
            throw new Refusal(403, "You may only associate devices with your own organization.");
        }
        JsonObject device = device(uuid);
        device.addProperty("organizationId", organizationId);
        JsonObject answer = new JsonObject();
        answer.add("uuid", device.get("uuid"));
        answer.addProperty("organizationId", organizationId);
        return answer;
    }

    /** A request the service refuses, with its HTTP status and message. */
    private static final class Refusal extends RuntimeException {

        private final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
