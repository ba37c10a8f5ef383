package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The venues app's API under /venues/ (the methods of its R.string.settings_api_method_* strings): the config,
 * the venues (one by id, near a place within a radius in miles, filtered by text or country, sorted), the towns,
 * counties and countries that have venues, a venue's offers, the special promotions and their pages, the terms page
 * (a device accepting them), and push registration. Its data: resources stubserver/venues/*.json.
 */
final class VenuesApi {
    private final List<JsonNode> venues = new ArrayList<>();
    private final JsonNode countries;
    private final JsonNode config;
    private final JsonNode menus;
    private final JsonNode offers;
    private final JsonNode promotions;
    private final JsonNode terms;
    /** The terms version each device accepted, and when. */
    private final Map<String, String> acceptedTerms = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> registrations = new ConcurrentHashMap<>();
    /** The checked baskets by order id, for the payment step. */
    private final Map<String, JsonNode> orders = new ConcurrentHashMap<>();

    private VenuesApi() throws IOException {
        StubServer.JSON.readTree(StubServer.resource("venues/venues.json")).forEach(venues::add);
        countries = StubServer.JSON.readTree(StubServer.resource("venues/countries.json"));
        config = StubServer.JSON.readTree(StubServer.resource("venues/config.json"));
        menus = StubServer.JSON.readTree(StubServer.resource("venues/menus.json"));
        offers = StubServer.JSON.readTree(StubServer.resource("venues/offers.json"));
        promotions = StubServer.JSON.readTree(StubServer.resource("venues/promotions.json"));
        terms = StubServer.JSON.readTree(StubServer.resource("venues/terms.json"));
    }

