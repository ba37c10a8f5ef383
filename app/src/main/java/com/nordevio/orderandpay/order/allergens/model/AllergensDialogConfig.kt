/*
 * Holds the allergens dialog's title, message, button text, colours and stroke size. Each property
 * is bound by @JsonProperty to a JSON key of the same name, and all of them are required
 * constructor values.
 */
package com.nordevio.orderandpay.order.allergens.model

import com.fasterxml.jackson.annotation.JsonProperty

data class AllergensDialogConfig(
    @JsonProperty("title") val title: String,
    @JsonProperty("titleColour") val titleColour: String,
    @JsonProperty("message") val message: String,
    @JsonProperty("messageColour") val messageColour: String,
    @JsonProperty("buttonText") val buttonText: String,
    @JsonProperty("buttonTextColour") val buttonTextColour: String,
    @JsonProperty("backgroundColour") val backgroundColour: String,
    @JsonProperty("strokeColour") val strokeColour: String,
    @JsonProperty("strokeSize") val strokeSize: Int
)
