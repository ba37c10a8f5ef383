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
            SignupPage page = Shadow.extract(screen.webView);
            page.getWebViewClient().shouldOverrideUrlLoading(screen.webView, c.getHeaderField("Location"));
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(buf);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last (the app's dialogs are the support library's). */
    static android.support.v7.app.AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return (android.support.v7.app.AlertDialog) d;
    }
}