    static VenuesApi register(HttpServer http, StubServer server) throws IOException {
        VenuesApi api = new VenuesApi();
        http.createContext("/venues/", ex -> {
            try {
                api.handle(ex);
            } catch (RuntimeException e) {
                StubServer.send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
        return api;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/venues/".length());
        Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
        ObjectNode out = StubServer.JSON.createObjectNode();
        switch (method) {
            case "config": {
                out.set("settings", config.get("settings"));
                int version = Integer.parseInt(q.getOrDefault("version", "0"));
                int min = config.path("minVersion").path(q.getOrDefault("platform", "android")).asInt(0);
                out.put("upgradeRequired", version < min);
                break;
            }
            case "venues":
                out.set("venues", findVenues(q));
                break;
            case "towns":
                out.set("towns", distinct("town", q.get("country")));
                break;
            case "counties":
                out.set("counties", distinct("county", q.get("country")));
                break;
            case "countries": {
                ArrayNode list = out.putArray("countries");
                List<JsonNode> sorted = new ArrayList<>();
                countries.forEach(c -> {
                    if (venues.stream().anyMatch(v -> v.path("countryCode").asText().equals(c.path("countryCode").asText()))) sorted.add(c);
                });
                sorted.sort(Comparator.comparingInt(c -> c.path("sortOrder").asInt()));
                sorted.forEach(list::add);
                break;
            }
            case "menus":
                listMenus(venue(q.get("venueId")), out);
                break;
            case "menu":
                menu(venue(q.get("venueId")), Long.parseLong(q.get("menuId")), out);
                break;
            case "tables": {
                JsonNode area = menus.path("salesAreas").path(q.getOrDefault("salesAreaId", ""));
                if (area.isMissingNode()) throw new IllegalArgumentException("unknown sales area");
                ArrayNode list = out.putArray("tables");
                area.path("tables").forEach(t -> list.addObject().put("tableNumber", t.asText()));
                break;
            }
            case "basket": {
                if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST only");
                checkBasket(StubServer.JSON.readTree(ex.getRequestBody()), out);
                break;
            }
            case "offers": {
                // The venue's offers that run today.
                String today = java.time.LocalDate.now().toString();
                ArrayNode list = out.putArray("offers");
                for (JsonNode o : offers) {
                    boolean atVenue = false;
                    for (JsonNode v : o.path("venueIds")) atVenue |= v.asText().equals(q.get("venueId"));
                    if (atVenue && o.path("validFrom").asText().compareTo(today) <= 0 && o.path("validTo").asText().compareTo(today) >= 0) list.add(o);
                }
                break;
            }
            case "":
            case "terms/accept": {
                // The API address itself takes a request that names its method (the terms page), as request=<json>;
                // the terms page's accept form posts the device and the version it shows.
                if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST only");
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String deviceId;
                if (method.isEmpty()) {
                    JsonNode request = StubServer.JSON.readTree(body.substring(body.indexOf('=') + 1)).path("request");
                    if (!"terms".equals(request.path("method").asText())) throw new IllegalArgumentException("unknown method");
                    deviceId = request.path("deviceId").asText();
                } else {
                    Map<String, String> form = StubServer.query(body);
                    deviceId = form.getOrDefault("deviceId", "");
                    if (form.getOrDefault("version", "").equals(terms.path("version").asText())) {
                        acceptedTerms.put(deviceId, terms.path("version").asText() + "|" + java.time.LocalDate.now());
                    }
                }
                StubServer.send(ex, 200, "text/html; charset=utf-8", termsPage(deviceId).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "specialPromotions": {
                ArrayNode list = out.putArray("promotions");
                for (JsonNode p : promotions) {
                    ObjectNode item = list.addObject();
                    for (String f : new String[] { "id", "title", "textColor", "backgroundColor", "imageURL" }) item.set(f, p.path(f));
                    item.put("url", promotionUrl(ex, p.path("id").asLong(), false));
                }
                break;
            }
            case "promotion": {
                // A promotion's page; its links to other promotions open natively (the "native" parameter).
                JsonNode p = promotion(Long.parseLong(q.getOrDefault("id", "0")));
                StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(p.path("title").asText())
                        .append("</title></head><body><h1>").append(p.path("title").asText()).append("</h1><p>").append(p.path("body").asText()).append("</p>");
                for (JsonNode link : p.path("links")) {
                    page.append("<p><a href=\"").append(promotionUrl(ex, link.asLong(), true)).append("\">").append(promotion(link.asLong()).path("title").asText()).append("</a></p>");
                }
                StubServer.send(ex, 200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "paymentToken": {
                // A new payment client token for a checked basket (its order id) at its venue.
                JsonNode order = orders.get(q.getOrDefault("accountId", ""));
                if (order == null || !order.path("venueId").asText().equals(q.get("venueId"))) throw new IllegalArgumentException("unknown order");
                out.put("braintreeToken", order.path("braintreeToken").asText());
                break;
            }
            case "registerPN": {
                if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST only");
                JsonNode body = StubServer.JSON.readTree(ex.getRequestBody());
                String token = body.path("device").path("token").asText("");
                if (token.isEmpty()) throw new IllegalArgumentException("device.token is required");
                boolean isNew = registrations.put(token, body) == null;
                out.put("registered", true);
                out.put("new", isNew);
                out.put("devices", registrations.size());
                break;
            }
            default:
                StubServer.notFound(ex);
                return;
        }
        StubServer.sendJson(ex, 200, out);
    }

    /** id=, or lat=&lng= (with radius= miles, nearest first), q= text in name/town/county/postcode, country=, sort=name|distance|FIELD, order=asc|desc, limit=. */
    private ArrayNode findVenues(Map<String, String> q) {
        boolean near = q.containsKey("lat") && q.containsKey("lng");
        double lat = near ? Double.parseDouble(q.get("lat")) : 0, lng = near ? Double.parseDouble(q.get("lng")) : 0;
        double radius = Double.parseDouble(q.getOrDefault("radius", "100000"));
        String text = q.getOrDefault("q", "").toLowerCase(Locale.UK);
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode v : venues) {
            if (q.containsKey("id") && v.path("id").asLong() != Long.parseLong(q.get("id"))) continue;
            if (q.containsKey("country") && !v.path("countryCode").asText().equalsIgnoreCase(q.get("country"))) continue;
            String all = String.join("\n", v.path("name").asText(), v.path("town").asText(), v.path("county").asText(), v.path("postcode").asText()).toLowerCase(Locale.UK);
            if (!all.contains(text)) continue;
            ObjectNode copy = v.deepCopy();
            copy.put("waitTime", OrderAppApi.foodWaitTime(v.path("id").asLong()));
            if (near) {
                double miles = miles(lat, lng, v.path("latitude").asDouble(), v.path("longitude").asDouble());
                if (miles > radius) continue;
                copy.put("distance", miles);
            }
            found.add(copy);
        }
        String sort = q.getOrDefault("sort", near ? "distance" : "name");
        Comparator<ObjectNode> by = sort.equals("name") || !found.stream().allMatch(v -> v.path(sort).isNumber())
                ? Comparator.comparing(v -> v.path(sort).asText().toLowerCase(Locale.UK))
                : Comparator.comparingDouble(v -> v.path(sort).asDouble());
        found.sort("desc".equalsIgnoreCase(q.get("order")) ? by.reversed() : by);
        int limit = Integer.parseInt(q.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        ArrayNode out = StubServer.JSON.createArrayNode();
        found.stream().limit(limit).forEach(out::add);
        return out;
    }

    private ArrayNode distinct(String field, String country) {
        TreeSet<String> names = new TreeSet<>();
        for (JsonNode v : venues) {
            if (country == null || v.path("countryCode").asText().equalsIgnoreCase(country)) names.add(v.path(field).asText());
        }
        ArrayNode out = StubServer.JSON.createArrayNode();
        names.forEach(out::add);
        return out;
    }

    private JsonNode venue(String id) {
        for (JsonNode v : venues) {
            if (v.path("id").asText().equals(id)) return v;
        }
        throw new IllegalArgumentException("unknown venue " + id);
    }

    /** The menus of the venue's sales areas (menus.json) without their groups, and each area's courses. */
    private void listMenus(JsonNode venue, ObjectNode out) {
        ArrayNode list = out.putArray("menus");
        ArrayNode courses = out.putArray("courses");
        for (JsonNode sa : venue.path("salesAreas")) {
            long areaId = sa.path("id").asLong();
            for (JsonNode m : menus.path("salesAreas").path(String.valueOf(areaId)).path("menus")) {
                ObjectNode copy = m.deepCopy();
                copy.remove("groups");
                copy.put("uid", areaId + "/" + m.path("menuId").asLong());
                copy.put("salesAreaId", areaId);
                list.add(copy);
            }
            for (JsonNode c : menus.path("courses")) {
                ObjectNode copy = c.deepCopy();
                copy.put("id", areaId * 100 + c.path("id").asLong());
                copy.put("salesAreaId", areaId);
                courses.add(copy);
            }
        }
    }

    /** One menu of the venue: its display groups and items, the products they show (with the choices' products) and their keywords. */
    private void menu(JsonNode venue, long menuId, ObjectNode out) {
        for (JsonNode sa : venue.path("salesAreas")) {
            long areaId = sa.path("id").asLong();
            for (JsonNode m : menus.path("salesAreas").path(String.valueOf(areaId)).path("menus")) {
                if (m.path("menuId").asLong() != menuId) continue;
                String menuUid = areaId + "/" + menuId;
                out.put("uid", menuUid);
                ArrayNode groups = out.putArray("groups");
                Map<Long, JsonNode> products = new java.util.LinkedHashMap<>();
                Map<String, List<Long>> keywords = new java.util.TreeMap<>();
                for (JsonNode g : m.path("groups")) {
                    ObjectNode group = groups.addObject();
                    String groupUid = menuUid + "/" + g.path("displayGroupId").asLong();
                    group.put("uid", groupUid).put("displayGroupId", g.path("displayGroupId").asLong())
                            .put("sortOrder", g.path("sortOrder").asInt()).put("name", g.path("name").asText()).put("menuUid", menuUid);
                    ArrayNode items = group.putArray("items");
                    int order = 0;
                    for (JsonNode i : g.path("items")) {
                        ObjectNode item = items.addObject();
                        long itemId = i.path("itemId").asLong();
                        item.put("uid", groupUid + "/" + itemId).put("itemId", itemId).put("sortOrder", ++order).put("menuId", menuId)
                                .put("itemType", i.path("type").asText()).put("menuDisplayGroupUid", groupUid);
                        if (i.has("text")) item.put("text", i.path("text").asText());
                        for (String link : new String[]{"linkMenu", "linkGroup", "linkItem"}) {
                            if (i.has(link)) item.put(link, i.path(link).asLong());
                        }
                        if (i.has("productId")) {
                            JsonNode p = product(i.path("productId").asLong());
                            item.put("displayRecordId", itemId).put("productUid", p.path("id").asText())
                                    .put("defaultPortionId", p.path("portions").path(0).path("id").asInt());
                            addProduct(p, areaId, products);
                            for (JsonNode k : p.path("keywords")) keywords.computeIfAbsent(k.asText(), x -> new ArrayList<>()).add(itemId);
                        }
                    }
                }
                ArrayNode productList = out.putArray("products");
                products.values().forEach(productList::add);
                ArrayNode keywordList = out.putArray("keywords");
                keywords.forEach((name, records) -> {
                    ObjectNode k = keywordList.addObject().put("name", name);
                    records.forEach(k.putArray("displayRecordIds")::add);
                });
                return;
            }
        }
        throw new IllegalArgumentException("unknown menu " + menuId);
    }

    /**
     * Prices a basket from the sales area's menus: each line's portion and its choices' portions, times the quantity.
     * A line whose product no orderable menu of the area shows, is out of stock, or has a portion or choice its product
     * does not offer is unavailable (by name); the others are priced and the basket becomes an order.
     */
    private void checkBasket(JsonNode basket, ObjectNode out) {
        JsonNode venue = venue(basket.path("venueId").asText());
        double total = priceBasket(basket, out);
        String orderId = "T" + (orders.size() + 1001);
        out.put("orderId", orderId);
        out.put("total", total);
        out.set("tableNumber", basket.path("tableNumber"));
        out.put("venueId", venue.path("id").asLong());
        out.put("braintreeToken", VenuesOrders.clientToken(venue.path("id").asLong(), total));
        orders.put(orderId, out.deepCopy());
    }

    /** Prices the basket's lines into out ("lines" by lineId with name and price, "unavailable" names); the total, rounded to pence. */
    double priceBasket(JsonNode basket, ObjectNode out) {
        JsonNode venue = venue(basket.path("venueId").asText());
        String areaId = basket.path("salesAreaId").asText();
        boolean ofVenue = false;
        for (JsonNode sa : venue.path("salesAreas")) ofVenue |= sa.path("id").asText().equals(areaId);
        if (!ofVenue) throw new IllegalArgumentException("unknown sales area " + areaId);
        java.util.Set<Long> onMenus = new java.util.HashSet<>();
        for (JsonNode m : menus.path("salesAreas").path(areaId).path("menus")) {
            if (!m.path("canOrder").asBoolean()) continue;
            for (JsonNode g : m.path("groups")) {
                for (JsonNode i : g.path("items")) if (i.has("productId")) onMenus.add(i.path("productId").asLong());
            }
        }
        ArrayNode lines = out.putArray("lines");
        ArrayNode unavailable = out.putArray("unavailable");
        double total = 0;
        for (JsonNode line : basket.path("lines")) {
            JsonNode p = product(line.path("productId").asLong());
            Double price = onMenus.contains(p.path("id").asLong()) ? price(p, line) : null;
            if (price == null) {
                unavailable.add(p.path("name").asText());
                continue;
            }
            lines.addObject().put("lineId", line.path("lineId").asLong()).put("name", p.path("name").asText()).put("price", price);
            total += price;
        }
        return Math.round(total * 100) / 100.0;
    }

    /** The line's price with its choices, or null when the product is out of stock or the portion or a choice is not its own. */
    private Double price(JsonNode p, JsonNode line) {
        if (p.path("outOfStock").asBoolean()) return null;
        JsonNode portion = null;
        for (JsonNode x : p.path("portions")) if (x.path("id").asInt() == line.path("portionId").asInt()) portion = x;
        if (portion == null) return null;
        double unit = portion.path("price").asDouble();
        for (JsonNode choice : line.path("choices")) {
            boolean offered = false;
            for (JsonNode group : portion.path("choiceGroups")) {
                for (JsonNode c : group.path("choices")) offered |= c.asLong() == choice.path("productId").asLong();
            }
            Double choicePrice = offered ? price(product(choice.path("productId").asLong()), choice) : null;
            if (choicePrice == null) return null;
            unit += choicePrice;
        }
        return line.path("quantity").asInt() * unit;
    }

    /** The terms, then the date this device accepted this version, or the form that accepts it. */
    private String termsPage(String deviceId) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(terms.path("title").asText())
                .append("</title></head><body><h1>").append(terms.path("title").asText()).append("</h1>");
        terms.path("paragraphs").forEach(p -> page.append("<p>").append(p.asText()).append("</p>"));
        String version = terms.path("version").asText();
        String accepted = acceptedTerms.getOrDefault(deviceId, "");
        if (accepted.startsWith(version + "|")) {
            page.append("<p>You accepted these terms (version ").append(version).append(") on ").append(accepted.substring(version.length() + 1)).append(".</p>");
        } else {
            page.append("<form method=\"post\" action=\"/venues/terms/accept\"><input type=\"hidden\" name=\"deviceId\" value=\"").append(deviceId.replace("\"", ""))
                    .append("\"><input type=\"hidden\" name=\"version\" value=\"").append(version).append("\"><button type=\"submit\">Accept</button></form>");
        }
        return page.append("</body></html>").toString();
    }

    private JsonNode promotion(long id) {
        for (JsonNode p : promotions) {
            if (p.path("id").asLong() == id) return p;
        }
        throw new IllegalArgumentException("unknown promotion " + id);
    }

    /** A promotion page's address on this server, as the request reached it. */
    private static String promotionUrl(HttpExchange ex, long id, boolean openNatively) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/venues/promotion?id=" + id + (openNatively ? "&native=1" : "");
    }

    private JsonNode product(long id) {
        for (JsonNode p : menus.path("products")) {
            if (p.path("id").asLong() == id) return p;
        }
        throw new IllegalArgumentException("unknown product " + id);
    }

    /** The product (its course one of the sales area's) and, through its portions' choice groups, each choice's product. */
    private void addProduct(JsonNode p, long areaId, Map<Long, JsonNode> products) {
        if (products.containsKey(p.path("id").asLong())) return;
        ObjectNode copy = p.deepCopy();
        if (p.has("courseId")) copy.put("courseId", areaId * 100 + p.path("courseId").asLong());
        products.put(p.path("id").asLong(), copy);
        for (JsonNode portion : p.path("portions")) {
            for (JsonNode group : portion.path("choiceGroups")) {
                for (JsonNode c : group.path("choices")) addProduct(product(c.asLong()), areaId, products);
            }
        }
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
