package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The order app's baskets: POST /orderapp/basket/{venueId} with the basket's lines prices each line
 * as that pub's menu (menu.json) serves it (its portion and priced choices), keeps the basket under a
 * new id with a payment token for its total, and answers the app's BasketResponse; or a BasketErrorResponse (409) naming a product out of
 * stock or not sold there (code 1001, its ingredientId), or a pub not taking orders (code 1002). A staff
 * discount item (a line with a discountId) takes the staff file's share off the total as a line of that
 * promotion, or is refused (code 401) for a link that isn't a staff member's or has expired.
 * POST /orderapp/checkout places a priced basket's order: the payment nonce (the Braintree stand-in's, base64url JSON
 * after its prefix) must carry that basket's payment token; the order is kept for the email given, with a unique
 * reference (a running number, which the app's Int holds) and the pub's next account number, and answered as the app's CheckoutResponse; a basket unknown or already
 * paid, or a nonce of another basket, is refused (402, the gateway's code and detail). Nothing is charged. With
 * {@code vault} and a signed-in {@code sessionId}, the placed order's card is saved to that account's cards.
 * GET /orderapp/orders?email= lists the orders placed for that email as the app's order history rows (the lines as
 * its basket products, from the menu, with the portion ordered); /orderapp/orders/{uniqueRef}/receipt is an order's receipt page, and
 * .../receipt.pdf the same receipt as a PDF (made with PDFBox).
 */
final class OrderAppOrders {
    private OrderAppOrders() {}

    /** The baskets priced, by basket id: the venue, the lines as priced and the total. */
    static final Map<String, ObjectNode> BASKETS = new ConcurrentHashMap<>();
    /** The orders placed, by basket id. */
    static final Map<String, ObjectNode> ORDERS = new ConcurrentHashMap<>();

    static void register(HttpServer http, StubServer server) {
        http.createContext("/orderapp/basket/", ex -> {
            JsonNode venue = venue(ex.getRequestURI().getPath().substring("/orderapp/basket/".length()));
            if (venue == null || !"POST".equals(ex.getRequestMethod())) {
                StubServer.notFound(ex);
                return;
            }
            ObjectNode answer = price(venue, StubServer.JSON.readTree(ex.getRequestBody()),
                StubServer.JSON.readTree(StubServer.resource("orderapp/menu.json")));
            StubServer.sendJson(ex, answer.has("code") ? 409 : 200, answer);
        });
        http.createContext("/orderapp/checkout", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                StubServer.notFound(ex);
                return;
            }
            JsonNode request = StubServer.JSON.readTree(ex.getRequestBody());
            ObjectNode answer = placeOrder(request);
            // Placed with the card entry's save-card box ticked: a signed-in session's card is kept as cards/add keeps one.
            if (!answer.has("code") && request.path("vault").asBoolean()) {
                server.orderAppAccounts.saveCard(request.path("sessionId").asText(), request.path("nonce").asText());
            }
            StubServer.sendJson(ex, answer.has("code") ? 402 : 200, answer);
        });
        http.createContext("/orderapp/orders", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/orderapp/orders")) {
                StubServer.sendJson(ex, 200, history(StubServer.query(ex.getRequestURI().getRawQuery()).get("email")));
                return;
            }
            String ref = path.replaceFirst("^/orderapp/orders/([0-9]+)/receipt(\\.pdf)?$", "$1");
            ObjectNode order = ORDERS.values().stream().filter(o -> o.get("uniqueRef").asText().equals(ref)).findFirst().orElse(null);
            if (order == null) {
                StubServer.notFound(ex);
                return;
            }
            java.util.List<String> receipt = receipt(order);
            if (path.endsWith(".pdf")) {
                StubServer.send(ex, 200, "application/pdf", Pdfs.pages("Receipt " + ref, java.util.List.of(String.join(" ", receipt))));
            } else {
                StubServer.send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Receipt " + ref + "</h1><p>"
                    + String.join("</p><p>", receipt) + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        });
    }

    /** The orders placed for [email] (any case), oldest first, as the app's DatabaseOrder rows. */
    static ArrayNode history(String email) throws IOException {
        ArrayNode out = StubServer.JSON.createArrayNode();
        JsonNode menu = StubServer.JSON.readTree(StubServer.resource("orderapp/menu.json"));
        java.util.List<ObjectNode> orders = ORDERS.values().stream().filter(o -> o.get("email").asText().equalsIgnoreCase(email))
            .sorted(java.util.Comparator.comparingLong(o -> o.get("placedAt").asLong())).toList();
        for (ObjectNode o : orders) {
            String symbol = venue(o.get("venueId").asText()).path("currency").asText().equals("EUR") ? "\u20ac" : "\u00a3";
            ArrayNode products = StubServer.JSON.createArrayNode();
            for (JsonNode line : o.get("lines")) {
                for (JsonNode m : menu.get("menus")) for (JsonNode sm : m.get("subMenus")) for (JsonNode g : sm.get("groups")) {
                    for (JsonNode p : g.get("products")) if (p.get("productId").asLong() == line.get("ingredientId").asLong()) {
                        ObjectNode served = OrderAppApi.product(p, m.get("menuId").asInt(), symbol), product = products.addObject().put("quantity", line.get("quantity").asInt());
                        product.set("product", served);
                        JsonNode portion = OrderAppApi.portion(served, line);
                        if (portion != null) product.putObject("preferences").set("portion", portion);
                    }
                }
            }
            out.addObject().put("timestamp", o.get("placedAt").asLong()).put("venueId", o.get("venueId").asLong())
                .put("basketProducts", products.toString()).put("paymentType", o.get("paidBy").asText())
                .put("totalPrice", o.get("basketTotal").asDouble()).put("uniqueRef", o.get("uniqueRef").asLong())
                .put("emailAddress", o.get("email").asText()).put("tableNumber", o.get("tableNumber").asText()).putNull("discount");
        }
        return out;
    }

    /** The receipt's lines: the pub and time, each line's quantity, product and amount, the total and the payment. */
    private static java.util.List<String> receipt(ObjectNode order) throws IOException {
        JsonNode venue = venue(order.get("venueId").asText());
        java.util.List<String> out = new java.util.ArrayList<>();
        out.add(venue.get("name").asText() + ", " + java.time.Instant.ofEpochMilli(order.get("placedAt").asLong()).toString().substring(0, 16).replace('T', ' '));
        JsonNode menu = StubServer.JSON.readTree(StubServer.resource("orderapp/menu.json"));
        for (JsonNode line : order.get("lines")) {
            JsonNode p = product(menu, line.get("ingredientId").asLong());
            String name = p == null ? "Discount" : p.get("displayName").asText();
            out.add(line.get("quantity").asInt() + " x " + name + " " + String.format(java.util.Locale.ROOT, "%.2f", line.get("amount").asDouble()));
        }
        out.add("Total " + String.format(java.util.Locale.ROOT, "%.2f", order.get("basketTotal").asDouble()) + ", paid by " + order.get("paidBy").asText());
        return out;
    }

    /** The details in a Braintree stand-in nonce (its prefix, "_" and base64url JSON); empty when it is not one. */
    static JsonNode nonceDetails(String nonce) {
        try {
            return StubServer.JSON.readTree(java.util.Base64.getUrlDecoder().decode(nonce.substring(nonce.indexOf('_') + 1)));
        } catch (IllegalArgumentException | IOException e) {
            return StubServer.JSON.createObjectNode();
        }
    }

    /** Whether a priced basket has [clientToken] as its payment token. */
    static boolean basketToken(String clientToken) {
        return BASKETS.values().stream().anyMatch(b -> b.path("braintreeToken").asText().equals(clientToken));
    }

    /** The order for the checkout [request] (basketId, nonce, deviceData, paymentType, email), kept; or its refusal. */
    static synchronized ObjectNode placeOrder(JsonNode request) {
        String basketId = request.path("basketId").asText();
        ObjectNode basket = BASKETS.get(basketId);
        if (basket == null) return paymentError("91501", "This basket has expired. Please check your basket again.");
        if (ORDERS.containsKey(basketId)) return paymentError("91502", "This basket has already been paid for.");
        JsonNode details = nonceDetails(request.path("nonce").asText());
        if (!basket.path("braintreeToken").asText().equals(details.path("clientToken").asText())) {
            return paymentError("91565", "The payment method is not valid for this basket.");
        }
        long venueId = basket.get("venueId").asLong();
        long accountNumber = 1 + ORDERS.values().stream().filter(o -> o.get("venueId").asLong() == venueId).count();
        ObjectNode order = StubServer.JSON.createObjectNode().put("response", "OK").put("accountNumber", accountNumber)
            .put("uniqueRef", ORDERS.size() + 1).put("paidBy", request.path("paymentType").asText());
        ORDERS.put(basketId, order.deepCopy().put("venueId", venueId).put("email", request.path("email").asText())
            .put("placedAt", System.currentTimeMillis()).put("tableNumber", basket.path("tableNumber").asText(""))
            .put("basketTotal", basket.get("basketTotal").asDouble()).set("lines", basket.get("lines")));
        return order;
    }

    private static ObjectNode paymentError(String code, String detail) {
        return StubServer.JSON.createObjectNode().put("response", "error").put("code", code).put("detail", detail);
    }

    private static JsonNode venue(String id) throws IOException {
        for (JsonNode v : StubServer.JSON.readTree(StubServer.resource("orderapp/venues.json")).get("venues")) {
            if (v.get("venueId").asText().equals(id)) return v;
        }
        return null;
    }

    /** The basket [request] priced at [venue] from the menu [file], kept; or the error that stops it. */
    static ObjectNode price(JsonNode venue, JsonNode request, JsonNode file) throws IOException {
        long venueId = venue.get("venueId").asLong();
        if (venue.path("pubIsClosed").asBoolean()) return error(1002, venue.get("name").asText() + " is not taking orders just now.", null);
        ObjectNode out = StubServer.JSON.createObjectNode();
        ArrayNode lines = out.putArray("lines");
        double total = 0;
        JsonNode discount = null;
        for (JsonNode line : request.path("lines")) {
            if (line.has("discountId")) {
                discount = line;
                continue;
            }
            long id = line.path("ingredientId").asLong();
            JsonNode product = product(file, id);
            if (product == null || product.has("venues") && !contains(product.get("venues"), venueId)
                || product.has("outOfStockAt") && contains(product.get("outOfStockAt"), venueId)) {
                String name = product == null ? line.path("eposName").asText() : product.get("displayName").asText();
                return error(1001, name + " is out of stock.", id);
            }
            int quantity = line.path("quantity").asInt(1);
            double unit = OrderAppApi.linePrice(product, line), amount = Math.round(unit * quantity * 100) / 100.0;
            total += amount;
            lines.addObject().put("ingredientId", id).put("displayRecordId", line.path("displayRecordId").asInt())
                .put("portionTypeId", line.path("portionTypeId").asLong()).put("quantity", quantity)
                .put("tariffPrice", unit).put("amount", amount).put("promotionId", -1).put("courseId", line.path("courseId").asInt())
                .putArray("choiceLines");
        }
        if (discount != null) {
            // The staff discount item: applied when the link's payload names a staff email and hasn't expired.
            JsonNode staff = staffClaims(request.path("staffDiscountPayload").asText(), StubServer.JSON.readTree(StubServer.resource("orderapp/staff.json")));
            if (staff == null) return error(401, "Your staff discount could not be applied.", null);
            double off = -Math.round(total * staff.get("discountPercent").asDouble()) / 100.0;
            total += off;
            lines.addObject().put("ingredientId", -1).put("quantity", 1).put("amount", off).put("tariffPrice", off)
                .put("promotionId", discount.get("discountId").asInt()).putArray("choiceLines");
        }
        String basketId = UUID.randomUUID().toString();
        total = Math.round(total * 100) / 100.0;
        out.put("basketId", basketId).put("braintreeToken", "ct_" + venueId + "_" + basketId).put("response", "OK").put("basketTotal", total);
        BASKETS.put(basketId, out.deepCopy().put("venueId", venueId).put("tableNumber", request.path("tableNumber").asText("")));
        return out;
    }

    /**
     * The staff file's entry for a discount link's JWT [payload] (its middle part, base64url JSON): the
     * discount when its "sub" is one of the staff emails and its "exp" (seconds) is still to come; else null.
     */
    static JsonNode staffClaims(String payload, JsonNode staffFile) {
        String[] parts = payload.split("\\.");
        if (parts.length < 2) return null;
        try {
            JsonNode claims = StubServer.JSON.readTree(java.util.Base64.getUrlDecoder().decode(parts[1].replace('+', '-').replace('/', '_')));
            if (claims.path("exp").asLong() * 1000 < System.currentTimeMillis()) return null;
            for (JsonNode email : staffFile.get("emails")) if (email.asText().equalsIgnoreCase(claims.path("sub").asText())) return staffFile;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
        return null;
    }

    private static ObjectNode error(int code, String detail, Long ingredientId) {
        ObjectNode e = StubServer.JSON.createObjectNode().put("response", "error").put("code", code).put("detail", detail);
        if (ingredientId != null) e.put("ingredientId", ingredientId);
        return e;
    }

    private static JsonNode product(JsonNode file, long id) {
        for (JsonNode m : file.get("menus")) for (JsonNode sm : m.get("subMenus")) for (JsonNode g : sm.get("groups")) {
            for (JsonNode p : g.get("products")) if (p.get("productId").asLong() == id) return p;
        }
        return null;
    }

    private static boolean contains(JsonNode ids, long id) {
        for (JsonNode i : ids) if (i.asLong() == id) return true;
        return false;
    }
}
