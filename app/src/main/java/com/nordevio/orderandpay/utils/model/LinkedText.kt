/*
 * Jackson-mapped body text with the links that belong to it.
 */
package com.nordevio.orderandpay.utils.model

import com.fasterxml.jackson.annotation.JsonProperty

data class LinkedText(
    @JsonProperty("links") val links: List<Link>,
    @JsonProperty("body") val body: String
)
