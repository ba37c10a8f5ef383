/* Stand-in for the Facebook SDK's Graph API answer (Facebook can't be reached here). */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) { this.json = json; }

    public JSONObject getJSONObject() { return json; }
}
