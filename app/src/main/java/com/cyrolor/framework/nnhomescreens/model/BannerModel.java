/*
 * Holds a banner's category ids and images as a Jackson-mapped bean that ignores unknown JSON
 * fields. It can also be built from a Banner by taking that banner's image list, and every read of
 * the images goes through the shared content filter.
 */
package com.cyrolor.framework.nnhomescreens.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyrolor.framework.nnhomescreens.banners.model.Banner;

import java.util.ArrayList;
import java.util.List;

import lib.mobile.framework.core.content.ContentFilter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerModel {

    @JsonProperty("categoryIds")
    public List<String> categoryIds = new ArrayList<>();
    @JsonProperty("images")
    public List<Banner.Image> images = new ArrayList<>();

    public BannerModel() {
        super();
    }
    public List<String> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Returns the banner images passed through the content filter.
     * @return the filtered images.
     */
    public List<Banner.Image> getImages() {
        // Filtering happens on every read, so the stored list keeps all images while callers see
        // only what ContentFilter currently allows.
        return ContentFilter.getInstance().filterContent(images);
    }


    public BannerModel setCategoryIds(List<String> categoryIds) {
        this.categoryIds = categoryIds;
        return this;

    }


    public BannerModel(Banner bannerModel){
        super();
        if(bannerModel != null){

            // A null Banner leaves images as the empty list from its initializer.
            images = bannerModel.getImages();
        }
    }
}
