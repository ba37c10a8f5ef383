package stubserver;

import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
        // A pub's wait times in minutes, worked out from its id.
        http.createContext("/orderapp/waittimes/", ex -> {
            long id;
            try {
                id = Long.parseLong(ex.getRequestURI().getPath().substring("/orderapp/waittimes/".length()));
            } catch (NumberFormatException e) {
                StubServer.notFound(ex);
                return;
            }
            StubServer.sendJson(ex, 200, java.util.Map.of("food", String.valueOf(10 + id % 4 * 5), "drinks", String.valueOf(2 + id % 3)));
        });
        // The version check: 3 (update required) below the minimum version, 2 (update available)
        // below the latest, else 1; with the lines of what the latest version brings.
        http.createContext("/orderapp/versioncheck", ex -> {
            String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
            String version = "";
            for (String pair : query.split("&")) if (pair.startsWith("version=")) version = pair.substring("version=".length());
            com.fasterxml.jackson.databind.JsonNode data = StubServer.JSON.readTree(StubServer.resource("orderapp/versioncheck.json"));
            int result = compareVersions(version, data.get("minimumVersion").asText()) < 0 ? 3
                    : compareVersions(version, data.get("latestVersion").asText()) < 0 ? 2 : 1;
            StubServer.sendJson(ex, 200, java.util.Map.of("result", result, "whatsNew", data.get("whatsNew")));
        });
        // Images: a plain placeholder PNG, one solid colour computed from the image's name.
        http.createContext("/orderapp/images/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/orderapp/images/".length());
            StubServer.send(ex, 200, "image/png", placeholderPng(name));
        });
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The data files name the server as {BASEURL}: the URLs they hold point back at this server. */
    static byte[] withBaseUrl(byte[] json, StubServer server) {
        return new String(json, StandardCharsets.UTF_8).replace("{BASEURL}", server.url()).getBytes(StandardCharsets.UTF_8);
    }
}
