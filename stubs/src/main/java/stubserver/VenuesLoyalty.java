package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * The venues app's loyalty cards under /venues/: {@code loyaltyCard?emailAddress=} answers the account's card (its number,
 * made at sign-up, and name), and {@code loyaltybalance} (the page CheckBalanceActivity posts its API request to) shows the
 * card's balance: the welcome points and the points of each order the account placed, as venues/loyalty.json sets them.
 */
final class VenuesLoyalty {
    private final VenuesAccounts accounts;
    private final Function<String, List<ObjectNode>> ordersOf;
    private final JsonNode scheme;

    private VenuesLoyalty(VenuesAccounts accounts, Function<String, List<ObjectNode>> ordersOf) throws IOException {
        this.accounts = accounts;
        this.ordersOf = ordersOf;
        scheme = StubServer.JSON.readTree(StubServer.resource("venues/loyalty.json"));
    }

    static void register(HttpServer http, VenuesAccounts accounts, Function<String, List<ObjectNode>> ordersOf) throws IOException {
        VenuesLoyalty api = new VenuesLoyalty(accounts, ordersOf);
        http.createContext("/venues/loyaltyCard", api::card);
        http.createContext("/venues/loyaltybalance", api::balance);
    }

    private void card(HttpExchange ex) throws IOException {
        VenuesAccounts.Account account = accounts.find(StubServer.query(ex.getRequestURI().getRawQuery()).get("emailAddress"));
        ObjectNode out = StubServer.JSON.createObjectNode();
        if (account == null) {
            ObjectNode error = out.putObject("error");
            error.put("code", -401);
            error.put("title", "Not Signed In");
            error.put("message", "Please sign in to see your loyalty card.");
        } else {
            out.put("cardNumber", account.loyalty);
            out.put("cardName", account.forename + "'s Card");
        }
        StubServer.sendJson(ex, 200, out);
    }

    /** The points: the welcome points, then pointsPerPound for each whole pound of each order. */
    int points(String email) {
        int points = scheme.path("welcomePoints").asInt();
        for (ObjectNode order : ordersOf.apply(email)) {
            points += (int) Math.floor(order.path("total").asDouble()) * scheme.path("pointsPerPound").asInt();
        }
        return points;
    }

    private void balance(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = body.startsWith("request=") ? body.substring("request=".length()) : body;
        JsonNode request = body.isEmpty() ? StubServer.JSON.createObjectNode() : StubServer.JSON.readTree(json).path("request");
        VenuesAccounts.Account account = accounts.find(request.path("emailAddress").asText(null));
        String content;
        if (!"loyaltybalance".equals(request.path("method").asText()) || account == null) {
            content = "<p>Please sign in to check your balance.</p>";
        } else {
            int points = points(account.email);
            content = String.format(Locale.UK, "<h2>%s's Card</h2><p>Card %s</p><p>Balance: %d points (£%.2f)</p>", esc(account.forename), account.loyalty,
                    points, points * scheme.path("pointValue").asDouble());
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>My Balance</title></head><body>" + content + "</body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
