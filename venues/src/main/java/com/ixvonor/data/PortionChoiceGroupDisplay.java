package com.ixvonor.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A choice group as a portion shows it: the group (its name and choices) and the portion it belongs to. */
public class PortionChoiceGroupDisplay {

    /** A group of choices: its name and the list to choose from. */
    public static class Group {
        private final String name;
        private final ChoiceList choiceList;

        Group(String name, ChoiceList choiceList) {
            this.name = name;
            this.choiceList = choiceList;
        }

        public String getName() {
            return name;
        }

        public ChoiceList getChoiceList() {
            return choiceList;
        }
    }

    /** The choices of a group, in their served order. */
    public static class ChoiceList {
        private final List<AztecChoice> choices;

        ChoiceList(List<AztecChoice> choices) {
            this.choices = choices;
        }

        public List<AztecChoice> getChoices() {
            return choices;
        }
    }

    private final String id;
    private final Integer portionId;
    private final int index;
    private final Group group;

    /** Its id names the product, the portion and the group ("1001/1/11"), so a stored choice finds its group again. */
    public PortionChoiceGroupDisplay(long productId, int portionId, int index, JSONObject json) {
        this.portionId = portionId;
        this.index = index;
        id = productId + "/" + portionId + "/" + json.optLong("id");
        List<AztecChoice> choices = new ArrayList<>();
        JSONArray list = json.optJSONArray("choices");
        for (int i = 0; list != null && i < list.length(); i++) {
            choices.add(new AztecChoice(list.optLong(i)));
        }
        group = new Group(json.optString("name"), new ChoiceList(choices));
    }

    public String getId() {
        return id;
    }

    public Integer getPortionId() {
        return portionId;
    }

    /** Its place among the portion's groups. */
    public int getIndex() {
        return index;
    }

    public Group getGroup() {
        return group;
    }
}
