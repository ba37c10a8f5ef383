// The plug-in's example start, in the host's place: starts HostActivity under Robolectric, makes the
// web page's call (the message native-bridge.js posts to window.androidBridge) and prints the answer
// the bridge sends back to the page. Run: mvn -B -pl devicesecurity test -Dtest=HostExample
package com.alsavex.capacitordevicesecurity.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** Starts the host on a device with a WebView installed (Capacitor reads its version; Robolectric has none). */
    public static HostActivity startHost() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "124.0.6367.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** The page's Capacitor.Plugins.FilterCapacitorSecurity.checkDeviceSecurity(); returns the message sent back. */
    public static JSONObject callFromPage(HostActivity host) throws Exception {
        Bridge bridge = host.getBridge();
        WebView webView = bridge.getWebView();
        MessageHandler androidBridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        androidBridge.postMessage("{\"callbackId\":\"1\",\"pluginId\":\"FilterCapacitorSecurity\","
                + "\"methodName\":\"checkDeviceSecurity\",\"options\":{}}");
        // the plug-in runs on the bridge's plug-in thread; its answer is posted to the page on the main thread
        CountDownLatch pluginThreadDone = new CountDownLatch(1);
        bridge.execute(pluginThreadDone::countDown);
        pluginThreadDone.await(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();   // window.Capacitor.fromNative({...})
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    @Test
    public void run() throws Exception {
        JSONObject data = callFromPage(startHost()).getJSONObject("data");
        System.out.println("isDeviceSecure: " + data.getBoolean("isDeviceSecure"));
        System.out.println("reasons: " + data.getJSONArray("reasons"));
    }
}
