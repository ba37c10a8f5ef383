/*
 * Builds one portion from its JSON object. It reads the id, name and price, then turns each entry
 * of "choiceGroups" into a PortionChoiceGroupDisplay that carries the product id, this portion's
 * id and the group's position. AztecProduct makes one of these for each of its portions.
 */
package com.ixvonor.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A portion of a product: its name, its price and the choice groups that come with it. */
public class AztecPortion {

    private final int id;
    private final String name;
    private final double price;
    private final List<PortionChoiceGroupDisplay> choiceGroups = new ArrayList<>();

    public AztecPortion(long productId, JSONObject json) {
        // A missing or non-numeric "id" gives 0, so several such portions would share id 0.
        id = json.optInt("id");
        name = json.optString("name");
        price = json.optDouble("price", 0);
        JSONArray list = json.optJSONArray("choiceGroups");
        // A missing array leaves the list empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            // i is the group's position in the array, so reordering the JSON changes each group's
            // index.
            choiceGroups.add(new PortionChoiceGroupDisplay(productId, id, i, list.optJSONObject(i)));
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public List<PortionChoiceGroupDisplay> getChoiceGroups() {
        return choiceGroups;
    }
}
