/*
 * Checks the plug-in end to end: HostExample starts the host activity and posts the page's
 * checkDeviceSecurity call through the bridge, and the answer's data is compared with a direct
 * FilterCapacitorSecurity check on the same activity. The second test forces the build tags to
 * test-keys and expects an insecure result.
 */
package com.alsavex.capacitordevicesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsavex.capacitordevicesecurity.host.HostActivity;
import com.alsavex.capacitordevicesecurity.host.HostExample;
import com.getcapacitor.JSObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FilterCapacitorSecurityPluginTest {

    @Test
    public void pageCallResolvesWithWhatTheChecksFindOnTheDevice() throws Exception {
        HostActivity host = HostExample.startHost();
        JSONObject answer = HostExample.callFromPage(host);
        assertTrue(answer.getBoolean("success"));
        assertEquals("checkDeviceSecurity", answer.getString("methodName"));
        JSONObject data = answer.getJSONObject("data");
        // The direct check on the same activity gives the expected value. Comparing the reasons as
        // JSON strings checks their order as well as their content.
        JSObject found = new FilterCapacitorSecurity().checkDeviceSecurity(host);
        assertEquals(found.getJSONArray("reasons").toString(), data.getJSONArray("reasons").toString());
        assertEquals(found.getBoolean("isDeviceSecure"), data.getBoolean("isDeviceSecure"));
        // Here the build tags are left at Robolectric's default, so the test-keys reason is
        // expected to be absent.
        assertFalse(data.getJSONArray("reasons").toString().contains("buildTagsContainTestKeys"));
    }

    @Test
    public void testKeysBuildIsReportedInsecure() throws Exception {
        // Set before the host starts so the checks, run on the bridge's plug-in thread, read these
        // tags.
        ShadowBuild.setTags("test-keys");
        JSONObject data = HostExample.callFromPage(HostExample.startHost()).getJSONObject("data");
        assertFalse(data.getBoolean("isDeviceSecure"));
        String reasons = data.getJSONArray("reasons").toString();
        // The reasons string is the failure message, so a failure shows what was reported. The
        // surrounding quotes match one whole array element, not part of a longer reason.
        assertTrue(reasons, reasons.contains("\"buildTagsContainTestKeys\""));
        assertTrue(reasons, reasons.contains("\"rootBeer:detectTestKeys\""));
    }
}
