package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The one local server that stands in for the apps' backends. It serves the data in the JSON files
 * beside it (resources under {@code stubserver/}) and computes each answer from the request.
 * Tests start it in-process on a free port ({@code start(0)}); {@code main} runs it on a given port.
 */
public final class StubServer {
    public static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    final OrderAppAccounts orderAppAccounts;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        OrderAppApi.register(http, this);
        orderAppAccounts = OrderAppAccounts.register(http);
        OrderAppOrders.register(http, this);
        VenuesOrders.register(http, VenuesAccounts.register(http), VenuesApi.register(http, this));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The last email the order app's accounts sent to [email] (the stand-in for their mail service), or null. */
    /** The test and trace check-ins the server took, in order. */
    public java.util.List<Map<String, String>> checkIns() { return orderAppAccounts.checkIns; }

    public String mailTo(String email) { return orderAppAccounts.mail.get(email.trim().toLowerCase(java.util.Locale.UK)); }

    /** The base URL the apps' settings point at. */
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** A resource file beside this class, e.g. {@code orderapp/settings.json}; null when missing. */
    static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : JSON.writeValueAsBytes(body);
        send(ex, status, "application/json; charset=utf-8", b);
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The request's query parameters, decoded. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + s.url());
    }
}
