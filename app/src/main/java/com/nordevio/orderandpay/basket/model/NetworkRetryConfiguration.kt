/*
 * Holds codes, an amount and a delay read from JSON; unlike the other models here, none of these
 * fields has a default value.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class NetworkRetryConfiguration(
        @JsonProperty("codes") val codes: List<Int>,
        @JsonProperty("amount") val amount: Int,
        @JsonProperty("delay") val delay: Long
)
