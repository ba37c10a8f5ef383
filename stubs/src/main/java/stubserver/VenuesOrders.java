package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.YearMonth;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The venues app's orders under /venues/placeOrder: a signed-in account's basket, paid with a card nonce of the
 * Braintree stand-in, is priced again from the menus (its lines as the basket check reads them), checked and recorded
 * with its table. The nonce must be well formed, unused, unexpired and made with the
 * client token issued for that venue's checked total ({@link #clientToken}); a token of another total is refused with
 * -212 (the basket changed), the app's way back to the basket. Nothing is charged. Orders are kept in memory; /venues/orders
 * lists an account's.
 */
public final class VenuesOrders {
    private static final byte[] SECRET = ("venues-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);

    private final VenuesAccounts accounts;
    private final VenuesApi menus;
    private final List<ObjectNode> orders = new CopyOnWriteArrayList<>();
    private final Set<String> usedNonces = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextReference = new AtomicInteger(1001);

    private VenuesOrders(VenuesAccounts accounts, VenuesApi menus) {
        this.accounts = accounts;
        this.menus = menus;
    }

    static void register(HttpServer http, VenuesAccounts accounts, VenuesApi menus) throws IOException {
        VenuesOrders api = new VenuesOrders(accounts, menus);
        http.createContext("/venues/placeOrder", ex -> {
            try {
                api.placeOrder(ex);
            } catch (RuntimeException e) {
                StubServer.send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/venues/orders", ex -> api.orders(ex));
        VenuesLoyalty.register(http, accounts, api::ordersOf);
    }

    /** The orders placed by the account of that email. */
    List<ObjectNode> ordersOf(String email) {
        List<ObjectNode> of = new java.util.ArrayList<>();
        for (ObjectNode order : orders) {
            if (order.path("emailAddress").asText().equalsIgnoreCase(email)) of.add(order);
        }
        return of;
    }

    /** orders?emailAddress=: the account's orders, newest first. */
    private void orders(HttpExchange ex) throws IOException {
        String email = StubServer.query(ex.getRequestURI().getRawQuery()).getOrDefault("emailAddress", "");
        ObjectNode out = StubServer.JSON.createObjectNode();
        com.fasterxml.jackson.databind.node.ArrayNode list = out.putArray("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).path("emailAddress").asText().equalsIgnoreCase(email)) list.add(orders.get(i));
        }
        StubServer.sendJson(ex, 200, out);
    }

    /** The payment client token the basket check issues for a venue's checked total; a nonce made with it pays that total only. */
    public static String clientToken(long venueId, double total) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            byte[] sig = mac.doFinal(String.format(Locale.UK, "%d|%.2f", venueId, total).getBytes(StandardCharsets.UTF_8));
            return "ct_" + HexFormat.of().formatHex(sig, 0, 12);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void placeOrder(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST only");
        JsonNode body = StubServer.JSON.readTree(ex.getRequestBody());
        long venueId = body.path("venueId").asLong();
        // The order is priced again from the menus, whatever total the app sends.
        ObjectNode priced = StubServer.JSON.createObjectNode();
        double total = menus.priceBasket(body, priced);
        VenuesAccounts.Account account = accounts.find(body.path("request").path("emailAddress").asText(null));
        JsonNode items = body.path("items");
        String nonce = body.path("nonce").asText("");
        JsonNode card = decode(nonce);
        ObjectNode out = StubServer.JSON.createObjectNode();
        if (account == null) {
            refuse(ex, -401, "Please sign in to place your order.");
        } else if (!items.isArray() || items.size() == 0 || total <= 0) {
            refuse(ex, -212, "Your basket is empty.");
        } else if (priced.path("unavailable").size() > 0) {
            refuse(ex, -212, "Some items in your basket can't be ordered now. Please check your basket and try again.");
        } else if (card == null || body.path("deviceData").path("device_session_id").asText("").isEmpty()) {
            refuse(ex, -500, "Unfortunately your payment could not be verified, please try again.");
        } else if (!card.path("clientToken").asText().equals(clientToken(venueId, total))) {
            refuse(ex, -212, "Your basket has changed since it was checked. Please check your basket and try again.");
        } else if (YearMonth.of(card.path("expirationYear").asInt(), card.path("expirationMonth").asInt()).isBefore(YearMonth.now())) {
            refuse(ex, -500, "Your card has expired.");
        } else if (!usedNonces.add(nonce)) {
            refuse(ex, -500, "This payment has already been used.");
        } else {
            ObjectNode order = StubServer.JSON.createObjectNode();
            order.put("accountNumber", "A" + nextReference.getAndIncrement());
            order.put("uniqueRef", card.path("id").asText().substring(0, 8).toUpperCase(Locale.UK));
            order.put("waitTime", String.valueOf(10 + 2 * quantity(items)));
            order.put("emailAddress", account.email);
            order.put("venueId", venueId);
            order.put("total", total);
            order.set("tableNumber", body.path("tableNumber"));
            order.set("salesAreaId", body.path("salesAreaId"));
            order.put("cardLastFour", card.path("lastFour").asText());
            order.put("placed", System.currentTimeMillis());
            order.set("items", items);
            orders.add(order);
            out.put("accountNumber", order.path("accountNumber").asText());
            out.put("uniqueRef", order.path("uniqueRef").asText());
            out.put("waitTime", order.path("waitTime").asText());
            StubServer.sendJson(ex, 200, out);
        }
    }

    private static int quantity(JsonNode items) {
        int n = 0;
        for (JsonNode i : items) if (i.path("parentId").isNull() || i.path("parentId").isMissingNode()) n += i.path("quantity").asInt(1);
        return n;
    }

    /** The card details in a stand-in nonce ("tokencc_" and base64url JSON), or null when it is not one. */
    private static JsonNode decode(String nonce) {
        if (!nonce.startsWith("tokencc_")) return null;
        try {
            JsonNode card = StubServer.JSON.readTree(Base64.getUrlDecoder().decode(nonce.substring("tokencc_".length())));
            return card.hasNonNull("clientToken") && card.hasNonNull("id") ? card : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static void refuse(HttpExchange ex, int code, String message) throws IOException {
        ObjectNode out = StubServer.JSON.createObjectNode();
        ObjectNode error = out.putObject("error");
        error.put("code", code);
        error.put("title", "Payment Error");
        error.put("message", message);
        StubServer.sendJson(ex, 200, out);
    }
}
