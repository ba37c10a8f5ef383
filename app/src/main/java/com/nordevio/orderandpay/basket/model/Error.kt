/*
 * Holds one error code and message from JSON, defaulting to -1 and an empty message.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Error(
        @JsonProperty("errorCode") val errorCode: Int = -1,
        @JsonProperty("errorMessage") val errorMessage: String = ""
)
