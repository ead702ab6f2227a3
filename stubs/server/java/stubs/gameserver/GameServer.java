// A stand-in for the game's HTTP server, used by the tests and the start example. It answers every
// path of the app's QuesserApi from a data file (/gameserver/data.json on the classpath); users are
// kept in memory only. Callers are identified by the "token" request header.
package stubs.gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class GameServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final List<Map<String, String>> users = new ArrayList<>(); // guarded by itself
    private int userCounter;

    private GameServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static GameServer start() throws IOException {
        JsonObject data;
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/data.json")) {
            if (in == null) throw new IOException("/gameserver/data.json is not on the classpath");
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final GameServer gs = new GameServer(http, data);
        http.createContext("/", gs::handle);
        http.setExecutor(null);
        http.start();
        return gs;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Map<String, String>> users() {
        synchronized (users) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> u : users) copy.add(new LinkedHashMap<>(u));
            return copy;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (users) {
                reply = answer(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("token"), params);
            }
            if (reply == null) { status = 404; reply = result(0, "Not found"); }
        } catch (RuntimeException e) {
            status = 500;
            reply = result(0, "Ошибка сервера: " + e);
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** The reply for one request, or null for an unknown path. Called with the users lock held. */
    private JsonObject answer(String path, String token, Map<String, String> p) {
        Map<String, String> caller = find("token", token);
        switch (path) {
            case "/api/user/new.php": return register(p);
            case "/api/user/user.php":
                return caller == null ? result(0, "Неверный токен пользователя") : withUsers(caller);
            case "/api/user/change_user_tokenw.php":
                if (caller == null) return result(0, "Неверный токен пользователя");
                if (p.get("firebase_token") == null) return result(0, "Не указан firebase_token");
                caller.put("firebase_token", p.get("firebase_token"));
                return withUsers(caller);
            case "/api/user/get_user.php":
                Map<String, String> u = find("xmpp_username", p.get("xmpp_username"));
                return u == null ? result(0, "Пользователь не найден") : withUsers(u);
            case "/api/categories/get.php":
            case "/api/questions/get.php":
                if (caller == null) return result(0, "Неверный токен пользователя");
                String key = path.contains("categories") ? "categories" : "questions";
                JsonObject r = result(1, "OK");
                r.add(key, data.getAsJsonArray(key));
                return r;
            default: return null;
        }
    }

    private JsonObject register(Map<String, String> p) {
        String name, email;
        if (p.get("gId") != null) {
            try {
                String payload = p.get("gId").split("\\.")[1];
                JsonObject claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(payload),
                        StandardCharsets.UTF_8), JsonObject.class);
                email = claims.get("email").getAsString();
                JsonElement n = claims.get("name");
                name = n == null || n.isJsonNull() ? email : n.getAsString();
            } catch (RuntimeException e) {
                return result(0, "Не удалось прочитать токен Google");
            }
        } else if (p.get("username") != null) {
            name = p.get("username");
            email = p.get("email");
        } else {
            return result(0, "Не указаны gId или username");
        }
        if (email == null || email.trim().isEmpty()) return result(0, "Не указан email");
        Map<String, String> user = null;
        for (Map<String, String> u : users) if (u.get("email").equalsIgnoreCase(email.trim())) user = u;
        if (user == null) {
            String local = email.trim().toLowerCase().replaceAll("@.*$", "").replaceAll("[^a-z0-9]", "");
            user = new LinkedHashMap<>();
            user.put("username", name);
            user.put("email", email.trim());
            user.put("token", null);
            user.put("xmpp_username", (local.isEmpty() ? "user" : local) + "_" + (++userCounter));
            user.put("firebase_token", null);
            users.add(user);
        }
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        if (p.get("firebase_token") != null) user.put("firebase_token", p.get("firebase_token"));
        return withUsers(user);
    }

    private Map<String, String> find(String key, String value) {
        if (value == null) return null;
        for (Map<String, String> u : users) if (value.equals(u.get(key))) return u;
        return null;
    }

    private static JsonObject result(int success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject withUsers(Map<String, String> u) {
        JsonObject j = new JsonObject();
        for (String k : new String[] {"username", "email", "token", "xmpp_username"}) j.addProperty(k, u.get(k));
        JsonArray list = new JsonArray();
        list.add(j);
        JsonObject r = result(1, "OK");
        r.add("users", list);
        return r;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }
}
