/*
 * Its sections come from the JSON "more" array, which is empty if it is missing.
 */
package com.nordevio.orderandpay.more.model

import com.fasterxml.jackson.annotation.JsonProperty

data class MoreSections(@JsonProperty("more") val sections: List<Section> = emptyList())
