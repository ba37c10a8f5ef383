/*
 * Combines the root checks and the instrumentation checks into the one result object sent back to
 * JavaScript. Both checkers write into one shared reasons array, root reasons first, and the
 * device counts as secure only when neither reports a hit.
 */
package com.alsavex.capacitordevicesecurity;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

public class FilterCapacitorSecurity {
    private final RootChecks rootChecks = new RootChecks();
    private final DynamicInstrumentationChecks dynamicInstrumentationChecks = new DynamicInstrumentationChecks();
    
    public JSObject checkDeviceSecurity(Context context) {
        JSObject ret = new JSObject();
        JSArray reasons = new JSArray();
        boolean rooted = rootChecks.isRooted(context, reasons);
        boolean instrumented = dynamicInstrumentationChecks.isInstrumented(context, reasons);
        ret.put("isDeviceSecure", !rooted && !instrumented);
        ret.put("reasons", reasons);
        return ret;
    }

}
