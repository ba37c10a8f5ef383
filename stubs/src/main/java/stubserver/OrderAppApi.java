package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

/** The order app's backend: settings, forms and data, from the JSON files under orderapp/. */
final class OrderAppApi {
    private OrderAppApi() {}

    static void register(HttpServer http, StubServer server) {
        http.createContext("/orderapp/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/orderapp/".length());
            byte[] body = path.contains("..") ? null : StubServer.resource("orderapp/" + path);
            if (body == null) StubServer.notFound(ex);
            else StubServer.sendJson(ex, 200, withBaseUrl(body, server));
        });
    }

    /** The data files name the server as {BASEURL}: the URLs they hold point back at this server. */
    static byte[] withBaseUrl(byte[] json, StubServer server) {
        return new String(json, StandardCharsets.UTF_8).replace("{BASEURL}", server.url()).getBytes(StandardCharsets.UTF_8);
    }
}
