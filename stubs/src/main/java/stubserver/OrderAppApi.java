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
        // Images: a plain placeholder PNG, one solid colour computed from the image's name.
        http.createContext("/orderapp/images/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/orderapp/images/".length());
            StubServer.send(ex, 200, "image/png", placeholderPng(name));
        });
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
