package com.cyrolor.framework.nnhomescreens.model

import com.cyrolor.framework.nnbase.contentfilter.FilterableContent
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** An image module's data: its images (or one legacy [imageUrl]) and the buttons drawn over it. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HotspotData(
    @JsonProperty("imageUrl") val imageUrl: String = "",
    @JsonProperty("images") val images: List<Image> = emptyList(),
    @JsonProperty("actions") val actions: List<Action> = emptyList()
) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Image(
        @JsonProperty("imageId") val imageId: String = "",
        @JsonProperty("imageUrl") val imageUrl: String = "",
        @JsonProperty("actions") val actions: List<Action> = emptyList()
    ) : FilterableContent()
}

/** A button over an image: size and place in percent of the image, its colours and the action it runs. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Action(
    @JsonProperty("action") val action: String = "",
    @JsonProperty("actionText") val actionText: String = "",
    @JsonProperty("actionX") val actionX: Double = 0.0,
    @JsonProperty("actionY") val actionY: Double = 0.0,
    @JsonProperty("actionWidth") val actionWidth: Double = 0.0,
    @JsonProperty("actionHeight") val actionHeight: Double = 0.0,
    @JsonProperty("backgroundColor") val backgroundColor: String = "",
    @JsonProperty("foregroundColor") val foregroundColor: String = ""
)
