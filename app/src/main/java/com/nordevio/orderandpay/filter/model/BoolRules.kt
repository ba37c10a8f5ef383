/*
 * Holds JSON-mapped rule flags: negate, plus saveWhen, which may be null.
 */
package com.nordevio.orderandpay.filter.model

import com.fasterxml.jackson.annotation.JsonProperty

data class BoolRules(
    @JsonProperty("negate") val negate: Boolean,
    @JsonProperty("saveWhen") val saveWhen: Boolean?
)
