package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The order app's accounts under /orderapp/account/: {@code POST login} (email and password: the user and a new
 * session token) and {@code POST logout} (the session in the Authorization header, if any, ends) and {@code POST update} (the
 * signed-in account's details; with a new password, the current or temporary one), {@code POST reset} (a temporary password
 * mailed: {@link #mail}), {@code POST register} (the registration form's values: a new account, signed in; an email
 * already used is refused), {@code GET forms/<name>} (the served forms, {@code orderapp-forms/}), {@code GET testandtrace?venue=&firstName=&lastName=&phone=&guests=}
 * (a test and trace check-in, kept in {@link #checkIns}) and
 * {@code GET postcode/<postcode>}, {@code GET address/<id>} (the addresses of {@code orderapp-postcodes.json}), and the signed-in
 * account's saved cards ({@code POST braintreetoken}, {@code cards}, {@code cards/add}, {@code cards/remove}, {@code cards/nonce}:
 * {@link #savedCards}). Each answers JSON; a refusal
 * carries the server's {@code message}. Accounts are kept by email, in memory, starting from
 * {@code orderapp-accounts.json} (beside, not under, the served orderapp/); a session lasts {@link #SESSION_SECONDS}.
 */
final class OrderAppAccounts {
    static final long SESSION_SECONDS = 1800;

    private final Map<String, ObjectNode> accounts = new ConcurrentHashMap<>();
    /** Session token to its email and expiry (epoch ms). */
    private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();
    private JsonNode addresses;
    /** Each account's saved cards (by the account's node, which an update keeps): token, last4, cardType, expiry. */
    private final Map<ObjectNode, ArrayNode> savedCards = java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());
    /** The payment client tokens issued to accounts, and the ids of the card nonces vaulted. */
    private final java.util.Set<String> clientTokens = ConcurrentHashMap.newKeySet(), vaultedNonces = ConcurrentHashMap.newKeySet();
    /** The last email sent to each address (the reset's temporary password), as a mail service would deliver it. */
    final Map<String, String> mail = new ConcurrentHashMap<>();
    /** The test and trace check-ins, in order: each one's venue, firstName, lastName, phone and guests. */
    final java.util.List<Map<String, String>> checkIns = new java.util.concurrent.CopyOnWriteArrayList<>();

    static OrderAppAccounts register(HttpServer http) throws IOException {
        OrderAppAccounts accounts = new OrderAppAccounts();
        for (JsonNode a : StubServer.JSON.readTree(StubServer.resource("orderapp-accounts.json")).get("accounts")) {
            accounts.accounts.put(key(a.get("email").asText()), (ObjectNode) a.deepCopy());
        }
        accounts.addresses = StubServer.JSON.readTree(StubServer.resource("orderapp-postcodes.json")).get("addresses");
        http.createContext("/orderapp/account/", ex -> {
            try {
                accounts.handle(ex);
            } catch (RuntimeException e) {
                StubServer.sendJson(ex, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        });
        return accounts;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.UK);
    }

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/orderapp/account/".length());
        byte[] raw = ex.getRequestBody().readAllBytes();
        JsonNode body = raw.length == 0 ? StubServer.JSON.createObjectNode() : StubServer.JSON.readTree(raw);
        if (action.startsWith("forms/")) {
            byte[] form = StubServer.resource("orderapp-forms/" + action.substring(6).replaceAll("[^A-Za-z]", "") + ".json");
            if (form == null) StubServer.notFound(ex); else StubServer.sendJson(ex, 200, form);
            return;
        }
        if (action.equals("testandtrace")) {
            // A test and trace check-in: the guest's details from the query, kept per venue.
            Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
            if (q.getOrDefault("firstName", "").isBlank() || q.getOrDefault("phone", "").isBlank()) {
                StubServer.sendJson(ex, 400, Map.of("message", "Please fill in your name and phone number."));
            } else {
                checkIns.add(q);
                StubServer.sendJson(ex, 200, Map.of("contact", Map.of("status", "CHECKED_IN")));
            }
            return;
        }
        if (action.equals("braintreetoken") || action.startsWith("cards")) {
            savedCards(ex, action, body);
            return;
        }
        if (action.startsWith("postcode/") || action.startsWith("address/")) {
            lookUp(ex, action);
            return;
        }
        switch (action) {
            case "reset": {
                // A temporary password, mailed; it signs in until the password is changed.
                ObjectNode account = accounts.get(key(body.path("email").asText()));
                if (account == null) {
                    StubServer.sendJson(ex, 404, Map.of("message", "There is no account with this email address."));
                } else {
                    String temporary = UUID.randomUUID().toString().substring(0, 8);
                    account.put("temporaryPassword", temporary);
                    mail.put(key(account.get("email").asText()), "Your temporary password is " + temporary);
                    StubServer.sendJson(ex, 200, Map.of());
                }
                break;
            }
            case "register": {
                String email = body.path("{EMAIL}").asText().trim();
                String password = body.path("{PASSWORD}").asText();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()
                        || body.path("{FIRST_NAME}").asText().isBlank() || body.path("{LAST_NAME}").asText().isBlank()) {
                    StubServer.sendJson(ex, 400, Map.of("message", "Please fill in your name, a valid email address and a password."));
                } else if (accounts.containsKey(key(email))) {
                    StubServer.sendJson(ex, 409, Map.of("message", "An account with this email address already exists."));
                } else {
                    ObjectNode account = StubServer.JSON.createObjectNode();
                    account.put("firstName", body.path("{FIRST_NAME}").asText().trim());
                    account.put("lastName", body.path("{LAST_NAME}").asText().trim());
                    account.put("email", email);
                    account.put("password", password);
                    account.put("postcode", body.path("{POSTCODE}").asText());
                    accounts.put(key(email), account);
                    StubServer.sendJson(ex, 200, signedIn(account));
                }
                break;
            }
            case "login": {
                ObjectNode account = accounts.get(key(body.path("email").asText()));
                String password = body.path("password").asText();
                if (account == null || !(account.path("password").asText().equals(password)
                        || account.path("temporaryPassword").asText().equals(password))) {
                    StubServer.sendJson(ex, 401, Map.of("message", "The email address or password is incorrect."));
                } else {
                    StubServer.sendJson(ex, 200, signedIn(account));
                }
                break;
            }
            case "logout":
                // A session already gone (expired) ends as well.
                sessions.remove(token(ex));
                StubServer.sendJson(ex, 200, Map.of());
                break;
            case "update": {
                // The account's details from the form's values ({FIRST_NAME}, {LAST_NAME}, {EMAIL}); a new email
                // must be free. An unknown or expired session is refused with SESSION_EXPIRED, as the app reads it.
                Object[] session = session(token(ex));
                if (session == null) {
                    StubServer.sendJson(ex, 401, Map.of("message", "SESSION_EXPIRED"));
                    break;
                }
                ObjectNode account = accounts.get(key((String) session[0]));
                String email = body.path("{EMAIL}").asText(account.get("email").asText());
                if (!key(email).equals(key(account.get("email").asText())) && accounts.containsKey(key(email))) {
                    StubServer.sendJson(ex, 409, Map.of("message", "An account with this email address already exists."));
                    break;
                }
                if (body.has("{PASSWORD}")) {
                    // A new password needs the current one, or the temporary one of a reset.
                    String existing = body.path("{EXISTING_PASSWORD}").asText();
                    if (!existing.equals(account.get("password").asText()) && !existing.equals(account.path("temporaryPassword").asText())) {
                        StubServer.sendJson(ex, 403, Map.of("message", "The current password is incorrect."));
                        break;
                    }
                    account.put("password", body.get("{PASSWORD}").asText());
                    account.remove("temporaryPassword");
                }
                accounts.remove(key(account.get("email").asText()));
                account.put("firstName", body.path("{FIRST_NAME}").asText(account.get("firstName").asText()));
                account.put("lastName", body.path("{LAST_NAME}").asText(account.get("lastName").asText()));
                account.put("email", email);
                accounts.put(key(email), account);
                session[0] = email;
                StubServer.sendJson(ex, 200, Map.of("user", account.deepCopy().without(List.of("password", "temporaryPassword"))));
                break;
            }
            default:
                StubServer.notFound(ex);
        }
    }

    /**
     * {@code postcode/<postcode>}: the addresses there as {@code {"AddressList": true, "Rows": [{"Value": id, "Label": ..}]}};
     * {@code address/<id>}: that address as the form's fields.
     */
    private void lookUp(HttpExchange ex, String action) throws IOException {
        String wanted = action.substring(action.indexOf('/') + 1).replace(" ", "").toUpperCase(Locale.UK);
        ArrayNode rows = StubServer.JSON.createArrayNode();
        for (JsonNode a : addresses) {
            if (action.startsWith("postcode/") && a.get("postcode").asText().replace(" ", "").equals(wanted)) {
                rows.addObject().put("Value", a.get("id").asText())
                        .put("Label", a.get("line1").asText() + ", " + a.get("town").asText() + ", " + a.get("postcode").asText());
            } else if (a.get("id").asText().equals(wanted)) {
                StubServer.sendJson(ex, 200, Map.of("{ADDRESS_LINE_1}", a.get("line1").asText(), "{TOWN}", a.get("town").asText(),
                        "{POSTCODE}", a.get("postcode").asText()));
                return;
            }
        }
        if (action.startsWith("address/")) StubServer.notFound(ex);
        else StubServer.sendJson(ex, 200, Map.of("AddressList", rows.size() > 0, "Rows", rows));
    }

    /**
     * The signed-in account's saved cards (an unknown or expired session is refused with SESSION_EXPIRED):
     * {@code braintreetoken} issues a payment client token to tokenise a card with; {@code cards} lists the cards
     * (type, last four digits, whether expired, the vaulted token); {@code cards/add} vaults the card of a stand-in card
     * nonce made with a client token this server issued (the account's or a basket's), once; {@code cards/remove} removes
     * one by its token; {@code cards/nonce} makes a nonce of a saved card, not expired, for a basket's payment token
     * ({@code braintreeToken}), which that basket's checkout takes as it takes a card's.
     */
    private void savedCards(HttpExchange ex, String action, JsonNode body) throws IOException {
        ArrayNode cards = cards(token(ex));
        if (cards == null) {
            StubServer.sendJson(ex, 401, Map.of("message", "SESSION_EXPIRED"));
            return;
        }
        int index = -1;
        for (int i = 0; i < cards.size(); i++) if (cards.get(i).get("token").asText().equals(body.path("token").asText())) index = i;
        JsonNode card = index < 0 ? null : cards.get(index);
        switch (action) {
            case "braintreetoken": {
                String clientToken = "ct_account_" + UUID.randomUUID();
                clientTokens.add(clientToken);
                StubServer.sendJson(ex, 200, Map.of("braintreeToken", clientToken));
                break;
            }
            case "cards": {
                ArrayNode list = StubServer.JSON.createArrayNode();
                for (JsonNode c : cards) list.add(((ObjectNode) c.deepCopy()).put("isExpired", expired(c.path("expiry").asText())));
                StubServer.sendJson(ex, 200, Map.of("cards", list));
                break;
            }
            case "cards/add": {
                String token = saveCard(token(ex), body.path("nonce").asText());
                if (token == null) StubServer.sendJson(ex, 400, Map.of("message", "This card could not be saved. Please try again."));
                else StubServer.sendJson(ex, 200, Map.of("token", token, "isSuccess", true));
                break;
            }
            case "cards/remove":
                if (card == null) {
                    StubServer.sendJson(ex, 404, Map.of("message", "This card is no longer saved."));
                } else {
                    cards.remove(index);
                    StubServer.sendJson(ex, 200, Map.of("isSuccess", true));
                }
                break;
            case "cards/nonce": {
                String basketToken = body.path("braintreeToken").asText();
                if (card == null) {
                    StubServer.sendJson(ex, 404, Map.of("message", "This card is no longer saved."));
                } else if (expired(card.path("expiry").asText())) {
                    StubServer.sendJson(ex, 402, Map.of("message", "This card has expired. Please choose another card."));
                } else if (!OrderAppOrders.basketToken(basketToken)) {
                    StubServer.sendJson(ex, 402, Map.of("message", "This basket has expired. Please check your basket again."));
                } else {
                    ObjectNode details = StubServer.JSON.createObjectNode().put("cardType", card.get("cardType").asText())
                        .put("lastFour", card.get("last4").asText()).put("vaulted", card.get("token").asText())
                        .put("clientToken", basketToken).put("id", UUID.randomUUID().toString());
                    StubServer.sendJson(ex, 200, Map.of("nonce", "tokencc_" + java.util.Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(StubServer.JSON.writeValueAsBytes(details))));
                }
                break;
            }
            default:
                StubServer.notFound(ex);
        }
    }

    /** The session of [token] (its email and expiry), or null when it is unknown or expired. */
    private Object[] session(String token) {
        Object[] s = sessions.get(token);
        return s == null || (long) s[1] < System.currentTimeMillis() ? null : s;
    }

    /** The saved cards of the signed-in [session] (its token), or null when it is unknown or expired. */
    private ArrayNode cards(String session) {
        Object[] s = session(session);
        return s == null ? null : savedCards.computeIfAbsent(accounts.get(key((String) s[0])), a -> StubServer.JSON.createArrayNode());
    }

    /**
     * Saves to the signed-in [session]'s cards the card of a stand-in card [nonce] made with a client token this server
     * issued (the account's or a basket's), once (More's {@code cards/add}, and a checkout that asks to keep its card):
     * the saved card's token, or null when it is refused or the session is unknown or expired.
     */
    String saveCard(String session, String nonce) {
        ArrayNode cards = cards(session);
        JsonNode details = OrderAppOrders.nonceDetails(nonce);
        String clientToken = details.path("clientToken").asText();
        boolean issued = clientTokens.contains(clientToken) || OrderAppOrders.basketToken(clientToken);
        if (cards == null || !nonce.startsWith("tokencc_") || !issued || !vaultedNonces.add(details.path("id").asText())) return null;
        String token = "card_" + UUID.randomUUID().toString().substring(0, 8);
        cards.addObject().put("token", token).put("last4", details.path("lastFour").asText())
            .put("cardType", details.path("cardType").asText()).put("expiry", details.path("expiry").asText());
        return token;
    }

    /** Whether a card's expiry ("MM/YY") is before this month; a card without one never expires. */
    private static boolean expired(String expiry) {
        if (!expiry.matches("\\d{2}/\\d{2}")) return false;
        return java.time.YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2)))
            .isBefore(java.time.YearMonth.now());
    }

    /** The account's user (no password) with a new session. */
    private ObjectNode signedIn(ObjectNode account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Object[]{account.get("email").asText(), System.currentTimeMillis() + SESSION_SECONDS * 1000});
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.set("user", account.deepCopy().without(List.of("password", "temporaryPassword")));
        answer.put("sessionToken", token);
        return answer;
    }

    private static String token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header == null ? "" : header.replaceFirst("^Bearer ", "");
    }
}
