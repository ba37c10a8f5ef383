package unnamed;

import org.json.JSONObject;

/** A venue as the venue finder serves it (its JSON), for queries by field. */
public class VenueItem {

    private final JSONObject json;

    public VenueItem(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public Long getId() {
        return json.optLong("id");
    }

    public String getName() {
        return json.optString("name");
    }
}
