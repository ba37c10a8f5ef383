/*
 * Shows a promotion page in a WebView, loading the URL from the INTENTKEY_SPECIALPROMO_WEBVIEW_URL
 * extra and showing a blocking progress dialog while pages load. Links carrying a native query
 * parameter open in a new instance of this screen, and the toolbar title follows either the page
 * title or the INTENTKEY_SPECIALPROMO_TITLE extra.
 */
package com.obtavo.txdvenues;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SpecialPromotionActivity extends BaseActivity {

    protected WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialpromotion);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findView(R.id.specialWebView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // Make the webview transparent.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                // An empty title, or one reporting the page as not available, clears the heading;
                // any other page title is shown as is.
                if (TextUtils.isEmpty(title) || title.toLowerCase().contains("not available")) {
                    applyTitleOnly(null);
                } else {
                    applyTitleOnly(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // A new dialog is made only when none is showing, so repeated page starts reuse
                // the visible one.
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    progressDialog = new ProgressDialog(SpecialPromotionActivity.this, R.style.AppCompatAlertDialogStyle);
                    progressDialog.setTitle("Loading ...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            // The dialog cannot be cancelled by the user, so it is dismissed here on an error;
            // unlike the sign-up screen, no empty view is shown.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride;

                Uri uri = Uri.parse(url);
                // A native link opens with startActivity and no result is awaited, so this screen
                // stays open and Back returns to it.
                if (uri != null && uri.getQueryParameter("native") != null) {
                    Intent i = new Intent(SpecialPromotionActivity.this, SpecialPromotionActivity.class);
                    i.putExtra("INTENTKEY_SPECIALPROMO_WEBVIEW_URL", url);
                    startActivity(i);
                    view.stopLoading();
                    shouldOverride = true;
                } else {
                    shouldOverride = super.shouldOverrideUrlLoading(view, url);
                }

                return shouldOverride;
            }
        });

        // Without the URL extra nothing is loaded and the WebView stays blank.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("INTENTKEY_SPECIALPROMO_WEBVIEW_URL") != null) {
            webView.loadUrl(getIntent().getExtras().getString("INTENTKEY_SPECIALPROMO_WEBVIEW_URL"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title extra is applied on every resume; a page title received later can still
        // replace it.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("INTENTKEY_SPECIALPROMO_TITLE") != null) {
            applyTitleOnly(getIntent().getExtras().getString("INTENTKEY_SPECIALPROMO_TITLE"));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back moves through the page history first and closes the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
