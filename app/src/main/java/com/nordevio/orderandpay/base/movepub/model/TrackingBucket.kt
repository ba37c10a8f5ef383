/*
 * Holds a Jackson-mapped string value for an inclusive Long range; missing bounds default to 0 and
 * Long.MAX_VALUE.
 */
package com.nordevio.orderandpay.base.movepub.model

import com.fasterxml.jackson.annotation.JsonProperty

data class TrackingBucket(
    @JsonProperty("from")
    val from: Long = 0L,
    @JsonProperty("to")
    val to: Long = Long.MAX_VALUE,
    @JsonProperty("value")
    val value: String
) {

    val range = LongRange(from, to)

}
