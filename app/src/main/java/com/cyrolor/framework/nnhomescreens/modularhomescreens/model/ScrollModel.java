/*
 * Binds a scrolling list block from JSON: a title, a primary and a secondary button with their
 * actions, and a list of items that each carry an action, an image URL and a title. Titles on both
 * levels go through Prefs.string with the key first. Actions and image URLs are returned as sent.
 * getList hands the raw list to the shared ContentFilter on each call.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent;

import java.util.List;

import lib.mobile.framework.core.content.ContentFilter;
import lib.framework.core.base.utils.Prefs;

/**
 * Texts are resolved through Prefs from their key fields, with the plain field passed alongside.
 * Either field stays null when missing from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScrollModel {

    /**
     * Raw parsed list; callers read it through getList to get the filtered result.
     */
    @JsonProperty("list")
    public List<Item> list;
    @JsonProperty("title")
    public String title;
    @JsonProperty("titleKey")
    public String titleKey;
    @JsonProperty("buttonTitle")
    public String buttonTitle;
    @JsonProperty("buttonTitleKey")
    public String buttonTitleKey;
    @JsonProperty("secondaryButtonTitle")
    public String secondaryButtonTitle;
    @JsonProperty("secondaryButtonTitleKey")
    public String secondaryButtonTitleKey;
    /**
     * Actions are not resolved through Prefs, unlike the titles.
     */
    @JsonProperty("buttonAction")
    public String buttonAction;
    @JsonProperty("secondaryButtonAction")
    public String secondaryButtonAction;

    public String getButtonAction() {
        return buttonAction;
    }

    public String getButtonTitle() {
        return Prefs.string(this.buttonTitleKey, this.buttonTitle);
    }

    public List<Item> getList() {
        // Filters on every call rather than once at parse time, so the result follows the filter
        // state at call time.
        return ContentFilter.getInstance().filterContent(list);
    }

    public String getSecondaryButtonAction() {
        return secondaryButtonAction;
    }

    public String getSecondaryButtonTitle() {
        return Prefs.string(this.secondaryButtonTitleKey, this.secondaryButtonTitle);
    }

    public String getTitle() {
        return Prefs.string(this.titleKey, this.title);
    }

    /**
     * Extends FilterableContent so the list of items can go through ContentFilter in getList.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Item extends FilterableContent {
        @JsonProperty("action")
        public String action;
        @JsonProperty("imageURL")
        public String imageURL;
        @JsonProperty("title")
        public String title;
        @JsonProperty("titleKey")
        public String titleKey;

        public String getAction() {
            return action;
        }

        public String getImageURL() {
            return imageURL;
        }

        /**
         * Resolved the same way as the outer titles, with the key first and the plain title
         * second.
         */
        public String getTitle() {
            return Prefs.string(this.titleKey, this.title);
        }
    }
}
