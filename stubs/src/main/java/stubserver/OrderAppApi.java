package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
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
        // A pub's menu, its out-of-stock products and its menu's update time:
        // GET /orderapp/venues/{venueId}/menu, .../stock, .../menuupdatedat, .../tables?salesAreaId=, .../dietary/{productId}.
        http.createContext("/orderapp/venues/", ex -> {
            String[] parts = ex.getRequestURI().getPath().substring("/orderapp/venues/".length()).split("/");
            JsonNode venue = null;
            if (parts.length == 2 || parts.length == 3 && parts[1].equals("dietary")) {
                for (JsonNode v : StubServer.JSON.readTree(StubServer.resource("orderapp/venues.json")).get("venues")) {
                    if (v.get("venueId").asText().equals(parts[0])) venue = v;
                }
            }
            JsonNode file = StubServer.JSON.readTree(StubServer.resource("orderapp/menu.json"));
            if (venue == null) StubServer.notFound(ex);
            else if (parts.length == 3) {
                ObjectNode information = dietaryFor(parts[2], file);
                if (information == null) StubServer.notFound(ex);
                else StubServer.sendJson(ex, 200, information);
            } else if (parts[1].equals("menu")) StubServer.sendJson(ex, 200, menuFor(venue, file));
            else if (parts[1].equals("stock")) StubServer.sendJson(ex, 200, stockFor(venue, file));
            else if (parts[1].equals("tables")) {
                String area = StubServer.query(ex.getRequestURI().getRawQuery()).getOrDefault("salesAreaId", "");
                StubServer.sendJson(ex, 200, tablesFor(venue, area));
            } else if (parts[1].equals("menuupdatedat")) StubServer.sendJson(ex, 200, java.util.Map.of("updatedAt", file.get("updateTime").asLong()));
            else StubServer.notFound(ex);
        });
        // The version check: 3 (update required) below the minimum version, 2 (update available)
        // below the latest, else 1; with the lines of what the latest version brings.
        http.createContext("/orderapp/versioncheck", ex -> {
            String version = StubServer.query(ex.getRequestURI().getRawQuery()).getOrDefault("version", "");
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

    /**
     * The menu of [venue], built from the menu file: its menus, sub-menus and product groups with
     * the products sold there (a product with a "venues" list only at those venues), each product
     * priced in the venue's currency and filled out to the app's product model.
     */
    static ObjectNode menuFor(JsonNode venue, JsonNode file) {
        long venueId = venue.get("venueId").asLong();
        String symbol = venue.path("currency").asText().equals("EUR") ? "\u20ac" : "\u00a3";
        ObjectNode top = StubServer.JSON.createObjectNode();
        top.put("updateTime", file.get("updateTime").asLong());
        top.putObject("supplements").set("allergens", file.get("allergens"));
        top.put("venueId", venueId);
        top.put("salesAreaId", venue.get("salesAreaId").asInt());
        ArrayNode menus = top.putArray("menus");
        for (JsonNode m : file.get("menus")) {
            ObjectNode menu = menus.addObject();
            int menuId = m.get("menuId").asInt();
            menu.put("menuId", menuId).put("name", m.get("name").asText()).put("image", "").put("subMenuImage", "")
                .put("useLocalIncludesDrink", false).put("showMenu", true);
            ArrayNode subMenus = menu.putArray("subMenu");
            for (JsonNode sm : m.get("subMenus")) {
                ObjectNode subMenu = subMenus.addObject().put("headerText", sm.get("headerText").asText());
                ArrayNode groups = subMenu.putArray("productGroups");
                for (JsonNode g : sm.get("groups")) {
                    ObjectNode group = groups.addObject().put("groupHeader", g.get("groupHeader").asText());
                    ArrayNode products = group.putArray("products");
                    for (JsonNode p : g.get("products")) {
                        if (p.has("venues") && !containsId(p.get("venues"), venueId)) continue;
                        products.add(product(p, menuId, symbol));
                    }
                }
            }
        }
        return top;
    }

    /** The products of the menu file out of stock at [venue] (those whose "outOfStockAt" names it). */
    static ObjectNode stockFor(JsonNode venue, JsonNode file) {
        long venueId = venue.get("venueId").asLong();
        ObjectNode out = StubServer.JSON.createObjectNode();
        out.put("iOrderId", venue.get("iOrderId").asInt()).put("menuLastUpdated", file.get("updateTime").asLong());
        ArrayNode oos = out.putArray("oosProducts");
        for (JsonNode m : file.get("menus")) for (JsonNode sm : m.get("subMenus")) for (JsonNode g : sm.get("groups")) {
            for (JsonNode p : g.get("products")) {
                if (p.has("outOfStockAt") && containsId(p.get("outOfStockAt"), venueId)) oos.add(p.get("productId").asLong());
            }
        }
        return out;
    }

    /**
     * The tables of [venue]'s sales area [salesAreaId]: "tables" of them, numbered from the area's
     * "firstTable" (1 when it has none); none for an area the venue hasn't.
     */
    static ObjectNode tablesFor(JsonNode venue, String salesAreaId) {
        ObjectNode out = StubServer.JSON.createObjectNode();
        ArrayNode tables = out.putArray("tables");
        for (JsonNode area : venue.get("salesAreas")) {
            if (!area.get("salesAreaId").asText().equals(salesAreaId)) continue;
            int first = area.path("firstTable").asInt(1);
            for (int n = first; n < first + area.path("tables").asInt(); n++) {
                tables.addObject().put("tableName", "Table " + n).put("tableNumber", n).put("salesAreaId", area.get("salesAreaId").asInt());
            }
        }
        return out;
    }

    /**
     * The dietary information of the product [productId] of the menu file: a tab per portion size
     * ("portionSizes", name to share of the product; one "Regular" tab without), each its allergens
     * and its calories for that share. Null for a product without allergen data.
     */
    static ObjectNode dietaryFor(String productId, JsonNode file) {
        for (JsonNode m : file.get("menus")) for (JsonNode sm : m.get("subMenus")) for (JsonNode g : sm.get("groups")) {
            for (JsonNode p : g.get("products")) {
                if (!p.get("productId").asText().equals(productId) || !p.has("allergens")) continue;
                StringBuilder allergens = new StringBuilder("<h3>Allergens</h3><ul>");
                for (JsonNode a : p.get("allergens")) allergens.append("<li>").append(a.asText()).append("</li>");
                allergens.append("</ul>");
                ObjectNode out = StubServer.JSON.createObjectNode();
                out.put("productName", p.get("displayName").asText()).put("pageTitle", p.get("displayName").asText())
                    .put("productDescription", "");
                ArrayNode tabs = out.putArray("tabs");
                JsonNode sizes = p.has("portionSizes") ? p.get("portionSizes") : StubServer.JSON.createObjectNode().put("Regular", 1.0);
                sizes.fields().forEachRemaining(size -> tabs.addObject().put("tabTitle", size.getKey()).put("tabHTML",
                    allergens + "<h3>Nutrition</h3><p>" + Math.round(p.path("calories").asInt() * size.getValue().asDouble()) + " kcal</p>"));
                return out;
            }
        }
        return null;
    }

    private static boolean containsId(JsonNode ids, long id) {
        for (JsonNode i : ids) if (i.asLong() == id) return true;
        return false;
    }

    /** A product of the menu file as the app reads it: its price shown in [symbol], its attributes, the rest plain. */
    private static ObjectNode product(JsonNode p, int menuId, String symbol) {
        String name = p.get("displayName").asText();
        double price = p.get("priceValue").asDouble();
        int calories = p.path("calories").asInt();
        ObjectNode out = StubServer.JSON.createObjectNode();
        out.put("productId", p.get("productId").asLong()).put("displayName", name).put("eposName", name)
            .put("description", "").put("image", "").put("minimumAge", p.path("minimumAge").asInt())
            .put("calories", calories).put("displayCalories", calories + " kcal")
            .put("defaultPortionId", 1).put("menuId", menuId).put("defaultCourseId", 0).put("iOrderDisplayId", 0)
            .put("displayPrice", symbol + String.format(java.util.Locale.ROOT, "%.2f", price)).put("priceValue", price)
            .put("promoText", "").put("hasInfo", p.has("allergens")).put("includesADrink", false).put("canAddOn", false).put("chilliHeat", 0);
        for (String list : new String[] {"portions", "choices", "excludeAddOn", "commonTillRequests", "iconsToShow", "leadingIcons"}) {
            out.putArray(list);
        }
        // What the menu filters match on (vegetarian ...), as the menu file gives it.
        if (p.has("attributes")) out.set("attributes", p.get("attributes"));
        return out;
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
