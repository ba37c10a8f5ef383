/*
 * Wraps the titles array of a title response for Jackson.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty

data class TitleData(
    @JsonProperty("titles") val titles: List<Title>
)
