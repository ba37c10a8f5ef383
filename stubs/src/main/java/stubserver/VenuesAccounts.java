package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The venues app's accounts under /venues/signup: the sign-up page its SignupActivity posts the API request to
 * ({@code request=<json>}), which offers sign-up and sign-in (or, for a signed-in user, the account's details), and the
 * two forms that page posts; the request posted again with the Facebook profile (after the page's Facebook link) signs
 * up or in. A form that passes the checks answers with a redirect to
 * {@code iorder://user?forename=&surname=&email=&loyalty=&message=}, the link the app reads; one that fails shows the
 * page again with the server's message. Accounts are kept by email, in memory.
 */
final class VenuesAccounts {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** An account: its names, email, password hash (none for one made with Facebook), loyalty card number and Facebook user id. */
    static final class Account {
        String forename, surname, email, passwordHash, loyalty, facebookId;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    static VenuesAccounts register(HttpServer http) {
        VenuesAccounts accounts = new VenuesAccounts();
        http.createContext("/venues/signup", ex -> {
            try {
                accounts.handle(ex);
            } catch (RuntimeException e) {
                StubServer.send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
        return accounts;
    }

    /** The account of an email address, or null. */
    Account find(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.UK));
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("POST only");
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/venues/signup")) {
            // The app posts its JSON as it is, not form-encoded.
            String json = body.startsWith("request=") ? body.substring("request=".length()) : body;
            JsonNode request = StubServer.JSON.readTree(json).path("request");
            if (!"signup".equals(request.path("method").asText())) throw new IllegalArgumentException("method signup expected");
            Account signedIn = find(request.path("emailAddress").asText(null));
            JsonNode facebook = request.path("facebook");
            Map<String, String> fill = new LinkedHashMap<>();
            if (signedIn != null) {
                fill.put("forename", signedIn.forename);
                fill.put("surname", signedIn.surname);
                fill.put("email", signedIn.email);
            } else if (facebook.path("shouldPreFill").asBoolean(false)) {
                fill.put("forename", facebook.path("firstName").asText(""));
                fill.put("surname", facebook.path("lastName").asText(""));
                fill.put("email", facebook.path("emailAddress").asText(""));
            } else if (facebook.has("id")) {
                facebook(ex, facebook);
                return;
            }
            page(ex, signedIn != null, fill, null);
            return;
        }
        Map<String, String> form = StubServer.query(body);
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        if (path.equals("/venues/signup/signin")) {
            Account a = find(email);
            if (a == null || !hash(password).equals(a.passwordHash)) {
                page(ex, false, Map.of("email", email), "The email address or password is incorrect.");
            } else {
                signedIn(ex, a, "Welcome back, " + a.forename + "!");
            }
            return;
        }
        if (!path.equals("/venues/signup/account")) {
            StubServer.notFound(ex);
            return;
        }
        // Sign up, or the signed-in account's new details (its current email in "account").
        Account editing = find(form.get("account"));
        String forename = form.getOrDefault("forename", "").trim();
        String surname = form.getOrDefault("surname", "").trim();
        String error = null;
        if (forename.isEmpty() || surname.isEmpty()) {
            error = "Please enter your first name and surname.";
        } else if (!EMAIL.matcher(email).matches()) {
            error = "Please enter a valid email address.";
        } else if ((editing == null || !password.isEmpty()) && password.length() < 6) {
            error = "Your password must be at least 6 characters long.";
        } else if (find(email) != null && find(email) != editing) {
            error = "An account with this email address already exists. Please sign in instead.";
        }
        if (error != null) {
            page(ex, editing != null, Map.of("forename", forename, "surname", surname, "email", email), error);
            return;
        }
        Account a = editing != null ? editing : new Account();
        if (editing != null) {
            accounts.remove(editing.email.toLowerCase(Locale.UK));
        } else {
            a.loyalty = String.format("6337%012d", accounts.size() + 1);
        }
        a.forename = forename;
        a.surname = surname;
        a.email = email;
        if (!password.isEmpty()) a.passwordHash = hash(password);
        accounts.put(email.toLowerCase(Locale.UK), a);
        signedIn(ex, a, editing != null ? "Your details have been saved." : "Welcome, " + forename + "! Your account has been created.");
    }

    /**
     * Sign-up (or sign-in) with the Facebook profile the app posts back: the account of its email, made from its names the
     * first time; an account of that email made otherwise is not taken over, and a profile without an email is refused.
     */
    private void facebook(HttpExchange ex, JsonNode facebook) throws IOException {
        String email = facebook.path("emailAddress").asText("").trim();
        Account a = find(email);
        if (!EMAIL.matcher(email).matches()) {
            page(ex, false, Map.of(), "Facebook did not share your email address. Please sign up with the form.");
        } else if (a != null && !facebook.path("id").asText().equals(a.facebookId)) {
            page(ex, false, Map.of("email", email), "An account with this email address already exists. Please sign in instead.");
        } else if (a != null) {
            signedIn(ex, a, "Welcome back, " + a.forename + "!");
        } else {
            a = new Account();
            a.loyalty = String.format("6337%012d", accounts.size() + 1);
            a.forename = facebook.path("firstName").asText("");
            a.surname = facebook.path("lastName").asText("");
            a.email = email;
            a.facebookId = facebook.path("id").asText();
            accounts.put(email.toLowerCase(Locale.UK), a);
            signedIn(ex, a, "Welcome, " + a.forename + "! Your account has been created.");
        }
    }

    private static void signedIn(HttpExchange ex, Account a, String message) throws IOException {
        String link = "iorder://user?forename=" + enc(a.forename) + "&surname=" + enc(a.surname) + "&email=" + enc(a.email)
                + "&loyalty=" + enc(a.loyalty) + "&message=" + enc(message);
        ex.getResponseHeaders().set("Location", link);
        StubServer.send(ex, 302, "text/plain", new byte[0]);
    }

    /** The sign-up page (or the account's details), with the fields filled in and the message of a refused form. */
    private static void page(HttpExchange ex, boolean editing, Map<String, String> fill, String error) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(editing ? "Edit Details" : "Sign Up").append("</title></head><body>");
        if (error != null) html.append("<p class=\"error\">").append(esc(error)).append("</p>");
        html.append("<form method=\"post\" action=\"/venues/signup/account\"><h2>").append(editing ? "Your details" : "Create an account").append("</h2>");
        if (editing) html.append("<input type=\"hidden\" name=\"account\" value=\"").append(esc(fill.getOrDefault("email", ""))).append("\">");
        for (String[] f : new String[][] {{"forename", "First name", "text"}, {"surname", "Surname", "text"}, {"email", "Email", "email"}, {"password", editing ? "New password (optional)" : "Password", "password"}}) {
            html.append("<label>").append(f[1]).append(" <input name=\"").append(f[0]).append("\" type=\"").append(f[2]).append("\" value=\"")
                    .append(f[2].equals("password") ? "" : esc(fill.getOrDefault(f[0], ""))).append("\"></label>");
        }
        html.append("<button type=\"submit\">").append(editing ? "Save" : "Sign Up").append("</button></form>");
        if (!editing) {
            html.append("<a href=\"iorder://fbSignIn?preFill=true&permissions=public_profile,email,user_birthday\">Sign up with Facebook</a>")
                    .append("<form method=\"post\" action=\"/venues/signup/signin\"><h2>Already have an account?</h2>")
                    .append("<label>Email <input name=\"email\" type=\"email\"></label><label>Password <input name=\"password\" type=\"password\"></label>")
                    .append("<button type=\"submit\">Sign In</button></form>");
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
