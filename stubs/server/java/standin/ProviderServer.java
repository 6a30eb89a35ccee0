package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the streaming provider's server (not the real one): one HTTP server on this
 * machine that the app reaches through the JVM's proxy settings, whatever host name it asks for.
 * It keeps the boxes' accounts (by MAC address) and answers from a data folder:
 * <ul>
 * <li>POST .../login: "payment needed" (code 10016) until the box is paid (markPaid, or an
 * accepted card), then the config of config.json with the box's account, expiry and a token;</li>
 * <li>GET .../hosts: the host list of config.json's server hosts;</li>
 * <li>POST .../pay: a card is refused unless acceptCard named it; an accepted card pays the box
 * for 30 days once;</li>
 * <li>GET .../data/CODE: the file CODE.json;</li>
 * <li>GET .../search?keys=KEYS: the movies of the lists in the list folder beside it whose titles
 * hold the keys, a digit standing for itself or its letters on a phone's keypad (T9);</li>
 * <li>any other GET: the file at the request's path in the data folder.</li>
 * </ul>
 * Requests to a host made to fail (fail) get an empty 502. Every request is recorded.
 */
public class ProviderServer {
    public static final int PAY_DAYS = 30;

    /** A request as it arrived. */
    public static class Request {
        public String method, url, body;
        public Map<String, String> headers = new HashMap<>();

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }
    }

    public static class Account {
        public String id, password;
        public long paidUntil;
    }

    public final File data;
    public HttpServer server;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Set<String> cards = ConcurrentHashMap.newKeySet();
    public final Set<String> failingHosts = ConcurrentHashMap.newKeySet();
    /** Seconds from a login to its token's expiry. */
    public volatile long tokenLife = 2 * 3600;
    public int nextId = 10001;

    public ProviderServer(File data) {
        this.data = data;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** Points the JVM's proxy settings at this server, for https too, so that nothing leaves the machine. */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks the box with this MAC address paid for PAY_DAYS days. */
    public void markPaid(String mac) {
        account(mac).paidUntil = System.currentTimeMillis() / 1000 + PAY_DAYS * 86400L;
    }

    /** The card number is accepted once. */
    public void acceptCard(String card) {
        cards.add(card);
    }

    /** Requests to this host get an empty 502 from now on. */
    public void fail(String host) {
        failingHosts.add(host);
    }

    public List<Request> requestsTo(String pathPart) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.url.contains(pathPart)) found.add(r);
        }
        return found;
    }

    synchronized Account account(String mac) {
        Account account = accounts.get(mac);
        if (account == null) {
            account = new Account();
            account.id = String.valueOf(nextId++);
            account.password = UUID.randomUUID().toString().substring(0, 8);
            accounts.put(mac, account);
        }
        return account;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            r.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            r.url = "http://" + host + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k, v.get(0)));
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(r);
            if (failingHosts.contains(host)) {
                send(ex, 502, new byte[0], "text/plain");
                return;
            }
            String path = uri.getPath();
            Map<String, String> form = form(r.body);
            if (path.endsWith("/login")) {
                send(ex, 200, login(form.getOrDefault("mac", "")).toString());
            } else if (path.endsWith("/hosts")) {
                send(ex, 200, hosts().toString());
            } else if (path.endsWith("/pay")) {
                send(ex, 200, pay(form.getOrDefault("mac", ""), form.getOrDefault("card", "")).toString());
            } else if (path.endsWith("/search")) {
                String keys = form(uri.getRawQuery() == null ? "" : uri.getRawQuery()).getOrDefault("keys", "");
                send(ex, 200, search(new File(data, path).getParentFile(), keys.toUpperCase()).toString());
            } else if (path.contains("/data/")) {
                sendFile(ex, new File(data, path.substring(path.lastIndexOf('/') + 1) + ".json"));
            } else {
                sendFile(ex, new File(data, path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    JsonObject config() throws IOException {
        File file = new File(data, "config.json");
        return file.exists() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject() : new JsonObject();
    }

    JsonObject login(String mac) throws IOException {
        Account account = account(mac);
        long now = System.currentTimeMillis() / 1000;
        JsonObject reply = new JsonObject();
        JsonObject config = config();
        if (account.paidUntil <= now) {
            reply.addProperty("code", 10016);
            reply.addProperty("msg", config.has("unpaid_msg") ? config.get("unpaid_msg").getAsString() : "Payment needed");
            reply.add("data", new JsonObject());
            return reply;
        }
        JsonObject client = new JsonObject();
        client.addProperty("expire_time", String.valueOf(account.paidUntil));
        client.addProperty("client_id", account.id);
        client.addProperty("password", account.password);
        client.addProperty("duration", String.valueOf((account.paidUntil - now + 86399) / 86400));
        client.addProperty("token", "u-" + (now + tokenLife) + "-" + account.id + "-"
                + UUID.randomUUID().toString().substring(0, 8) + "-1");
        client.addProperty("time", now);
        JsonObject dataObject = new JsonObject();
        if (config.has("app")) dataObject.add("app", config.get("app"));
        if (config.has("server")) dataObject.add("server", config.get("server"));
        dataObject.add("client", client);
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", dataObject);
        return reply;
    }

    JsonObject hosts() throws IOException {
        JsonObject server = config().getAsJsonObject("server");
        JsonArray hosts = server == null || !server.has("hosts") ? new JsonArray() : server.getAsJsonArray("hosts");
        JsonObject serverObject = new JsonObject();
        serverObject.add("host", hosts);
        JsonObject dataObject = new JsonObject();
        dataObject.add("server", serverObject);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.add("data", dataObject);
        return reply;
    }

    JsonObject pay(String mac, String card) {
        JsonObject reply = new JsonObject();
        if (!cards.remove(card)) {
            reply.addProperty("code", 10030);
            reply.addProperty("msg", "The card is not valid");
            return reply;
        }
        Account account = account(mac);
        long now = System.currentTimeMillis() / 1000;
        account.paidUntil = Math.max(account.paidUntil, now) + PAY_DAYS * 86400L;
        JsonObject client = new JsonObject();
        client.addProperty("recharge_days", String.valueOf(PAY_DAYS));
        JsonObject dataObject = new JsonObject();
        dataObject.add("client", client);
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", dataObject);
        return reply;
    }

    JsonObject search(File folder, String keys) throws IOException {
        JsonArray found = new JsonArray();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(new File(folder, "list").toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            JsonObject list = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("data");
            for (JsonElement movie : list.getAsJsonArray("list")) {
                if (holds(movie.getAsJsonObject().get("title").getAsString().toUpperCase(), keys)) found.add(movie);
            }
        }
        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("totalCount", found.size());
        dataObject.add("list", found);
        JsonObject reply = new JsonObject();
        reply.add("data", dataObject);
        return reply;
    }

    static final String T9 = "22233344455566677778889999";

    /** The title holds the keys from some place on, each key being its character or that letter's digit. */
    static boolean holds(String title, String keys) {
        next:
        for (int start = 0; start + keys.length() <= title.length(); start++) {
            for (int i = 0; i < keys.length(); i++) {
                char c = title.charAt(start + i);
                if (c != keys.charAt(i) && !(c >= 'A' && c <= 'Z' && T9.charAt(c - 'A') == keys.charAt(i))) continue next;
            }
            return true;
        }
        return false;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String name = file.getName();
        send(ex, 200, Files.readAllBytes(file.toPath()), name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream");
    }

    void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
