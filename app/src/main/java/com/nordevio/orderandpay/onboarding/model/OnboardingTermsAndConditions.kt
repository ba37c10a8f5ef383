/*
 * Onboarding terms content that Jackson maps from JSON: the "body" text plus its "links" items.
 */
package com.nordevio.orderandpay.onboarding.model

import com.fasterxml.jackson.annotation.JsonProperty

data class OnboardingTermsAndConditions(
    @JsonProperty("links")
    var links: List<TermsAndConditionsItem>,
    @JsonProperty("body")
    var textBody:String
) {}
