package com.cyrolor.framework.nnhomescreens.banners.model

import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** A banner category: its images and the size they were drawn for. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Banner(
    @JsonProperty("id") val id: String = "",
    @JsonProperty("height") val height: String = "",
    @JsonProperty("width") val width: String? = null,
    @JsonProperty("images") val images: List<Image> = emptyList()
) {
    /** One banner image (its URL is the banner image URL setting with `{ID}` filled) and the action a tap runs. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Image(
        @JsonProperty("imageId") val imageId: String = "",
        @JsonProperty("action") val action: String = "",
        @JsonProperty("height") val height: Int = 0,
        @JsonProperty("width") val width: Int = 0
    ) : FilterableContent()

    /** Orders images by their priority, lowest first. */
    class ImagePriorityComparator : Comparator<Image> {
        override fun compare(a: Image, b: Image) = a.priority.compareTo(b.priority)
    }
}

@JsonIgnoreProperties(ignoreUnknown = true)
data class Banners(@JsonProperty("banners") val banners: List<Banner> = emptyList())
