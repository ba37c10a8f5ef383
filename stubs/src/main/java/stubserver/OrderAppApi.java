package stubserver;

import com.sun.net.httpserver.HttpServer;

/** The order app's backend: settings, forms and data, from the JSON files under orderapp/. */
final class OrderAppApi {
    private OrderAppApi() {}

    static void register(HttpServer http, StubServer server) {
        http.createContext("/orderapp/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/orderapp/".length());
            byte[] body = path.contains("..") ? null : StubServer.resource("orderapp/" + path);
            if (body == null) StubServer.notFound(ex);
            else StubServer.sendJson(ex, 200, body);
        });
    }
}
