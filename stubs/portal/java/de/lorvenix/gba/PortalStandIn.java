// Stand-in for the portal REST server, which can't be had: serves stubs/portal/data and keeps a little state in memory.
package de.lorvenix.gba;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The portal's REST API on http://localhost:18080/portal/: GETs serve data/{path}.json, the rest keeps its state in
 * memory until {@link #reset()}. Handlers answer a JsonElement, a String (text/plain) or an Integer (error status).
 */
public class PortalStandIn {

    public static final int PORT = 18080;
    private static final String PREFIX = "/portal/";
    private static final String JSON = "application/json; charset=UTF-8";

    /** Device infos kept by PUT connected_v2, by deviceId. */
    public static final Map<String, JsonObject> devices = new ConcurrentHashMap<>();

    private static final Object LOCK = new Object();
    private static final Map<String, JsonArray> comments = new HashMap<>();
    private static final Map<String, JsonArray> accesses = new HashMap<>();
    private static final Map<String, JsonObject> cardInstances = new HashMap<>();
    private static final Map<String, JsonArray> trackers = new HashMap<>();
    private static JsonArray notifications = new JsonArray();
    private static HttpServer server;
    private static File dataDir;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        dataDir = new File(System.getProperty("portal.data", "stubs/portal/data"));
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("portal stand-in can't listen on port " + PORT, e);
        }
        server.createContext("/", PortalStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // a daemon starter makes a daemon dispatcher: JVM may end
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void reset() {
        synchronized (LOCK) {
            devices.clear();
            comments.clear();
            accesses.clear();
            cardInstances.clear();
            trackers.clear();
            notifications = new JsonArray();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("portal stand-in on http://localhost:" + PORT + PREFIX);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            String raw = ex.getRequestURI().getRawPath();
            String[] s = raw.startsWith(PREFIX) ? raw.substring(PREFIX.length()).split("/") : new String[] {""};
            for (int i = 0; i < s.length; i++) {
                s[i] = URLDecoder.decode(s[i].replace("+", "%2B"), "UTF-8");
            }
            answer = ex.getRequestMethod().equals("GET") ? get(s) : change(ex, ex.getRequestMethod(), s);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException
                | NullPointerException | IllegalArgumentException e) {
            answer = 400;
        } catch (RuntimeException e) {
            answer = 500;
        }
        String text = answer instanceof Integer ? (answer.equals(403) ? "" : "{\"error\":\"status " + answer + "\"}")
                : answer.toString();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain; charset=UTF-8" : JSON);
        ex.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object get(String[] s) throws IOException {
        if (s[0].equals("wlan-token") && s.length == 1) {
            return obj("token", UUID.randomUUID().toString().replace("-", ""));
        } else if (s[0].equals("configureV2") && s.length == 3) {
            return file("configureV2", s[1]);
        }
        synchronized (LOCK) {
            if (s[0].equals("pushHistoryComponent") && s.length == 2) {
                JsonObject o = obj("id", s[1]);
                o.add("notifications", notifications.deepCopy());
                return o;
            } else if (s[0].equals("itemtracker") && s.length == 3 && s[2].equals("items")) {
                JsonArray items = tracker(s[1]);
                if (items == null) {
                    return 404;
                }
                JsonArray out = new JsonArray();
                for (JsonElement e : items) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.remove("pinCode");
                    item.remove("deviceId");
                    if (item.has("position")) {
                        out.add(item);
                    }
                }
                return out;
            }
        }
        return file(s);
    }

    private static Object change(HttpExchange ex, String method, String[] s) throws IOException {
        String p0 = s[0];
        int n = s.length;
        JsonObject body = body(ex);
        synchronized (LOCK) {
            if (method.equals("PUT") && p0.equals("connected_v2") && n == 1) {
                JsonObject info = body.getAsJsonObject("deviceInfo");
                devices.put(info.get("deviceId").getAsString(), info);
                return body;
            } else if (method.equals("DELETE") && p0.equals("dsaws") && n == 4 && s[1].equals("card-instance")) {
                JsonObject removed = cardInstances.remove(s[2] + "/" + s[3]);
                return removed == null ? (Object) 404 : removed;
            } else if (!method.equals("POST")) {
                return 404;
            } else if (p0.equals("joinChannel") && n == 2) {
                JsonObject account = obj("id", UUID.randomUUID().toString());
                String q = ex.getRequestURI().getRawQuery();
                for (String pair : q == null ? new String[0] : q.split("&")) {
                    if (pair.startsWith("nickname=")) {
                        account.addProperty("nickname", URLDecoder.decode(pair.substring(9), "UTF-8"));
                    }
                }
                account.addProperty("channelId", s[1]);
                return account;
            } else if (p0.equals("interactiveList") && n == 3 && s[1].equals("comment")) {
                body.addProperty("id", UUID.randomUUID().toString());
                body.addProperty("date", now());
                comments.computeIfAbsent(s[2], k -> new JsonArray()).add(body);
                return body;
            } else if (p0.equals("apptoken") && n == 4) {
                JsonObject access = obj("deviceId", ex.getRequestHeaders().getFirst("Device"));
                access.addProperty("used", now());
                JsonArray list = accesses.computeIfAbsent(s[1] + "/" + s[2], k -> new JsonArray());
                list.add(access);
                JsonObject token = obj("token", s[2]);
                token.add("accessed", list.deepCopy());
                return token;
            } else if (p0.equals("pushNotification") && n == 2) {
                body.addProperty("id", UUID.randomUUID().toString());
                notifications.add(body);
                return body;
            } else if (p0.equals("dsaws") && n == 3 && s[1].equals("card-instance")) {
                Object cards = file("dsaws", s[2]);
                if (!(cards instanceof JsonObject)) {
                    return 404;
                }
                JsonObject owner = body.getAsJsonObject("ownerInfo");
                String key = str(body.getAsJsonObject("cardInfo"), "id") + "|" + str(owner, "birthday") + "|"
                        + str(owner, "postal_code");
                for (JsonElement e : ((JsonObject) cards).getAsJsonArray("cards")) {
                    JsonObject c = e.getAsJsonObject();
                    if (key.equals(str(c, "cardId") + "|" + str(c, "birthday") + "|" + str(c, "zip"))) {
                        body.remove("registrationError");
                        body.addProperty("id", UUID.randomUUID().toString());
                        cardInstances.put(s[2] + "/" + body.get("id").getAsString(), body);
                        return body;
                    }
                }
                body.addProperty("registrationError", "Die Angaben passen zu keinem Sportausweis.");
                return body;
            } else if (p0.equals("itemtracker") && n == 3 && s[2].equals("register")) {
                JsonArray items = tracker(s[1]);
                String pin = str(body, "pinCode");
                for (JsonElement e : items == null || pin == null ? new JsonArray() : items) {
                    JsonObject match = e.getAsJsonObject();
                    if (pin.equals(str(match, "pinCode"))) {
                        JsonObject old = boundItem(str(body, "deviceId"));
                        if (old != null) {
                            old.remove("deviceId");
                        }
                        match.addProperty("deviceId", str(body, "deviceId"));
                        match.addProperty("itemTrackerId", s[1]);
                        return match.deepCopy();
                    }
                }
                return 403;
            } else if (p0.equals("itemtracker") && n == 2 && s[1].equals("position")) {
                JsonArray position = body.getAsJsonArray("position");
                JsonObject item = boundItem(str(body, "deviceId"));
                if (position == null || item == null) {
                    return position == null ? 400 : 404;
                }
                item.add("position", position);
                item.addProperty("lastPositionUpdate", now());
                return "OK";
            }
            return 404;
        }
    }

    /** The item (of any loaded tracker) bound to that device, or null. */
    private static JsonObject boundItem(String deviceId) {
        for (JsonArray items : trackers.values()) {
            for (JsonElement e : items) {
                if (deviceId != null && deviceId.equals(str(e.getAsJsonObject(), "deviceId"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The tracker's mutable items, loaded from data/itemtracker/{id}.json on first use; null when there is none. */
    private static JsonArray tracker(String id) throws IOException {
        Object data = trackers.containsKey(id) ? null : file("itemtracker", id);
        if (data instanceof JsonObject) {
            trackers.put(id, ((JsonObject) data).getAsJsonArray("items"));
        }
        return trackers.get(id);
    }

    /** data/{path}.json parsed, or 404. */
    private static Object file(String... path) throws IOException {
        File f = dataDir;
        for (String part : path) {
            if (part.isEmpty() || part.equals(".") || part.equals("..") || part.contains("\\")) {
                return 404;
            }
            f = new File(f, part);
        }
        f = new File(f.getParentFile(), f.getName() + ".json");
        return !f.isFile() ? (Object) 404
                : new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject body(HttpExchange ex) {
        Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        JsonElement e = new JsonParser().parse(in.hasNext() ? in.next() : "");
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
