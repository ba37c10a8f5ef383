package com.cyrolor.framework.nnhomescreens.model

import android.graphics.Color
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** A homescreen layout as the server sends it: its modules in display order. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Homescreen(
    @JsonProperty("modules") val modules: List<HomescreenModule> = emptyList(),
    @JsonProperty("backgroundColour") val backgroundColourHex: String = "",
    @JsonProperty("sectionSpacing") val sectionSpacing: SectionSpacing = SectionSpacing()
) {
    /** The background colour; transparent when missing or not a colour. */
    @get:JsonIgnore
    val backgroundColour: Int
        get() = runCatching { Color.parseColor(if (backgroundColourHex.startsWith("#")) backgroundColourHex else "#$backgroundColourHex") }
            .getOrDefault(Color.TRANSPARENT)
}

/**
 * One module of the layout: its [type], where its data comes from ([data], a URL or the part that
 * fills the layout's data URL), its width in percent of the row, its aspect ratio (0 or less wraps
 * the content), how long its data stays fresh ([reloadTime], seconds) and the actions its buttons run.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HomescreenModule(
    @JsonProperty("id") val id: Int = 0,
    @JsonProperty("type") val type: String = "",
    @JsonProperty("data") val data: String? = null,
    @JsonProperty("width") val width: Double = 100.0,
    @JsonProperty("aspectRatio") val aspectRatio: Double = 0.0,
    @JsonProperty("reloadTime") val reloadTime: Long = 0,
    @JsonProperty("actions") val actions: List<String> = emptyList(),
    @JsonProperty("height") val height: Long = 0
) {
    @get:JsonIgnore
    val reloadTimeMillis: Long get() = reloadTime * 1000

    /** Set to reload the data on the next bind. */
    @JsonIgnore
    var forceUpdate = false

    /** False while the module has no data to show. */
    @JsonIgnore
    var valid = true
}

/** Spacing around each module, in dp. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SectionSpacing(
    @JsonProperty("top") val top: Int = 0,
    @JsonProperty("bottom") val bottom: Int = 0,
    @JsonProperty("left") val left: Int = 0,
    @JsonProperty("right") val right: Int = 0
)
