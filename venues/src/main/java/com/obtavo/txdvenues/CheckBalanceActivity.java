/*
 * Shows the loyalty balance page in a WebView and turns special links into native actions.
 * onCreate loads the URL from the intent extra, or the data manager's loyalty URL when none is
 * given. It builds a JSON request from the base request with the loyalty-balance method. That
 * request is posted as a form body only when the page shares scheme, host and port with the
 * loyalty URL; other pages get a plain GET. A custom WebViewClient shows a progress dialog during
 * loads and takes the title from each page. In shouldOverrideUrlLoading it opens flagged links in
 * a new instance of this activity and handles the success, fail and cancel URLs. The openNatively
 * flag is shared between the request interceptors and that link handler.
 */
package com.obtavo.txdvenues;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.Analytics;

@SuppressLint("SetJavaScriptEnabled")
public class CheckBalanceActivity extends BaseActivity
{
    /**
     * The payment result URLs are matched as prefixes of the lower-cased navigated URL.
     */
    protected String failUrl = "iorder://payment/fail";
    protected String successUrl = "iorder://payment/success";
    protected String cancelUrl = "iorder://payment/cancel";
    /**
     * Written by the request interceptors and read in shouldOverrideUrlLoading. It is volatile
     * because the writes may come from a different thread than the read.
     */
    protected volatile Boolean openNatively;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_checkbalance);
        Analytics.getInstance().trackScreen("User Loyalty Balance");

        // Starts false, so a link is only sent to a native screen after an intercepted request
        // carried the native parameter.
        openNatively = false;

        setSupportActionBar((Toolbar)findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView)findView(R.id.balanceWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Default clients, which are replaced below by the client that handles the special URLs
        // once the request is built.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A transparent page background lets the styled activity background show through.
        webView.setBackgroundColor(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Remote debugging of page contents is only enabled for debuggable builds on KitKat or
            // later, where this API exists.
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {

                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        try {

            HashMap<String, JSONObject> wrapper = new HashMap<String,JSONObject>();

            JSONObject reqest = null;
            reqest = AppDataManager.getInstance().getBaseRequest();
            AppDataManager dataManager = AppDataManager.getInstance();
            dataManager.getUserProfile();
            String urlToLoad = null;

            if (getIntent().getExtras() != null) {

                urlToLoad = getIntent().getExtras().getString("INTENTKEY_CHECKBALANCE_WEBVIEW_URL");
            }

            String loyaltyUrl = dataManager.getLoyaltyUrl();

            // A missing or empty URL extra falls back to the loyalty URL. The first launch
            // therefore shows the balance page, and nested launches show the link they were given.
            if (urlToLoad == null || urlToLoad.equalsIgnoreCase("")) {

                urlToLoad = loyaltyUrl;
            }

            // The request is the shared base request with the loyalty-balance method added,
            // wrapped under a "request" key.
            reqest.put("method", getResources().getString(R.string.settings_api_method_loyaltybalance));
            JSONObject reqParam = new JSONObject();
            reqParam.put("request", reqest);
            wrapper.put("request", reqParam);

            // Encoded as a form body in the platform default charset. For example,
            // {"request":{...}} becomes request={"request":{...}}.
            byte[] parameter = String.format("request=%s", reqParam.toString()).getBytes();

            final Activity activity = this;
            webView.setWebViewClient(new WebViewClient() {

                // One progress dialog per client, reused across page loads.
                ProgressDialog dialog;

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    failingUrl.toLowerCase(java.util.Locale.ENGLISH);

                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);

                    // A new dialog is only created when none is showing, so redirects that start
                    // several pages do not stack dialogs.
                    if (this.dialog == null || (this.dialog != null && !this.dialog.isShowing())) {

                        this.dialog = new ProgressDialog((CheckBalanceActivity) activity, R.style.AppCompatAlertDialogStyle);
                        this.dialog.setTitle("Loading ...");
                        this.dialog.setCancelable(false);
                        this.dialog.setCanceledOnTouchOutside(false);
                        this.dialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    if (this.dialog != null) {

                        this.dialog.dismiss();
                    }

                    // Pages whose URL contains "iopapi" keep the current title; all other pages
                    // show their document title.
                    if (url.toLowerCase(java.util.Locale.ENGLISH).indexOf("iopapi") == -1) {

                        applyTitleOnly(view.getTitle());
                    }

                    super.onPageFinished(view, url);
                }

                // Before Lollipop this runs on a WebView background thread for every request,
                // including subresources. From Lollipop the override below runs instead and the
                // flag reflects the most recent main-frame request; shouldOverrideUrlLoading reads
                // it.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    Uri req = Uri.parse(url);
                    if (req != null) {

                        String paramValue =  req.getQueryParameter("native");

                        if (paramValue != null) {

                            openNatively = true;

                        } else {

                            openNatively = false;
                        }
                    }

                    return super.shouldInterceptRequest(view, url);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                    // Only main-frame requests set the flag, so subresources cannot change it.
                    if (request.isForMainFrame()) {

                        openNatively = request.getUrl().getQueryParameter("native") != null;
                    }

                    return null;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    Uri req = Uri.parse(url);
                    // A link with a native query parameter, or one followed after a flagged
                    // main-frame request, opens in a new CheckBalanceActivity through the URL
                    // extra. This view stops loading, and the new activity posts the request only
                    // if the link is on the loyalty origin.
                    if (req != null && (req.getQueryParameter("native") != null || openNatively)) {

                        Intent intent = new Intent((Activity) activity, CheckBalanceActivity.class);
                        intent.putExtra("INTENTKEY_CHECKBALANCE_WEBVIEW_URL", url);
                        startActivity(intent);
                        view.stopLoading();
                        return true;

                    } else if (url.toLowerCase(java.util.Locale.ENGLISH).startsWith(successUrl)) {

                        // On success, a message query parameter replaces the default text; for
                        // example, ...success?message=Done shows "Done". The dialog button closes
                        // this screen.
                        String message = "Thank you for your order.";
                        String title = "Thank You";

                        Uri uri = Uri.parse(url);
                        if (uri.getQueryParameter("message") != null) {
                            message = uri.getQueryParameter("message");
                        }

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder((Activity) activity);
                        alertDialogBuilder.setTitleText(title).setMessageText(message).setPositiveButton(String.format("View %s", "My Loyalty Card"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                finish();
                            }
                        });

                        AppConfig.getInstance().showDialog(alertDialogBuilder);
                        view.stopLoading();

                        return true;

                    } else if (url.toLowerCase(java.util.Locale.ENGLISH).startsWith(failUrl)) {

                        // On failure, a reason query parameter replaces the default message. Both
                        // Cancel and Retry close this screen.
                        String message = "Unfortunately, an unknown error has occurred.";

                        String title = "Unable to complete payment";

                        Uri uri = Uri.parse(url);
                        if (uri.getQueryParameter("reason") != null) {
                            message = uri.getQueryParameter("reason");
                        }

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder((Activity) activity);
                        alertDialogBuilder.setTitleText(title).setMessageText(message).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                finish();
                            }
                        }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                finish();
                            }
                        });

                        AppConfig.getInstance().showDialog(alertDialogBuilder);
                        view.stopLoading();

                        return true;

                    } else if (url.toLowerCase(java.util.Locale.ENGLISH).startsWith(cancelUrl)) {

                        // The cancel URL closes the screen without any dialog.
                        view.stopLoading();

                        finish();

                        return true;
                    }

                    // Any other URL keeps the WebView's default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            // Form data is only posted to pages on the loyalty URL's origin. Any other target is
            // loaded by GET with no body, so the request JSON is not sent there.
            if (isSameOrigin(urlToLoad, loyaltyUrl)) {

                webView.postUrl(urlToLoad, parameter);

            } else {

                webView.loadUrl(urlToLoad);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Compares scheme and host ignoring case, and the port exactly. Uri reports a missing port as
     * -1, so a URL without a port and the same URL with an explicit default port count as
     * different. Null inputs, or a target without a scheme or host, never match.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {

        if (url == null || baseUrl == null) {
            return false;
        }

        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);

        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The title is set on each resume; onPageFinished later replaces it with the page title
        // for pages outside "iopapi".
        applyTitleOnly("Check Balance");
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

        boolean result = false;

        switch (item.getItemId()) {

            default:
                result = super.onOptionsItemSelected(item);
                break;

            // Up closes the screen and consumes the event.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
        }

        return result;
    }

}
