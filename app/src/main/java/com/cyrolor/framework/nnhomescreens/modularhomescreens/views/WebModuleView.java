/*
 * Shows a module whose data is a URL in a WebView. downloadData hands the data straight to
 * onResponse, so binding loads that URL, and an empty value or a page load error removes the
 * module. Link taps inside the page are intercepted: app-scheme links become module actions,
 * mailto links open an email chooser, tel links open the dialer, and no link is loaded by the
 * WebView itself.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.views;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.AppContext;
import lib.framework.core.base.utils.Prefs;
import com.nordevio.orderandpay.R;
import lib.mobile.framework.homescreens.modules.ActionHandler;
import lib.mobile.framework.homescreens.modules.ModuleParent;

public class WebModuleView extends BaseView<String> {

    public WebView webView;

    public WebModuleView(Context context, ActionHandler actionHandler, ModuleParent parent, String urlTemplate) {
        // Passing -1 for both the layout and loader ids means startLoading never inflates a loader
        // for this view.
        super(context, actionHandler, parent, urlTemplate, -1, -1);
        LayoutInflater.from(context).inflate(R.layout.module_webview, this, true);

        webView = (WebView) findViewById(R.id.module_webview);
        webView.setWebViewClient(new ModuleWebViewClient());
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        // The aspect ratio is forced to 0 so the height is not derived from the width.
        super.setAspectRatio(0);
    }

    @Override
    public void downloadData(String data) {
        // No request is made: the module's data string is itself the response, for example a page
        // URL.
        this.onResponse(data);
    }

    @Override
    public void bindViews(String model) {
        if (TextUtils.isEmpty(model)) {
            removeSelf();
        } else {
            webView.loadUrl(model);
        }
    }

    public class ModuleWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            removeSelf();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links starting with "nn4m" in either of these two cases are passed to performAction
            // as module actions.
            if (url.startsWith("nn4m") || url.startsWith("NN4M")) {
                performAction(url);
            } else if (MailTo.isMailTo(url)) {

                MailTo mTo = MailTo.parse(url);
                // The CC extra is null when the mailto link has no cc.
                Intent mEmail = new Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{mTo.getTo()})
                        .putExtra(Intent.EXTRA_TEXT, mTo.getBody())
                        .putExtra(Intent.EXTRA_SUBJECT, mTo.getSubject())
                        .putExtra(Intent.EXTRA_CC, mTo.getCc() == null ? null : new String[]{mTo.getCc()})
                        .setType("message/rfc822");
                // The chooser is started from the app context rather than this view's context, and
                // its title comes from the SendMailText preference.
                AppContext.context.startActivity(Intent.createChooser(mEmail, Prefs.string("SendMailText", "Send email...")));
                // so webview doesn't try to load the link
                return true;

            } else if (url.startsWith("tel:")) {
                AppContext.context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));

            }
            // Returning true for every link keeps the WebView on the loaded page, including for
            // links that no branch handles.
            return true;
        }
    }
}
