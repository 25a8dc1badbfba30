package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend, which can't be had here: a small HTTP server on a loopback
 * port that answers the API the app calls (under /v130/), each answer computed from the request
 * and the JSON data in stubs/data. The text "${server}" in the data becomes this server's address.
 * Subscription endpoints always answer "not active". Endpoints are registered in Endpoints. An
 * answer may be an object (sent as JSON), a Raw body, or an InputStream (a live stream, sent until
 * the client goes away).
 *
 * Run on its own: mvn -B -q test-compile exec:java -Dexec.mainClass=standin.StandInServer
 * -Dexec.classpathScope=test [-Dexec.args="stubs/data 8099"]
 */
public final class StandInServer {

    /** Computes one endpoint's answer: an object written as JSON, or a Raw body. */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** A non-JSON answer (e.g. an XMLTV guide). */
    public static final class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] body;
        private final Map<String, String> params;

        Request(String method, String path, Headers headers, byte[] body, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.params = params;
        }

        /** A query or form parameter, or null. */
        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    private static final String API_PATH = "/v130/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final StandInData data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Gson gson = new Gson();

    public StandInServer(Path dataDir, int port) throws IOException {
        data = new StandInData(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        Endpoints.register(this);
    }

    /** Starts a server on a free loopback port with the data of stubs/data. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(Paths.get("stubs", "data"), 0);
        server.http.start();
        return server;
    }

    public void add(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public StandInData data() {
        return data;
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The API's base address: what the app's server setting (AppConfig) is set to. */
    public String baseUrl() {
        return origin() + API_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = path.startsWith(API_PATH) ? endpoints.get(path.substring(API_PATH.length())) : null;
            if (endpoint == null) {
                send(exchange, 404, "application/json", "{\"status\":\"error\",\"message\":\"not found\"}");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = new HashMap<>();
            parseParams(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer;
            try {
                answer = endpoint.answer(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body, params));
            } catch (Exception e) {
                send(exchange, 500, "application/json", "{\"status\":\"error\",\"message\":" + gson.toJson(String.valueOf(e)) + "}");
                return;
            }
            if (answer instanceof InputStream) {
                stream(exchange, (InputStream) answer);
            } else if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                send(exchange, 200, raw.contentType, raw.body);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).replace("${server}", origin()));
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** An endless answer (a live stream): sent chunked until the client goes away. */
    private static void stream(HttpExchange exchange, InputStream body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        exchange.sendResponseHeaders(200, 0);
        byte[] buffer = new byte[188 * 64];
        try (OutputStream out = exchange.getResponseBody()) {
            int read;
            while ((read = body.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException | IllegalStateException gone) {
            // the client closed the connection, or the server is stopping
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StandInServer server = new StandInServer(dataDir, port);
        server.http.start();
        System.out.println("Stand-in do servidor em " + server.baseUrl());
        Thread.currentThread().join();
    }
}
