// Stand-in for the host app's MainActivity (the first commit has no host): a bridge activity of the
// served Capacitor library with the plug-in registered, as a Capacitor app registers a local plug-in.
// Its config turns off Capacitor's service-worker hook: Robolectric's WebView has no provider for
// ServiceWorkerController (WebViewFactory.getProvider throws UnsupportedOperationException).
package com.alsavex.capacitordevicesecurity.host;

import android.os.Bundle;

import com.alsavex.capacitordevicesecurity.FilterCapacitorSecurityPlugin;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.CapConfig;

public class HostActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerPlugin(FilterCapacitorSecurityPlugin.class);
        config = new CapConfig.Builder(this).setResolveServiceWorkerRequests(false).create();
        super.onCreate(savedInstanceState);
    }
}
