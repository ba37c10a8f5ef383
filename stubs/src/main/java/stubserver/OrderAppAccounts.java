package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The order app's accounts under /orderapp/account/: {@code POST login} (email and password: the user and a new
 * session token) and {@code POST logout} (the session in the Authorization header, if any, ends) and {@code POST update} (the
 * signed-in account's details). Each answers JSON; a refusal
 * carries the server's {@code message}. Accounts are kept by email, in memory, starting from
 * {@code orderapp-accounts.json} (beside, not under, the served orderapp/); a session lasts {@link #SESSION_SECONDS}.
 */
final class OrderAppAccounts {
    static final long SESSION_SECONDS = 1800;

    private final Map<String, ObjectNode> accounts = new ConcurrentHashMap<>();
    /** Session token to its email and expiry (epoch ms). */
    private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();

    static void register(HttpServer http) throws IOException {
        OrderAppAccounts accounts = new OrderAppAccounts();
        for (JsonNode a : StubServer.JSON.readTree(StubServer.resource("orderapp-accounts.json")).get("accounts")) {
            accounts.accounts.put(key(a.get("email").asText()), (ObjectNode) a.deepCopy());
        }
        http.createContext("/orderapp/account/", ex -> {
            try {
                accounts.handle(ex);
            } catch (RuntimeException e) {
                StubServer.sendJson(ex, 400, Map.of("message", String.valueOf(e.getMessage())));
            }
        });
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.UK);
    }

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/orderapp/account/".length());
        byte[] raw = ex.getRequestBody().readAllBytes();
        JsonNode body = raw.length == 0 ? StubServer.JSON.createObjectNode() : StubServer.JSON.readTree(raw);
        switch (action) {
            case "login": {
                ObjectNode account = accounts.get(key(body.path("email").asText()));
                if (account == null || !account.path("password").asText().equals(body.path("password").asText())) {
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
                Object[] session = sessions.get(token(ex));
                if (session == null || (long) session[1] < System.currentTimeMillis()) {
                    StubServer.sendJson(ex, 401, Map.of("message", "SESSION_EXPIRED"));
                    break;
                }
                ObjectNode account = accounts.get(key((String) session[0]));
                String email = body.path("{EMAIL}").asText(account.get("email").asText());
                if (!key(email).equals(key(account.get("email").asText())) && accounts.containsKey(key(email))) {
                    StubServer.sendJson(ex, 409, Map.of("message", "An account with this email address already exists."));
                    break;
                }
                accounts.remove(key(account.get("email").asText()));
                account.put("firstName", body.path("{FIRST_NAME}").asText(account.get("firstName").asText()));
                account.put("lastName", body.path("{LAST_NAME}").asText(account.get("lastName").asText()));
                account.put("email", email);
                accounts.put(key(email), account);
                session[0] = email;
                StubServer.sendJson(ex, 200, Map.of("user", account.deepCopy().without("password")));
                break;
            }
            default:
                StubServer.notFound(ex);
        }
    }

    /** The account's user (no password) with a new session. */
    private ObjectNode signedIn(ObjectNode account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Object[]{account.get("email").asText(), System.currentTimeMillis() + SESSION_SECONDS * 1000});
        ObjectNode answer = StubServer.JSON.createObjectNode();
        answer.set("user", account.deepCopy().without("password"));
        answer.put("sessionToken", token);
        return answer;
    }

    private static String token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header == null ? "" : header.replaceFirst("^Bearer ", "");
    }
}
