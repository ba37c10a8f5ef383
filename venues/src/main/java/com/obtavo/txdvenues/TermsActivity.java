/*
 * Shows the terms and conditions by POSTing a JSON request to the API URL inside a WebView and
 * rendering the reply. The request is the data manager's base request with "method" set to the
 * terms method name from resources, wrapped under a "request" key and sent as a form body. A
 * non-cancelable progress dialog covers the screen from page start until the page finishes or an
 * error is reported.
 */
package com.obtavo.txdvenues;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDataManager;

public class TermsActivity extends BaseActivity {

    protected WebView termsWebView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // Init the action bar
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTitleOnly("Terms & Conditions");

        // Configure webview
        termsWebView = (WebView)findView(R.id.termsWebView);
        // JavaScript and DOM storage are switched on for the page returned by the API.
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setDomStorageEnabled(true);
        termsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // A transparent background lets the activity's own background show behind the page.
        termsWebView.setBackgroundColor(Color.TRANSPARENT);

        // Enable web debugging in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents needs API 19 and is enabled only when the app is
            // built debuggable.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ) { WebView.setWebContentsDebuggingEnabled(true); }
        }

        termsWebView.setWebViewClient(new WebViewClient() {

            ProgressDialog progressDialog;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new dialog is created only when none is showing, so pages that start in quick
                // succession share one dialog.
                if (progressDialog == null || progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(TermsActivity.this, R.style.AppCompatAlertDialogStyle);
                    progressDialog.setTitle("Loading ...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading stops and the dialog is dismissed, so an error does not leave the screen
                // blocked.
                view.stopLoading();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }

        });

        // Set up request parms
        String requestPPURL = AppDataManager.getInstance().getApiUrl();

        // Get the terms method name
        String methodName = this.getResources().getString(R.string.settings_api_method_terms);

        // Create parameters and submit to server
        try
        {
            HashMap<String, Object> data = new HashMap<String, Object>();

            JSONObject reqData = AppDataManager.getInstance().getBaseRequest();

            // Set the method name now
            reqData.put("method",methodName);

            JSONObject requestData = new JSONObject();
            requestData.put("request",reqData);
            data.put("request",requestData);
            // The body is "request=" followed by the JSON text, for example
            // request={"request":{..., "method":"<terms method>"}}.
            String urlParameters = String.format("request=%s",requestData.toString());
            termsWebView.postUrl(requestPPURL,urlParameters.getBytes());
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        if(item.getItemId() == android.R.id.home) {
            // Home finishes the screen and reports the item as handled.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }


        return result;
    }
}
