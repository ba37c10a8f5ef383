/*
 * One dietary tab: the label shown on its tab and the HTML its page renders.
 */
package com.nordevio.orderandpay.order.dietaryinfo.model

import com.fasterxml.jackson.annotation.JsonProperty

internal data class DietarySubmenuInformation(
    @JsonProperty("tabTitle") val tabTitle: String = "",
    @JsonProperty("tabHTML") val tabHTML: String = ""
)
