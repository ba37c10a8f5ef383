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
            else if (path.endsWith(".html")) StubServer.send(ex, 200, "text/html; charset=utf-8", withBaseUrl(body, server));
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
            StubServer.sendJson(ex, 200, java.util.Map.of("food", String.valueOf(foodWaitTime(id)), "drinks", String.valueOf(2 + id % 3)));
        });
        // A pub's details, menu, its out-of-stock products and its menu's update time:
        // GET /orderapp/venues/{venueId}/details, .../menu, .../stock, .../menuupdatedat, .../tables?salesAreaId=, .../dietary/{productId}.
        http.createContext("/orderapp/venues/", ex -> {
            String[] parts = ex.getRequestURI().getPath().substring("/orderapp/venues/".length()).split("/");
            JsonNode venue = parts.length == 2 || parts.length == 3 && parts[1].equals("dietary") ? venue(parts[0], server) : null;
            JsonNode file = StubServer.JSON.readTree(StubServer.resource("orderapp/menu.json"));
            if (venue == null) StubServer.notFound(ex);
            else if (parts.length == 3) {
                ObjectNode information = dietaryFor(parts[2], file);
                if (information == null) StubServer.notFound(ex);
                else StubServer.sendJson(ex, 200, information);
            } else if (parts[1].equals("details")) StubServer.sendJson(ex, 200, detailsFor(venue, server, java.time.LocalDate.now()));
            else if (parts[1].equals("menu")) StubServer.sendJson(ex, 200, menuFor(venue, file));
            else if (parts[1].equals("stock")) StubServer.sendJson(ex, 200, stockFor(venue, file));
            else if (parts[1].equals("tables")) {
                String area = StubServer.query(ex.getRequestURI().getRawQuery()).getOrDefault("salesAreaId", "");
                StubServer.sendJson(ex, 200, tablesFor(venue, area));
            } else if (parts[1].equals("menuupdatedat")) StubServer.sendJson(ex, 200, java.util.Map.of("updatedAt", file.get("updateTime").asLong()));
            else StubServer.notFound(ex);
        });
        AlesApi.register(http);
        // The venue search: GET /orderapp/venuesearch?term=...
        http.createContext("/orderapp/venuesearch", ex ->
            StubServer.sendJson(ex, 200, searchVenues(StubServer.query(ex.getRequestURI().getRawQuery()).getOrDefault("term", ""), venues(server))));
        // Plain pages: a pub's history (/orderapp/history/{venueId}) and the hotels (/orderapp/hotels/, one
        // hotel at /orderapp/hotels/{venueId}), written from the venue data.
        http.createContext("/orderapp/history/", ex -> {
            String id = ex.getRequestURI().getPath().substring("/orderapp/history/".length());
            JsonNode venue = venue(id, server);
            String history = details(id).path("history").asText();
            if (venue == null || history.isEmpty()) StubServer.notFound(ex);
            else page(ex, venue.get("name").asText(), "<p>" + history + "</p>");
        });
        http.createContext("/orderapp/hotels/", ex -> {
            String id = ex.getRequestURI().getPath().substring("/orderapp/hotels/".length());
            StringBuilder body = new StringBuilder();
            for (JsonNode v : venues(server)) {
                if (!v.get("isPubInHotel").asBoolean() || !(id.isEmpty() || v.get("venueId").asText().equals(id))) continue;
                body.append(id.isEmpty() ? "<p><a href=\"" + v.get("venueId").asText() + "\">" + v.get("name").asText() + "</a></p>"
                        : "<p>" + v.get("line1").asText() + ", " + v.get("town").asText() + "</p><p>" + details(id).path("hotel").path("promoText").asText() + "</p>");
            }
            if (body.length() == 0) StubServer.notFound(ex);
            else page(ex, id.isEmpty() ? "Hotels" : venue(id, server).get("name").asText() + " hotel", body.toString());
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
        // A news edition as a PDF: GET /orderapp/news/{id}.pdf, one page per text of that edition in
        // newseditions.json.
        http.createContext("/orderapp/news/", ex -> {
            String id = ex.getRequestURI().getPath().substring("/orderapp/news/".length()).replaceFirst("\\.pdf$", "");
            JsonNode edition = null;
            for (JsonNode year : StubServer.JSON.readTree(StubServer.resource("orderapp/newseditions.json")).get("sections")) {
                for (JsonNode e : year.get("editions")) if (e.get("id").asText().equals(id)) edition = e;
            }
            if (edition == null) {
                StubServer.notFound(ex);
                return;
            }
            java.util.List<String> pages = new java.util.ArrayList<>();
            edition.get("pages").forEach(page -> pages.add(page.asText()));
            StubServer.send(ex, 200, "application/pdf", Pdfs.pages(edition.get("title").asText(), pages));
        });
        // Images: a plain placeholder PNG, one solid colour computed from the image's name.
        http.createContext("/orderapp/images/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/orderapp/images/".length());
            StubServer.send(ex, 200, "image/png", placeholderPng(name));
        });
    }

    /** A venue's wait for food in minutes, worked out from its id (the venues app's venues carry it too). */
    static long foodWaitTime(long venueId) {
        return 10 + venueId % 4 * 5;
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

    private static JsonNode venues(StubServer server) throws IOException {
        return StubServer.JSON.readTree(withBaseUrl(StubServer.resource("orderapp/venues.json"), server)).get("venues");
    }

    private static JsonNode venue(String id, StubServer server) throws IOException {
        for (JsonNode v : venues(server)) if (v.get("venueId").asText().equals(id)) return v;
        return null;
    }

    /** The venue's entry in venuedetails.json (missing node when it has none). */
    private static JsonNode details(String id) throws IOException {
        return StubServer.JSON.readTree(StubServer.resource("orderapp/venuedetails.json")).path("venues").path(id);
    }

    private static void page(com.sun.net.httpserver.HttpExchange ex, String title, String body) throws IOException {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The app's VenueDetails of [venue]: its address and flags from the venues list; from venuedetails.json
     * the week's opening times (a day's own hours, else the default), the special days of the coming year
     * (each on its next date, grouped by title, soonest first), facilities, history and its page, and
     * for a pub in a hotel the hotel's page, telephone, promotion and facilities.
     */
    static ObjectNode detailsFor(JsonNode venue, StubServer server, java.time.LocalDate today) throws IOException {
        String id = venue.get("venueId").asText();
        JsonNode file = StubServer.JSON.readTree(StubServer.resource("orderapp/venuedetails.json"));
        JsonNode data = file.path("venues").path(id), hotel = data.path("hotel");
        boolean inHotel = venue.get("isPubInHotel").asBoolean();
        ObjectNode out = venue.deepCopy();
        out.remove(java.util.List.of("sortName", "topGroup", "topGroupSortId", "subGroup", "menuLocation", "iZettleEnabled",
            "numOfCashBelts", "sumUpEnabled", "statusMessage", "displayPopUp", "salesAreas"));
        ArrayNode opening = out.putArray("openingTimes");
        for (JsonNode day : file.get("weekdays")) {
            opening.addObject().put("label", day.asText()).put("date", "")
                .put("times", data.path("hours").path(day.asText()).asText(data.path("hours").path("default").asText("Closed")));
        }
        java.util.Map<String, java.util.List<ObjectNode>> special = new java.util.LinkedHashMap<>();
        java.util.List<JsonNode> days = new java.util.ArrayList<>();
        data.path("specialDays").forEach(days::add);
        days.sort(java.util.Comparator.comparing(d -> nextDate(d.get("date").asText(), today)));
        for (JsonNode d : days) {
            special.computeIfAbsent(d.get("title").asText(), t -> new java.util.ArrayList<>()).add(StubServer.JSON.createObjectNode()
                .put("label", d.get("label").asText()).put("date", nextDate(d.get("date").asText(), today).toString()).put("times", d.get("times").asText()));
        }
        ArrayNode specialTimes = out.putArray("specialTimes");
        special.forEach((title, dates) -> specialTimes.addObject().put("title", title).putArray("dates").addAll(dates));
        out.set("facilities", facilities(data.path("facilities"), server));
        out.set("hotelFacilities", facilities(hotel.path("facilities"), server));
        String history = data.path("history").asText();
        out.put("history", history).put("historyUrl", history.isEmpty() ? "" : server.url() + "/orderapp/history/" + id);
        out.put("telephone", data.path("telephone").asText()).put("hotelTelephone", hotel.path("telephone").asText())
            .put("hotelPromoText", hotel.path("promoText").asText()).put("isHotel", false)
            .put("hotelUrl", inHotel ? server.url() + "/orderapp/hotels/" + id : "").put("hotelVenueId", inHotel ? venue.get("venueId").asInt() : 0)
            .put("overlayMessage", venue.get("pubIsClosed").asBoolean() ? "Closed" : "").put("hotelOverlayMessage", "")
            .put("description", "");
        out.putArray("images").add(server.url() + "/orderapp/images/pub-" + id + ".png").add(server.url() + "/orderapp/images/bar-" + id + ".png");
        ArrayNode hotelImages = out.putArray("hotelImages");
        if (inHotel) hotelImages.add(server.url() + "/orderapp/images/hotel-" + id + ".png");
        return out;
    }

    /**
     * The venues matching [term], as the app's VenuesSearchResult: pubs whose name holds the term, towns
     * and postcodes that start with it (case, spaces and a leading "The" aside), each a result with its
     * venues' ids, pubs then towns then postcodes, each kind by name. With no match, the pub names and
     * towns within a few letters of the term are offered as "did you mean" choices, closest first.
     */
    static ObjectNode searchVenues(String term, JsonNode venues) {
        String t = plain(term);
        java.util.Map<String, java.util.TreeMap<String, java.util.List<Long>>> kinds = new java.util.LinkedHashMap<>();
        for (String kind : new String[] {"Pubs", "Towns", "Postcodes"}) kinds.put(kind, new java.util.TreeMap<>());
        java.util.TreeMap<Integer, java.util.Map<String, java.util.List<Long>>> near = new java.util.TreeMap<>();
        for (JsonNode v : venues) {
            long id = v.get("venueId").asLong();
            String name = v.get("name").asText(), town = v.get("town").asText(), postcode = v.get("postcode").asText();
            if (t.isEmpty()) break;
            if (plain(name).contains(t)) kinds.get("Pubs").computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(id);
            if (plain(town).startsWith(t)) kinds.get("Towns").computeIfAbsent(town, k -> new java.util.ArrayList<>()).add(id);
            if (postcode.replace(" ", "").toLowerCase(java.util.Locale.ROOT).startsWith(t.replace(" ", ""))) {
                kinds.get("Postcodes").computeIfAbsent(postcode, k -> new java.util.ArrayList<>()).add(id);
            }
            for (String candidate : new String[] {name, town}) {
                int d = distance(plain(candidate), t);
                if (d <= Math.max(2, t.length() / 4)) near.computeIfAbsent(d, k -> new java.util.LinkedHashMap<>()).computeIfAbsent(candidate, k -> new java.util.ArrayList<>()).add(id);
            }
        }
        ObjectNode out = StubServer.JSON.createObjectNode().put("term", term);
        ArrayNode results = out.putArray("results");
        kinds.forEach((kind, matches) -> matches.forEach((text, ids) -> result(results, kind, text, ids, venues)));
        ArrayNode choices = out.putArray("dymChoices");
        if (results.isEmpty()) near.values().forEach(m -> m.forEach((text, ids) -> result(choices, "", text, ids, venues)));
        out.put("didYouMean", !choices.isEmpty()).put("dymHeaderText", choices.isEmpty() ? "" : "Did you mean?")
            .put("fixedTerm", choices.isEmpty() ? "" : choices.get(0).get("displayName").asText());
        return out;
    }

    private static void result(ArrayNode into, String kind, String text, java.util.List<Long> ids, JsonNode venues) {
        ObjectNode r = into.addObject().put("headerText", kind).put("displayName", text).put("type", kind.toLowerCase(java.util.Locale.ROOT));
        ids.forEach(r.putArray("venues")::add);
        for (JsonNode v : venues) if (v.get("venueId").asLong() == ids.get(0)) r.put("lat", v.get("lat").asDouble()).put("long", v.get("long").asDouble());
    }

    private static String plain(String s) {
        String lower = s.trim().toLowerCase(java.util.Locale.ROOT);
        return lower.startsWith("the ") ? lower.substring(4) : lower;
    }

    /** The edit distance between two texts. */
    static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    /** The next date, from [today] on, of a "MM-dd" day. */
    private static java.time.LocalDate nextDate(String monthDay, java.time.LocalDate today) {
        java.time.LocalDate date = java.time.MonthDay.parse("--" + monthDay).atYear(today.getYear());
        return date.isBefore(today) ? date.plusYears(1) : date;
    }

    private static ArrayNode facilities(JsonNode names, StubServer server) {
        ArrayNode out = StubServer.JSON.createArrayNode();
        for (JsonNode n : names) {
            out.addObject().put("displayName", n.asText())
                .put("icon", server.url() + "/orderapp/images/facility-" + n.asText().toLowerCase(java.util.Locale.ROOT).replace(' ', '-') + ".png");
        }
        return out;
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
    static ObjectNode product(JsonNode p, int menuId, String symbol) {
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
        // The till requests a product offers, as the menu file gives them.
        if (p.has("commonTillRequests")) out.set("commonTillRequests", p.get("commonTillRequests"));
        // The portions to choose from, as the dietary tabs name them: each its share of the price.
        int portionId = 1;
        for (var size : p.path("portionSizes").properties()) {
            double portionPrice = price * size.getValue().asDouble();
            ((ArrayNode) out.get("portions")).addObject().put("id", portionId++).put("name", size.getKey()).put("price", portionPrice)
                .put("displayPrice", symbol + String.format(java.util.Locale.ROOT, "%.2f", portionPrice)).put("showPortion", true).putArray("choices");
        }
        // What the menu filters match on (vegetarian ...), as the menu file gives it.
        if (p.has("attributes")) out.set("attributes", p.get("attributes"));
        return out;
    }

    /**
     * One of a basket [line] of [p] (a product of the menu file) priced as its menu serves [p]: the line's portion
     * (the product's price when it has no such portion) and each choice it carries that the menu prices, to the penny.
     */
    static double linePrice(JsonNode p, JsonNode line) {
        ObjectNode served = product(p, 0, "");
        JsonNode portion = portion(served, line);
        double price = portion != null ? portion.get("price").asDouble() : served.get("priceValue").asDouble();
        for (JsonNode chosen : line.path("choiceLines")) for (JsonNode choice : served.get("choices")) for (JsonNode c : choice.path("productChoices")) {
            if (c.get("productId").asLong() == chosen.path("ingredientId").asLong()) price += c.path("priceValue").asDouble();
        }
        return Math.round(price * 100) / 100.0;
    }

    /** The portion of [served] (a product as its menu serves it) that a basket [line] names, or null. */
    static JsonNode portion(JsonNode served, JsonNode line) {
        for (JsonNode portion : served.get("portions")) if (portion.get("id").asLong() == line.path("portionTypeId").asLong()) return portion;
        return null;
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
