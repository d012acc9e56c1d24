// STAND-IN for the app's backend (the services of APIConfig: structure, police, i18n, gatewayGames, lcm, ...):
// one small HTTP server on 127.0.0.1, started in process by the tests and the start command. The port comes
// from the system property "stubs.port" (default DEFAULT_PORT, the port written into the encrypted config
// assets by ConfigEncryptor). Every answer is computed by Backend from the request and its state.
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The port the committed config assets point at. */
    public static final int DEFAULT_PORT = 18460;

    private static HttpServer server;
    private static ExecutorService executor;
    private static Backend backend;
    /** Plain answers being made, and when the last one was sent (a phone settles only once the backend is quiet). */
    private static final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastAnswered;

    private StandInServer() { }

    /** The port from the setting: system property "stubs.port", else DEFAULT_PORT. */
    public static int port() {
        return Integer.getInteger("stubs.port", DEFAULT_PORT);
    }

    /** The data directory: system property "stubs.data", else stubs/host/data below the working directory. */
    public static File dataDir() {
        return new File(System.getProperty("stubs.data", "stubs/host/data"));
    }

    public static synchronized void start() throws IOException {
        start(port());
    }

    /** Starts the server on 127.0.0.1:port with fresh state loaded from the data files. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) { throw new IllegalStateException("stand-in server already running"); }
        backend = new Backend(dataDir());
        HttpServer s = bind(port);
        s.createContext("/", StandInServer::handle);
        // A thread for each connection: one that sends no request (the image loader's TLS handshake on an https:
        // URL) waits on its first line for good and must not hold a thread the app's own requests need.
        executor = Executors.newCachedThreadPool();
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    /**
     * Binds the port, waiting while another run (test JVMs of other builds on the same machine) holds it: the app's
     * config points at this one port, so runs take turns.
     */
    private static HttpServer bind(int port) throws IOException {
        long end = System.currentTimeMillis() + Long.getLong("stubs.bindWaitMs", 15 * 60 * 1000L);
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException inUse) {
                if (System.currentTimeMillis() > end) { throw inUse; }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw inUse;
                }
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            backend = null;
        }
    }

    /** The running backend's state (null when stopped). */
    public static synchronized Backend backend() {
        return backend;
    }

    /** Whether a plain answer (not a slow line's download) is being made or was sent within the last withinMs. */
    public static boolean busy(long withinMs) {
        return answering.get() > 0 || System.currentTimeMillis() - lastAnswered < withinMs;
    }

    /** Runs the stand-in on its own: java stubs.host.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
        start(port);
        System.out.println("stand-in backend on http://127.0.0.1:" + port + "/ (data " + dataDir().getAbsolutePath() + ")");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastAnswered = System.currentTimeMillis();
            answering.decrementAndGet();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Backend.Response response;
        try {
            Backend.Request request = readRequest(exchange);
            Backend b = backend();
            response = b == null ? Backend.Response.error(503, "stopped") : b.handle(request);
        } catch (JsonParseException ex) {
            response = Backend.Response.error(400, "malformed JSON body");
        } catch (RuntimeException ex) {
            response = Backend.Response.error(500, String.valueOf(ex));
        }
        byte[] body = response.bytes();
        if (Boolean.getBoolean("stubs.log")) {
            System.err.println("[stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.status);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0 && response.bytesPerSecond > 0) {
            answering.decrementAndGet(); // a download on a slow line is no answer the phone waits for
            // A slow line: a tenth of the rate every 100 ms; the client may hang up on the way (pause, cancel).
            int chunk = Math.max(1, response.bytesPerSecond / 10);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int off = 0; off < body.length; off += chunk) {
                    out.write(body, off, Math.min(chunk, body.length - off));
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException hungUp) {
                // the client stopped reading
            }
            answering.incrementAndGet();
        } else if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        }
        exchange.close();
    }

    private static Backend.Request readRequest(HttpExchange exchange) throws IOException {
        Backend.Request r = new Backend.Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath();
        r.query = parseQuery(exchange.getRequestURI().getRawQuery());
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) { r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0)); }
        }
        String host = r.headers.get("host");
        r.origin = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        byte[] bytes = readAll(exchange.getRequestBody());
        String type = r.headers.get("content-type");
        if (bytes.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // A web page's form: its fields join the query parameters.
            for (Map.Entry<String, List<String>> f : parseQuery(new String(bytes, StandardCharsets.UTF_8)).entrySet()) {
                r.query.computeIfAbsent(f.getKey(), k -> new ArrayList<>()).addAll(f.getValue());
            }
        } else if (bytes.length > 0) {
            String text = new String(bytes, StandardCharsets.UTF_8);
            JsonElement json = JsonParser.parseString(text);
            r.body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
        return r;
    }

    /** Query parameters; a repeated name keeps every value in order. */
    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) { return params; }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) { continue; }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException ex) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) { out.write(buf, 0, n); }
        return out.toByteArray();
    }
}
