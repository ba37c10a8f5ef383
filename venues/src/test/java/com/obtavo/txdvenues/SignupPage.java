package com.obtavo.txdvenues;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's WebView loads no pages, so this does the sign-up page's part in a test as a WebView would: it keeps what
 * SignupActivity posts, posts it and the page's forms to the stub server, and hands a redirect to the screen's
 * WebViewClient. Used with {@code @Config(shadows = SignupPage.class)}.
 */
@Implements(WebView.class)
public class SignupPage extends ShadowWebView {
    private String postedUrl;
    private byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        loadUrl(url);
        postedUrl = url;
        postedData = postData;
    }

    /** The page the screen posted its request for (the sign-up page's HTML). */
    static String open(SignupActivity screen) throws Exception {
        SignupPage page = Shadow.extract(screen.webView);
        return post(screen, page.postedUrl, new String(page.postedData, StandardCharsets.UTF_8));
    }

    /** The page a web view posted its request for (the balance page's HTML). */
    static String open(WebView view) throws Exception {
        SignupPage page = Shadow.extract(view);
        return post(null, page.postedUrl, new String(page.postedData, StandardCharsets.UTF_8));
    }

    /** Submits a form of that page (a path of the server, its fields form-encoded): the page it answers. */
    static String submit(WebView view, String path, String form) throws Exception {
        SignupPage page = Shadow.extract(view);
        return post(null, new URL(new URL(page.postedUrl), path).toString(), form);
    }

    /** Submits a form of the page (a path of the server, its fields form-encoded): null after a redirect, else the page. */
    static String submit(SignupActivity screen, String path, String form) throws Exception {
        SignupPage page = Shadow.extract(screen.webView);
        return post(screen, new URL(new URL(page.postedUrl), path).toString(), form);
    }

    private static String post(SignupActivity screen, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() == 302) {
            follow(screen, c.getHeaderField("Location"));
            return null;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(buf);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Hands a link of the page (or its redirect) to the screen's WebViewClient, as a tap on it would. */
    static void follow(SignupActivity screen, String link) {
        SignupPage page = Shadow.extract(screen.webView);
        page.getWebViewClient().shouldOverrideUrlLoading(screen.webView, link);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes an account with the server's sign-up form and keeps its user, as the sign-up screen does. */
    static void signUp(stubserver.StubServer server, String forename, String surname, String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/venues/signup/account").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("forename=" + forename + "&surname=" + surname + "&email=" + email + "&password=secret1").getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 302) throw new AssertionError("not signed up: " + c.getResponseCode());
        unnamed.UserProfile user = unnamed.AppDataManager.getInstance().getUserProfile();
        user.setFirstName(forename);
        user.setLastName(surname);
        user.setEmailAddress(email);
    }

    /** The message of the dialog shown last. */
    static String message() {
        return dialog() == null ? "" : ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert shown last (the app's dialogs are the support library's). */
    static android.support.v7.app.AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.support.v7.app.AlertDialog) last = (android.support.v7.app.AlertDialog) d;
        }
        return last;
    }
}
