// Stand-in for the app's server, which can't be had: a small local HTTP server (JDK
// com.sun.net.httpserver) on 127.0.0.1 that serves the app's three calls from plain data files:
//   POST /api.php (form fields action, vcode) -> {"handle": {...}} from <dataDir>/handles/<action>.json
//   GET  /app.json                            -> promotions {"data": [...]} from <dataDir>/app.json
//   GET  /<id>.png                            -> skin image <dataDir>/skins/<id>.png
// Everything else answers 404. In served text the literal {base} becomes baseUrl().
package app.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SkinServer {

    /** The handles answered by api.php, keyed by action; tests may change them at run time. */
    public final Map<String, JsonObject> handles = new ConcurrentHashMap<>();

    private final File dataDir;
    private final HttpServer http;
    private final ExecutorService executor;

    private SkinServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        File[] files = new File(dataDir, "handles").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                handles.put(f.getName().substring(0, f.getName().length() - 5),
                        JsonParser.parseString(text).getAsJsonObject());
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "skin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static SkinServer start(int port, File dataDir) {
        try {
            SkinServer server = new SkinServer(port, dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("POST") && path.equals("/api.php")) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                String action = form.get("action");
                String vcode = form.get("vcode");
                JsonObject h = action == null ? null : handles.get(action);
                if (vcode == null || vcode.isEmpty()) {
                    sendText(ex, 400, "{\"error\":\"missing vcode\"}", "application/json");
                } else if (h == null) {
                    sendText(ex, 404, "{\"error\":\"unknown action\"}", "application/json");
                } else {
                    JsonObject reply = new JsonObject();
                    reply.add("handle", h);
                    sendText(ex, 200, reply.toString(), "application/json");
                }
            } else if (method.equals("GET") && path.equals("/app.json")) {
                File f = new File(dataDir, "app.json");
                sendText(ex, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
                        "application/json");
            } else if (method.equals("GET") && path.matches("/[A-Za-z0-9_-]+\\.png")) {
                File f = new File(new File(dataDir, "skins"), path.substring(1));
                if (f.isFile()) {
                    send(ex, 200, Files.readAllBytes(f.toPath()), "image/png");
                } else {
                    sendText(ex, 404, "{\"error\":\"no such skin\"}", "application/json");
                }
            } else {
                sendText(ex, 404, "{\"error\":\"not found\"}", "application/json");
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "{\"error\":\"server error\"}", "application/json");
        } finally {
            ex.close();
        }
    }

    private void sendText(HttpExchange ex, int status, String text, String type) throws IOException {
        text = text.replace("{base}", baseUrl());
        send(ex, status, text.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
