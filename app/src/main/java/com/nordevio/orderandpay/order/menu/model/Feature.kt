/*
 * Describes one feature entry mapped from JSON by Jackson. It carries display text, colour
 * strings, an optional action label and a list of replacements, and inherits its content-filtering
 * behaviour from FilterableContent.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent

data class Feature(
    @JsonProperty("id")
    val id: String,
    @JsonProperty("title")
    val title: String,
    @JsonProperty("description")
    val description: String,
    @JsonProperty("actionLabel")
    val actionLabel: ActionLabel?,
    @JsonProperty("textColour")
    val textColour: String,
    @JsonProperty("backgroundColour")
    val backgroundColour: String,
    @JsonProperty("replacements")
    val replacements: List<Replacement> = emptyList()
) : FilterableContent()
