/*
 * A single Jackson-mapped substitution text, empty when no value is given.
 */
package com.nordevio.orderandpay.utils.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Substitution (
    @JsonProperty("text") val text: String = ""
)
