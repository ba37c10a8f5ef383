/*
 * Holds the whole basket reply read from JSON: its lines, basket id, Braintree token, response
 * text and total, none of them nullable.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class BasketResponse(
  @JsonProperty("lines") val lines: List<BasketLineResponse>,
  @JsonProperty("basketId") val basketId: String,
  @JsonProperty("braintreeToken") val braintreeToken: String,
  @JsonProperty("response") val response: String,
  @JsonProperty("basketTotal") val basketTotal: Double
)
