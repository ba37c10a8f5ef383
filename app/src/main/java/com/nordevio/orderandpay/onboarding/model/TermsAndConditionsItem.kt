/*
 * One terms link that Jackson maps from JSON, pairing display text with an action string.
 */
package com.nordevio.orderandpay.onboarding.model

import com.fasterxml.jackson.annotation.JsonProperty

data class TermsAndConditionsItem(
    @JsonProperty("text")
    var text: String,
    @JsonProperty("action")
    var action:String

) {}
