// Stand-in for the tracker server (HTTPS): keeps users, networks and logs in memory and answers the app's AES tokens.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TrackerServer {
    static class User { String key, password, name, device; int notification = 1; Net net; }
    static class Net { String code; User admin, follower; int level = 1; JsonArray logs = new JsonArray(); }

    private final HttpServer server;
    private final String aesKey, aesIv;
    private final Gson gson = new Gson();
    private final Map<String, User> byKey = new HashMap<>(), byEmail = new HashMap<>();
    private final Map<String, Net> nets = new HashMap<>();

    /** keyStore: as PlacesServer's, its certificate also for tracker-app.example. */
    public TrackerServer(int port, String keyStore, String password, String aesKey, String aesIv) throws Exception {
        this.aesKey = aesKey;
        this.aesIv = aesIv;
        server = PlacesServer.httpsServer(port, keyStore, password);
        server.createContext("/Tracker/", this::handle);
    }

    public void start() { server.start(); }
    public int getPort() { return server.getAddress().getPort(); }

    public synchronized String trackerCodeOf(String userKey) {
        User u = byKey.get(userKey);
        return u == null || u.net == null ? null : u.net.code;
    }

    public synchronized JsonArray logsOf(String trackerCode) {
        return nets.containsKey(trackerCode) ? nets.get(trackerCode).logs.deepCopy() : null;
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonElement answer;
        try {
            String token = null;
            for (String f : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&"))
                if (f.startsWith("token=")) token = URLDecoder.decode(f.substring(6), UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), "AES"), new IvParameterSpec(aesIv.getBytes()));
            String json = new String(c.doFinal(HexFormat.of().parseHex(token)), UTF_8).replaceAll("\0+$", "");
            answer = answer(ex.getRequestURI().getPath().substring("/Tracker/".length()), gson.fromJson(json, JsonObject.class));
        } catch (Exception e) { // no or unreadable token, missing or malformed field
            answer = status(900, null);
        }
        byte[] body = String.valueOf(answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private synchronized JsonElement answer(String path, JsonObject q) {
        if (path.equals("Users/userLoginRegister")) {
            User u = byEmail.computeIfAbsent(text(q, "email"), e -> new User());
            if (u.key == null) {
                u.key = UUID.randomUUID().toString().replace("-", "");
                u.password = text(q, "password");
                byKey.put(u.key, u);
            } else if (!u.password.equals(text(q, "password"))) return status(900, null);
            u.name = text(q, "name_surname");
            u.device = URLDecoder.decode(text(q, "device_name"), UTF_8);
            return status(200, u.key);
        }
        User u = byKey.get(text(q, "user_key"));
        if (u == null) return status(900, null);
        switch (path) {
            case "Settings/userTypeUpdate":
                int type = q.get("user_type").getAsInt();
                Net joined = type == 2 ? nets.get(text(q, "tracker_code")) : null;
                if (type == 2 && joined == null) return status(901, null);
                if (type != 1 && type != 2) return status(900, null);
                if (u.net != null && u.net.follower == u) u.net.follower = null;
                if (type == 2) (u.net = joined).follower = u;
                else if (u.net == null || u.net.admin != u) { // an administrator keeps his network
                    u.net = new Net();
                    u.net.admin = u;
                    do u.net.code = String.valueOf(ThreadLocalRandom.current().nextInt(1000000, 10000000));
                    while (nets.putIfAbsent(u.net.code, u.net) != null);
                }
                return status(200, u.net.level);
            case "Settings/userNotificationUpdate":
                u.notification = q.get("notification_type").getAsInt();
                return status(200, null);
        }
        Net n = u.net;
        if (n == null) return status(900, null);
        switch (path) {
            case "Main/getUserInfo":
                Map<String, Object> info = new HashMap<>(Map.of("tracker_code", n.code, "log_type", n.level, "notification_status", u.notification));
                if (n.follower != null) info.putAll(Map.of("tracker_name_surname", n.follower.name, "tracker_phone_name", n.follower.device));
                return gson.toJsonTree(List.of(info)); // Retrofit reads a list
            case "UserLogs/getUserLogs":
                return n.logs.deepCopy();
            case "UserLogs/addUserLog":
                JsonObject p = gson.fromJson(URLDecoder.decode(text(q, "param"), UTF_8), JsonObject.class), log = new JsonObject();
                for (String f : new String[] {"latitude", "longitude"}) log.addProperty(f, p.get(f).getAsDouble());
                log.addProperty("location_name", text(p, "location_name"));
                for (String f : new String[] {"battery_status", "app_status", "log_type"}) log.addProperty(f, p.get(f).getAsInt());
                JsonPrimitive m = p.getAsJsonPrimitive("manager_status"); // true/false, or 1/0
                log.addProperty("manager_status", m.isNumber() ? m.getAsInt() != 0 : m.getAsBoolean());
                log.addProperty("pdate", text(p, "p_date"));
                n.logs.add(log);
                return status(200, n.level);
            case "UserLogs/removeLogs":
                if (!text(q, "tracker_code").equals(n.code)) return status(900, null);
                n.logs = new JsonArray();
                return status(200, null);
            case "Settings/userLogTypeUpdate":
                n.level = 2;
                return status(200, null);
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        return o.get(name).getAsString(); // throws when missing: answered 900
    }

    private JsonObject status(int status, Object code) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (code != null) o.add("code", gson.toJsonTree(code));
        return o;
    }
}
