/*
 * Holds the homescreen layout the server sends, bound by Jackson: page-wide spacing, scroll
 * direction, a background colour string, section spacing and an ordered list of modules. The
 * fragment reads getModules to build its adapter, getSectionSpacing for the spacing decoration and
 * getBackgroundColour for the list background, while its margin decoration reads each module's
 * doubled margins. SectionSpacing converts dp to pixels as Jackson calls its setters, so
 * AppContext.context must hold a live context before any layout is parsed, and its fields hold
 * pixels from then on.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.model;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;

/**
 * Unknown JSON keys are ignored, so extra server fields don't break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomescreenLayout {
    /**
     * A key missing from the JSON leaves the Java default, which is 0 for this int and the next
     * two.
     */
    @JsonProperty("minimumInteritemSpacing")
    public int minimumInteritemSpacing;
    @JsonProperty("minimumLineSpacing")
    public int minimumLineSpacing;
    @JsonProperty("scrollDirection")
    public int scrollDirection;
    /**
     * Raw colour text as sent, with or without a leading '#'; read it through getBackgroundColour
     * to get a colour int.
     */
    @JsonProperty("backgroundColour")
    public String backgroundColour;
    /**
     * Null when the key is absent, and the fragment passes it unchanged to
     * SectionSpacingDecoration.
     */
    @JsonProperty("sectionSpacing")
    public SectionSpacing sectionSpacing;

    /**
     * Starts empty, so getModules is non-null when the key is absent.
     */
    @JsonProperty("modules")
    public List<HomescreenModule> modules = new ArrayList<>();

    public int getMinimumInteritemSpacing() {
        return minimumInteritemSpacing;
    }

    public int getMinimumLineSpacing() {
        return minimumLineSpacing;
    }

    public List<HomescreenModule> getModules() {
        return modules;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    @JsonIgnore
    private String getBackgroundColourHex() {
        // Accepts colours with or without a leading '#', e.g. "FF0000" becomes "#FF0000".
        if (!TextUtils.isEmpty(backgroundColour) && !backgroundColour.startsWith("#")) {
            // Only non-empty text lacking '#' gets the prefix; null, empty and '#'-prefixed values
            // pass through unchanged.
            return "#".concat(backgroundColour);
        } else {
            return backgroundColour;
        }
    }

    /**
     * Ignored so Jackson does not take this int getter as an accessor of the backgroundColour
     * property, which the annotated String field carries.
     */
    @JsonIgnore
    public int getBackgroundColour() {
        // Null, empty or unparseable colours give transparent instead of throwing.
        try {
            return Color.parseColor(getBackgroundColourHex());
        } catch (Exception ex) {
            return Color.TRANSPARENT;
        }
    }

    public SectionSpacing getSectionSpacing() {
        return sectionSpacing;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HomescreenModule {
        @JsonProperty("action")
        public String action;
        /**
         * Unlike the other ints, an absent key leaves View.NO_ID rather than 0.
         */
        @JsonProperty("alternativeId")
        public int alternativeId = View.NO_ID;
        @JsonProperty("aspectRatio")
        public double aspectRatio;
        @JsonProperty("autoReload")
        public boolean autoReload;
        @JsonProperty("data")
        public String data;
        @JsonProperty("description")
        public String description;
        @JsonProperty("id")
        public int id;
        /**
         * Not read from JSON, so it stays 0 unless setLeftMargin is called.
         */
        @JsonIgnore
        public float leftMargin;
        @JsonProperty("reloadTime")
        public int reloadTime;
        /**
         * Like leftMargin, set only through setRightMargin and read back doubled.
         */
        @JsonIgnore
        public float rightMargin;
        @JsonProperty("type")
        public String type;
        /**
         * Read from JSON as is; only the getter doubles it.
         */
        @JsonProperty("width")
        public float width;

        public String getAction() {
            return action;
        }

        public int getAlternativeId() {
            return this.alternativeId;
        }

        public double getAspectRatio() {
            return aspectRatio;
        }

        public boolean isAutoReload() {
            return autoReload;
        }

        public String getData() {
            return data;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns twice the stored value, and the fragment's margin decoration halves it again.
         */
        @JsonIgnore
        public float getLeftMargin() {
            return 2*leftMargin;
        }

        /**
         * Stores the raw value, so passing back what getLeftMargin returned doubles it again: set
         * 5, get 10, set 10, get 20.
         */
        public void setLeftMargin(float leftMargin) {
            this.leftMargin = leftMargin;
        }

        public int getReloadTime() {
            return reloadTime;
        }

        @JsonIgnore
        public float getRightMargin() {
            return 2*rightMargin;
        }

        public void setRightMargin(float rightMargin) {
            this.rightMargin = rightMargin;
        }

        public String getType() { return type; }

        @JsonIgnore
        public float getWidth() {
            // Doubled like the margins, e.g. a width of 50 is returned as 100.
            return 2*width;
        }
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class SectionSpacing {
        /**
         * Jackson fills these through the annotated setters below, so they hold pixels, not the dp
         * sent in the JSON.
         */
        @JsonProperty("top")
        public int top;
        @JsonProperty("bottom")
        public int bottom;
        @JsonProperty("left")
        public int left;
        @JsonProperty("right")
        public int right;

        public int getBottom() {
            return this.bottom;
        }

        public int getLeft() {
            return this.left;
        }

        public int getRight() {
            return this.right;
        }

        public int getTop() {
            return this.top;
        }

        @JsonProperty("bottom")
        public void setBottom(int bottom) {
            // Truncates: 3 dp at density 2.625 is 7.875, stored as 7. A value already in pixels
            // passed here is converted a second time.
            this.bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, AppContext.context.getResources().getDisplayMetrics());
        }

        /**
         * Same dp-to-pixel conversion and truncation as setBottom, and like it this needs
         * AppContext.context to be set when it is called.
         */
        @JsonProperty("left")
        public void setLeft(int left) {
            this.left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, AppContext.context.getResources().getDisplayMetrics());
        }

        @JsonProperty("right")
        public void setRight(int right) {
            this.right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, AppContext.context.getResources().getDisplayMetrics());
        }

        @JsonProperty("top")
        public void setTop(int top) {
            this.top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, AppContext.context.getResources().getDisplayMetrics());
        }

        /**
         * Used by Jackson; all four values stay 0 until a setter runs.
         */
        public SectionSpacing() {
        }

        /**
         * Takes dp, like the JSON values.
         */
        public SectionSpacing(int left, int top, int right, int bottom) {
            // Parameters come as left, top, right, bottom, but each setter is independent, so the
            // call order does not change the result.
            setTop(top);
            setBottom(bottom);
            setLeft(left);
            setRight(right);
        }
    }
}
