/*
 * Exposes the device check to Capacitor's JavaScript side under the plugin name
 * FilterCapacitorSecurity. checkDeviceSecurity runs every check with the app context and resolves
 * with isDeviceSecure and reasons.
 */
package com.alsavex.capacitordevicesecurity;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FilterCapacitorSecurity")
public class FilterCapacitorSecurityPlugin extends Plugin {

    private FilterCapacitorSecurity implementation = new FilterCapacitorSecurity();

    @PluginMethod
    public void checkDeviceSecurity(PluginCall call) {
        JSObject ret = implementation.checkDeviceSecurity(getContext());
        call.resolve(ret);
    }
}
