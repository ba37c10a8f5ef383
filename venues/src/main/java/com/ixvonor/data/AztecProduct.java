/*
 * Parses one menu product from JSON, once, at construction. It reads the plain fields, wraps
 * tableNotRequired in Options, and makes an AztecPortion from each entry of "portions", passing
 * this product's id. getPortion then searches those portions by id. The lists are returned as they
 * are, so callers share them.
 */
package com.ixvonor.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A product as the till serves it with a menu: its portions with prices and choices, stock and options. Menus hold them in memory (MenuService). */
public class AztecProduct {

    /** The product's ordering options. */
    public static class Options {
        private final boolean tableNotRequired;

        Options(boolean tableNotRequired) {
            this.tableNotRequired = tableNotRequired;
        }

        public boolean isTableNotRequired() {
            return tableNotRequired;
        }
    }

    private final Long id;
    private final String name;
    private final String description;
    private final boolean outOfStock;
    private final Long courseId;
    private final Options options;
    private final List<AztecPortion> portions = new ArrayList<>();

    public AztecProduct(JSONObject json) {
        // A missing id reads as 0, and that 0 is also handed to every portion.
        id = json.optLong("id");
        name = json.optString("name");
        description = json.optString("description");
        outOfStock = json.optBoolean("outOfStock");
        // courseId is null only when the key is absent; an explicit JSON null or a non-numeric
        // value gives 0.
        courseId = json.has("courseId") ? json.optLong("courseId") : null;
        // A missing flag is false, so a table is required by default.
        options = new Options(json.optBoolean("tableNotRequired"));
        JSONArray list = json.optJSONArray("portions");
        for (int i = 0; list != null && i < list.length(); i++) {
            portions.add(new AztecPortion(id, list.optJSONObject(i)));
        }
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isOutOfStock() {
        return outOfStock;
    }

    public Long getCourseId() {
        return courseId;
    }

    public Options getOptions() {
        return options;
    }

    public List<AztecPortion> getPortions() {
        return portions;
    }

    /** The portion with the id, or null. */
    public AztecPortion getPortion(int portionId) {
        // This is a linear scan and the first match wins, so with duplicate ids (such as several
        // 0s) the later portions are never returned.
        for (AztecPortion portion : portions) {
            if (portion.getId() == portionId) {
                return portion;
            }
        }
        // Returns null when no portion matches, including when there are no portions.
        return null;
    }
}
