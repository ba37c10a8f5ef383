/*
 * In onCreate it sets the toolbar as the action bar, applies the optional title extra and then
 * loads the URL extra into the layout's WebView.
 */
package com.obtavo.txdvenues;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

/** Shows a web page: the URL and title come in the INTENTKEY_PARENT_WEBVIEW_* extras. */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String title = getIntent().getStringExtra("INTENTKEY_PARENT_WEBVIEW_TITLE");
        // Without a title extra, applyTitleOnly is skipped and the title is left as it was.
        if (title != null) {
            applyTitleOnly(title);
        }
        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("INTENTKEY_PARENT_WEBVIEW_URL"));
    }
}
